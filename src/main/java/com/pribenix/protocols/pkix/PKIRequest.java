package com.pribenix.protocols.pkix;

/**
 * A data item sent from the client to the server.
 */
public abstract class PKIRequest extends PKIData {

    /**
     * Creates a request of the given type.
     */
    protected PKIRequest(int type) {
        // The type is one of the PKIData constants, such as POLL_REQ.
        super(type);
    }
}
