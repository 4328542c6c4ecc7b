package com.pribenix.protocols.pkix;

import java.io.IOException;

/**
 * Thrown when received data is not a valid encoding of a data item.
 */
public class InvalidMessageException extends IOException {

    /**
     * Thrown by the poll decoders when the length isn't the fixed one.
     */
    public InvalidMessageException(String msg) {
        super(msg);
    }
}
