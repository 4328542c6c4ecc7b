package com.pribenix.protocols.pkix;

import com.pribenix.asn.AsnException;
import com.pribenix.pkix.cmp.PKIMessage;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A response that in addition to {@link PKIMessageResponse}
 * indicates that the request has finished processing.
 */
public class PKIFinalMessageResponse extends PKIMessageResponse {

    /**
     * Package-visible-only; used by getData() when decoding.
     */
    PKIFinalMessageResponse() {
        super(PKIData.FINAL_RESP);
    }

    /**
     * Creates a PKI Final Message Response from a specified message.
     *
     * @param msg an unencoded PKI CMP message.
     * Must not be null.
     * @exception RuntimeException if msg is null.
     */
    public PKIFinalMessageResponse(PKIMessage msg) {
        super(PKIData.FINAL_RESP);
        if ( msg == null ) {
            throw new IllegalArgumentException(ProtocolsPKIXLogFacility.getString("PK_MsgNull", null));
        }
        this.message = msg;
    }

    //-----------------------------------------------

    protected int encodedLength() throws AsnException {
        // encodedLength and encode must agree byte for byte, so the encoding is cached and reused;
        // later changes to the message are not reflected.
        encodeMsg();
        return encodedMessage.length;
    }

    private void encodeMsg() throws AsnException {

        // Helper function:
        // Encodes the message once and keeps the result.

        if ( encodedMessage != null ) {
            return;
        }
        encodedMessage = message.encode(2);
    }

    protected void encode(OutputStream out) throws IOException {
        encodeMsg();
        out.write(encodedMessage);
    }

    protected void decode(DataInputStream din, int size) throws IOException {
        message = new PKIMessage();

        // The bound given by size is not passed to decode; the caller's stream already holds
        // exactly this message's body.
        message.decode(din, 2);
    }

    public boolean equals(PKIData pkiData) {
        return (pkiData instanceof PKIFinalMessageResponse)
            && (message.equals(((PKIFinalMessageResponse)pkiData).message));
    }

    //---------------------------------------------------------------------------------------
    // Private.
    //---------------------------------------------------------------------------------------

    private byte[] encodedMessage;
}
