package com.pribenix.protocols.pkix;

import java.io.IOException;

/**
 * Thrown when the connection ends, or times out, while waiting for a data item.
 */
public class ConnClosedException extends IOException {

    /**
     * An IOException, so callers catching IOException also catch a closed connection.
     */
    public ConnClosedException(String msg) {
        super(msg);
    }
}
