package com.pribenix.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodable interface provides methods for encoding and decoding (reading/writing)
 */

public interface Encodable {
    /**
     * Both methods return a long count, presumably of bytes, but the shown code does not define
     * its meaning.
     */
    public long encode(OutputStream out) throws IOException;
    public long decode(InputStream in) throws IOException;

}
