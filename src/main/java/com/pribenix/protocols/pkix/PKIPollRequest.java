package com.pribenix.protocols.pkix;

import com.pribenix.utils.ArrayUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Asks the server for the response to an earlier request, named by the
 * poll reference of the {@link PKIPollResponse} it was answered with.
 */
public class PKIPollRequest extends PKIRequest {

    /**
     * Used by getData() when decoding.
     */
    PKIPollRequest() {
        // The reference stays 0 until decode fills it in.
        super(PKIData.POLL_REQ);
    }

    /**
     * Creates a PKI Poll Request.
     *
     * @param pollRef the poll-reference number.
     */
    public PKIPollRequest(int pollRef) {
        super(PKIData.POLL_REQ);
        this.reference = pollRef;
    }

    //-------------------------------------------------------

    protected int encodedLength() { return 4; }

    /**
     * Must write exactly the 4 bytes encodedLength() announces, in the byte order decode reads
     * back with readInt.
     */
    protected void encode(OutputStream out) throws IOException {
        // poll-reference =
        // 4 byte signed number
        out.write(ArrayUtils.toBytes(reference));
    }

    protected void decode(DataInputStream in, int size) throws IOException {
        // Any other length is refused before reading, so no bytes of a following item are
        // consumed.
        if ( size != 4 ) {
            throw new InvalidMessageException(
                ProtocolsPKIXLogFacility.getString(
                    "PK_WrongLength",
                    new Object[] {
                        new Integer(size),
                        new Integer(4),
                        new Integer(type) }));
        }
        reference = in.readInt();
    }

    /**
     * Returns the poll reference number.
     */
    public int getReference() { return reference; }

    /**
     * Overloads equals(PKIData) rather than overriding equals(Object), so collections and
     * Object-typed calls don't use it.
     */
    public boolean equals(PKIData pkiData) {
        return (pkiData instanceof PKIPollRequest)
            && (reference == ((PKIPollRequest)pkiData).reference);
    }

    //-------------------------------------------------------------
    // Private not-exported part
    //-------------------------------------------------------------

    private int reference;
}
