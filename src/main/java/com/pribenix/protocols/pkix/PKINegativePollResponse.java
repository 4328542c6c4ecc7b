/*
 * Represents a negative poll response whose body is a single zero byte. encodedLength reports that
 * one byte, encode writes it, and decode rejects any other length or value with
 * InvalidMessageException, which getData rethrows for responses and turns into an error response
 * otherwise. Once equals(Object) has matched the type, the comparison always succeeds, because the
 * body carries nothing else.
 */
package com.pribenix.protocols.pkix;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The response is send as indication that negative poll is
 * finished.
 */
public class PKINegativePollResponse extends PKIResponse {

    /**
     * Creates a negative poll response.
     */
    public PKINegativePollResponse() {
        super(PKIData.NEG_POLL_RESP);
    }

    //-------------------------------------------------------

    protected int encodedLength() { return 1; }

    protected void encode(OutputStream out) throws IOException {
        out.write(0); // Not yet used value
    }

    protected void decode(DataInputStream in, int size) throws IOException {
        // size is the body length left after getData strips the header, so a body of 0 or 2 bytes
        // is refused before any byte is read.
        if ( size != 1 ) {
            throw new InvalidMessageException(
                ProtocolsPKIXLogFacility.getString(
                    "PK_WrongLength",
                    new Object[] {
                        new Integer(size),
                        new Integer(1),
                        new Integer(type) }));
        }
        byte value = in.readByte();
        if ( value != 0 ) {
            throw new InvalidMessageException(ProtocolsPKIXLogFacility.getString("PK_WrongValue", new Object[] {
                    new Integer(value),
                    new Integer(0),
                    new Integer(type) }));
        }
    }

    public boolean equals(PKIData pkiData) { return true; }
}
