package com.pribenix.protocols.pkix;

import com.pribenix.pkix.cmp.PKIMessage;

/**
 * A response that carries a PKI message.
 */
public abstract class PKIMessageResponse extends PKIResponse {

    /**
     * The message carried; set by the subclass constructors and decoders.
     */
    protected PKIMessage message;

    /**
     * Leaves message null; getMessage returns null until a subclass or decoder sets it.
     */
    protected PKIMessageResponse(int type) {
        super(type);
    }

    /**
     * Returns the PKIMessage contained herein.
     */
    public PKIMessage getMessage() { return message; }
}
