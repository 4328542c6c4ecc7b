package com.pribenix.protocols.pkix;

import com.pribenix.asn.AsnException;
import com.pribenix.pkix.cmp.PKIMessage;
import com.pribenix.utils.ArrayUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A partial response returned for messages requiring
 * that the client poll using PKI Poll Requests/responses.
 */
public class PKIPartialMessageResponse extends PKIMessageResponse {

    /**
     * Package-visible-only; used by getData() when decoding.
     */
    PKIPartialMessageResponse() {
        super(PKIData.PARTIAL_RESP);
    }

    /**
     * Creates a PKI Partial Message Response.
     *
     * @param poll the poll-reference number.
     * @param time number of seconds before next poll.
     * @exception RuntimeException if msg is null.
     */
    public PKIPartialMessageResponse(int poll, int time, PKIMessage msg) {
        super(PKIData.PARTIAL_RESP);
        if ( msg == null ) {
            throw new IllegalArgumentException(ProtocolsPKIXLogFacility.getString("PK_MsgNull", null));
        }
        this.message = msg;
        this.reference = poll;
        this.time      = time;
    }

    //-------------------------------------------------------

    protected int encodedLength() throws AsnException {
        encodeMsg();
        // The poll reference and the time take 4 bytes each, ahead of the message.
        return 8 + encodedMessage.length;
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

        // poll-reference =
        // 4 byte signed number

        out.write(ArrayUtils.toBytes(reference));

        // time =
        // 4 byte signed number. It is absolute time in seconds
        // from "the Epoch" (1970-01-01 00:00:00) if version < 10
        // otherwise seconds from now.

        if ( version < 10 ) {
            // Version 0
            out.write(ArrayUtils.toBytes(time + (int)(System.currentTimeMillis()/1000)));
        }
        else {
            out.write(ArrayUtils.toBytes(time));
        }

        // message =
        // ASN.1 encoded byte buffer

        encodeMsg();
        out.write(encodedMessage);
    }


    protected void decode(DataInputStream din, int size)
        throws IOException
    {
        // Requires the 8 bytes of poll reference and time plus at least 2 bytes for the message.
        if ( size < 10 ) {
            throw new InvalidMessageException(
                ProtocolsPKIXLogFacility.getString(
                    "PK_WrongMinLength",
                    new Object[] {
                        new Integer(size),
                        new Integer(10),
                        new Integer(type) }));
        }

        reference = din.readInt();
        time  = din.readInt();

        if ( version < 10 ) {
            // Version 0
            time -= (int)(System.currentTimeMillis()/1000);
        }
        message = new PKIMessage();

        message.decode(din, 2);
    }

    /**
     * Returns the poll reference number.
     */
    public int getReference() {
        return reference;
    }

    /**
     * Returns the number of seconds before next poll.
     */
    public int getTime() {
        return time;
    }

    public boolean equals(PKIData pkiData) {
        if ( !(pkiData instanceof PKIPartialMessageResponse)) { return false; }
        PKIPartialMessageResponse o = (PKIPartialMessageResponse)pkiData;
        return (reference == o.reference &&
            time == o.time &&
            message.equals(o.message));
    }
    //-------------------------------------------------------------
    // Private not-exported part
    //-------------------------------------------------------------

    private int reference;
    private int time;
    private byte[] encodedMessage;
}
