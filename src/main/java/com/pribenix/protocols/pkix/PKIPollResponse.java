package com.pribenix.protocols.pkix;

import com.pribenix.utils.ArrayUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Tells the client that its request is still being processed, and
 * when to poll for the response with a {@link PKIPollRequest}.
 */
public class PKIPollResponse extends PKIResponse {

    /**
     * Used by getData() when decoding.
     */
    PKIPollResponse() {
        // Reference and time stay 0 until decode fills them in.
        super(PKIData.POLL_RESP);
    }

    /**
     * Creates a PKI Poll Response.
     *
     * @param pollRef the poll-reference number.
     * @param time number of seconds before next poll.
     */
    public PKIPollResponse(int pollRef, int time) {
        super(PKIData.POLL_RESP);
        this.reference = pollRef;
        this.time      = time;
    }

    //-------------------------------------------------------

    protected int encodedLength() { return 8; }

    protected void encode(OutputStream out) throws IOException {

        // poll-reference =
        // 4 byte signed number

        out.write(ArrayUtils.toBytes(reference));

        // time =
        // 4 byte signed number. It is absolute time in seconds
        // from "the Epoch" if version < 10, otherwise seconds from now.

        if ( version < 10 ) {
            // Before version 10 the field is an absolute time: a time of 30 at epoch second
            // 1,000,000 is sent as 1,000,030.
            out.write(ArrayUtils.toBytes(time + (int)(System.currentTimeMillis()/1000)));
        }
        else {
            out.write(ArrayUtils.toBytes(time));
        }
    }

    protected void decode(DataInputStream din, int size) throws IOException {
        // Fixed 8 bytes: the 4-byte reference, then the 4-byte time.
        if ( size != 8 ) {
            throw new InvalidMessageException(
                ProtocolsPKIXLogFacility.getString(
                    "PK_WrongLength",
                    new Object[] {
                        new Integer(size),
                        new Integer(8),
                        new Integer(type) }));
        }
        reference = din.readInt();
        time = din.readInt();

        if ( version < 10 ) {
            // Turned back into seconds from now, so getTime means the same for every version;
            // clock differences between peers shift it.
            time -= (int)(System.currentTimeMillis()/1000);
        }
    }

    /**
     * Returns the poll reference number.
     */
    public int getReference() { return reference; }

    /**
     * Returns the number of seconds before next poll.
     */
    public int getTime() { return time; }

    /**
     * Compares time too, so two pre-version-10 decodes of the same absolute time, made at
     * different moments, need not be equal.
     */
    public boolean equals(PKIData pkiData) {
        if ( !(pkiData instanceof PKIPollResponse)) { return false; }
        PKIPollResponse o = (PKIPollResponse)pkiData;
        return (reference == o.reference && time == o.time);
    }

    //-------------------------------------------------------------
    // Private not-exported part
    //-------------------------------------------------------------

    private int reference;
    private int time;
}
