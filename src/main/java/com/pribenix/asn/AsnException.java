package com.pribenix.asn;

import java.io.IOException;

/**
 * Thrown when an ASN.1 value cannot be encoded, decoded or checked.
 */
public class AsnException extends IOException {

    /**
     * @param message the reason
     */
    public AsnException(String message) {
        // Being an IOException, it passes through the stream-based encode and decode methods
        // unchanged.
        super(message);
    }
}
