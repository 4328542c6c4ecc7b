package com.pribenix.protocols.pkix;

/**
 * A data item sent from the server back to the client.
 */
public abstract class PKIResponse extends PKIData {

    /**
     * Creates a response of the given type.
     */
    protected PKIResponse(int type) {
        // The type is a PKIData constant, such as POLL_RESP.
        super(type);
    }
}
