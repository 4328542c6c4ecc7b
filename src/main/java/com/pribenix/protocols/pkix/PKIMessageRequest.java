package com.pribenix.protocols.pkix;

import com.pribenix.asn.AsnException;
import com.pribenix.pkix.cmp.PKIMessage;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The generic request class.<br><br>
 *
 * Whether the connection is closed after sending
 * is indicated by flags.
 */
public class PKIMessageRequest extends PKIRequest {

    /**
     * Used by getData() when decoding.
     */
    PKIMessageRequest() {
        super(PKIData.MESSAGE_REQ);
    }

    /**
     * Creates a PKI Message Request from the given message.
     *
     * @exception RuntimeException if msg is null
     */
    public PKIMessageRequest(PKIMessage msg) {
        super(PKIData.MESSAGE_REQ);
        if ( msg == null ) {
            throw new IllegalArgumentException(ProtocolsPKIXLogFacility.getString("PK_MsgNull", null));
        }
        this.message = msg;
    }

    //---------------------------------------------------------

    protected int encodedLength() throws AsnException {
        // The cached encoding keeps the length prefix and the body in agreement; changes made to
        // the message after the first call are not sent.
        encodeMsg();
        return encodedMessage.length;
    }

    private void encodeMsg() throws AsnException {

        // Helper function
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

    protected void decode(DataInputStream in, int size) throws IOException {
        message = new PKIMessage();
        // The decoder is not limited by size; getData's body-only stream provides the limit.
        message.decode(in, 2);
    }

    /**
     * Returns the PKIMessage contained herein.
     */
    public PKIMessage getMessage() { return message; }

    public boolean equals(PKIData pkiData) {
        return (pkiData instanceof PKIMessageRequest)
            && (message.equals(((PKIMessageRequest)pkiData).message));
    }

    //---------------------------------------------------------
    // Private not-exported area
    //---------------------------------------------------------

    private PKIMessage message;
    private byte[] encodedMessage;
}
