package com.pribenix.protocols.pkix;

import com.pribenix.asn.AsnException;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketException;

/**
 * An object representing a data item sent or received in a PKI
 * protocol. This is superclass for both request (client to server)
 * and response (server to client) messages.
 */
public abstract class PKIData {

    /**
     * The highest supported version.
     */
    public static final int SUPP_VERSION = 10;

    //-----------------------------------------------------
    // Types
    //-----------------------------------------------------

    /**
     * PKI Message Request.
     */
    public static final int MESSAGE_REQ = 0;

    /**
     * PKI Poll Response.
     */
    public static final int POLL_RESP = 1;

    /**
     * PKI Poll Request.
     */
    public static final int POLL_REQ = 2;

    /**
     * PKI Negative Poll Response.
     */
    public static final int NEG_POLL_RESP = 3;

    /**
     * PKI Partial Message Response.
     */
    public static final int PARTIAL_RESP = 4;

    /**
     * PKI Final Message Response.
     */
    public static final int FINAL_RESP = 5;

    /**
     * PKI Error Message Response.
     */
    public static final int ERROR_RESP = 6;
    //-----------------------------------------------------
    // Flags
    //-----------------------------------------------------

    /**
     * The close-flag. Indicates that connection will be closed after the last
     * response.
     */
    public static final int CLOSE = 1;

    //-----------------------------------------------------

    /**
     * The version. Set to this objects version
     * for outgoing messages; set to the other party's
     * version for incoming messages.
     */
    protected int version = SUPP_VERSION;

    //-----------------------------------------------------

    /**
     * Creates a PKI data object.
     */
    protected PKIData(int type) {
        this.type = type;
        this.flags = 0;
    }

    /**
     * Returns the type.
     */
    public int getType() { return type; }

    /**
     * Returns the version.
     */
    public int getVersion() { return version; }

    void setVersion(int version) { this.version = version; }

    /**
     * Returns the flags.
     */
    public int getFlags() { return flags; }

    /**
     * Sets the flags.
     */
    public void setFlags(int flags) { this.flags = flags; }

    /**
     * Initializes the version and flags fields from the
     * given request.
     */
    public void setFields(PKIRequest req) {
        version = req.version;
        flags |= req.flags;
    }

    //-----------------------------------------------------

    /**
     * Decodes a data item previously sent using {@link #output(OutputStream, boolean)}.
     * <br><br>
     * If an error occurs during parsing of the data, such as an <code>InvalidMessageException</code>,
     *    then:
     * <ul>
     *   <li>If <code>isResponse</code> is true, then the error is rethrown.
     *   <li>else an appropriate {@link com.pribenix.protocols.pkix.PKIErrorMessageResponse}
     *   object is returned.
     * </ul>
     *
     * @param in the input stream to read data from.
     * @param size the maximum size in bytes that a data item can be. If a data
     * item greater than this size is found, then it is discarded and an appropriate
     * {@link PKIErrorMessageResponse} is returned. If <code>size</code> is negative, then
     * there is no maximum size.
     * @param isResponse <code>true</code> if the item is a response.
     * @return the item that was read.
     * @exception IOException if there was an I/O error
     *            during an attempt to read from <code>in</code>.
     */
    public static PKIData getData(InputStream in, int size, boolean isResponse)
        throws IOException
    {
        PKIData data = null, pkiErrResp;
        // Starts non-null so sendError can log the bytes even when the failure comes before
        // anything was read.
        byte[] data2decode = EMPTY;
        int len, version, flags, type;
        DataInputStream din = new DataInputStream(in);

        // The 4-byte-length indicates the length of the entire PKI request,
        // including the version, flags and type.
        try {
            if ( isResponse ) {
                StaticLog.write(
                    ProtocolsPKIXLogFacility.getFacility(), 5,
                    "PK_WaitingForResponse" );
            }
            else {
                StaticLog.write(
                    ProtocolsPKIXLogFacility.getFacility(), 5,
                    "PK_WaitingForRequest" );
            }
            // The length covers version, flags and type as well as the body, so it is decremented
            // as each header byte is consumed.
            len = din.readInt(); // We wait here until we've got data.
        }
        catch ( EOFException e ) {
            StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 6, e);
            throw new ConnClosedException(e.toString());
        }
        catch ( SocketException e ) {
            StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 6, e);
            throw new ConnClosedException(e.toString());
        }
        catch ( InterruptedIOException e ) {
            // Can, for example, be SocketTimeoutException
            StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 6, e);
            throw new ConnClosedException(e.toString());
        }

        if ( isResponse ) {
            StaticLog.write(
                ProtocolsPKIXLogFacility.getFacility(), 5,
                "PK_ReadingResponse", new Object[] {new Integer(len)} );
        }
        else {
            StaticLog.write(
                ProtocolsPKIXLogFacility.getFacility(), 5,
                "PK_ReadingRequest", new Object[] {new Integer(len)} );
        }
        // For version 0 this byte is really the type, which is why a value below SUPP_VERSION is
        // reinterpreted further down.
        version = din.readUnsignedByte();
        len--; // Leave us with len = portion to read after version

        if ( version > SUPP_VERSION ) {
            if ( isResponse ) {
                throw new IOException( ProtocolsPKIXLogFacility.getString(
                    "PK_VersionMismatch1", new Object[]{new Integer(version)} ));
            }
            StaticLog.write(
                ProtocolsPKIXLogFacility.getFacility(), 4,
                "PK_UnsuppVersion", new Object[] {new Integer(version)} );

            // We send back an error indicating that we don't support this
            // version. The response carries the version we support.

            pkiErrResp = PKIErrorMessageResponse.versionNotSupported(version, SUPP_VERSION);

            // Skip to end of this message.

            if ( len < 0 || ( size >= 0 && len > size )) {
                pkiErrResp.setFlags(PKIData.CLOSE);
            }
            else {
                // This is just to ignore the rest of the message
                byte[] buf = new byte[2000];
                int read, toRead = len;
                try {
                    // Discards the body in 2000-byte chunks so the stream stays positioned at the
                    // next message; stopping early at end of stream or on a timeout still returns
                    // the version error.
                    while ( toRead > 0 ) {
                        read = din.read(buf, 0, Math.min(toRead, buf.length));
                        if (read <= 0) {
                            break;
                        }
                        toRead -= read;
                    }
                }
                catch (InterruptedIOException e) {
                    StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 5, e);
                }
            }
            return pkiErrResp;
        }
        else if ( version < SUPP_VERSION ) {
            if ( !isResponse ) {
                StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 5,
                    "PK_DowngradingVersion");
            }
            // Version 0 has no version or flags byte; the byte read was the type.
            flags = 0;
            type = version;
            version = 0;
        }
        else {
            // version is our supported version

            flags = din.readUnsignedByte();
            type = din.readUnsignedByte();
            // Flags and type were also counted in the length; e.g. a length of 103 leaves a body
            // of 100 after version, flags and type.
            len -= 2;
        }
        StaticLog.write(
            ProtocolsPKIXLogFacility.getFacility(), 7,
            "PK_ReadHeader",
            new Object[] {
                new Integer(len),
                new Integer(type),
                new Integer(version),
                Integer.toString(flags, 2) } );

        // Check that we don't exceed size

        if ( len < 0 || ( size >= 0 && len > size )) {
            // A negative len is reported as its unsigned value.

            long requestSize = len;

            if ( requestSize < 0 ) {
                // Shows the wire value as unsigned; e.g. -1 is reported as 4294967295.
                requestSize += (1L << 32);
                if (size < 0) {
                    // With no limit set, the report shows Integer.MAX_VALUE instead of a negative
                    // limit.
                    size = Integer.MAX_VALUE;
                }
            }
            if ( isResponse ) {
                throw new IOException(
                    ProtocolsPKIXLogFacility.getString(
                        "PK_MaxSizeExceeded", new Object[] {new Long(requestSize), new Integer(size)}
                    )
                );
            }
            StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 3,
                "PK_MaxSizeExceeded", new Object[] {new Long(requestSize), new Integer(size)} );

            pkiErrResp = PKIErrorMessageResponse.generalClientError(
                ProtocolsPKIXLogFacility.getString(
                    "PK_MaxSizeExceeded", new Object[] {new Long(requestSize), new Integer(size)} ));
            // The error reply uses the version the peer sent so that the peer can decode it.
            pkiErrResp.setVersion(version);
            pkiErrResp.setFlags(PKIData.CLOSE);
            // We don't read the message cause we don't want to
            // allocate memory.
            return pkiErrResp;
        }

        // Check type

        switch ( type ) {
            case MESSAGE_REQ:
                data = new PKIMessageRequest();
                break;
            case POLL_RESP:
                data = new PKIPollResponse();
                break;
            case POLL_REQ:
                data = new PKIPollRequest();
                break;
            case NEG_POLL_RESP:
                data = new PKINegativePollResponse();
                break;
            case PARTIAL_RESP:
                data = new PKIPartialMessageResponse();
                break;
            case FINAL_RESP:
                data = new PKIFinalMessageResponse();
                break;
            case ERROR_RESP:
                data = new PKIErrorMessageResponse();
                break;
            default:
                StaticLog.write(
                    ProtocolsPKIXLogFacility.getFacility(), 3,
                    "PK_InvalidType", new Object[] {new Integer(type)} );
                pkiErrResp = PKIErrorMessageResponse.invalidMessageType(type);
                // Without this the reply would keep SUPP_VERSION and a version-0 peer could not
                // read it.
                pkiErrResp.setVersion(version); // must be set
                pkiErrResp.setFlags(flags);
                return pkiErrResp;
        }
        data.setVersion(version); // must be set
        data.setFlags(flags);

        // Read message data

        try {
            // The body is read completely before decoding, so a decoder that stops early or reads
            // too far cannot shift the stream onto the next message.
            data2decode = StreamUtils.readFully(din, len);

            // Hex formatting is costly, so it only runs when the facility logs at level 7 or
            // above.
            if ( StaticLog.getLevel(ProtocolsPKIXLogFacility.getFacility().getFacility()) >= 7) {
                StaticLog.write(
                    ProtocolsPKIXLogFacility.getFacility(), 7,
                    "PK_ReadBytes", new Object[] {
                        ArrayUtils.toHex(
                            4,
                            data2decode ) } );
            }
            StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 5, "PK_ReadFinished");
            data.decode(new DataInputStream(new ByteArrayInputStream(data2decode)), len);
        }
        catch ( AsnException e ) {                // Could not parse PKIMessage
            return sendError( e, isResponse, len, version, type, flags, data2decode);
        }
        catch ( InvalidMessageException e ) {     // couldn't successfully parse message
            return sendError( e, isResponse, len, version, type, flags, data2decode);
        }
        catch ( IOException e ) {                 // Should not convert IO error into PK error.
            StaticLog.write(
                ProtocolsPKIXLogFacility.getFacility(), 2, "PK_ReadError",
                new Object[] { e.toString() } );
            throw e;                              // just rethrow it
        }
        catch ( RuntimeException e ) {            // Should not occur if implemented right
            return sendError( e, isResponse, len, version, type, flags, data2decode);
        }
        StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 5, "PK_MessageDecoded");

        return data;
    } // getData()

    private static final byte[] EMPTY = new byte[0];

    /**
     * @exception IOException if the message is a response
     * (i.e. isResponse is true). In that case, the supplied exception will
     * be rethrown.
     */
    private static final PKIErrorMessageResponse sendError(
        Exception e,
        boolean isResponse,
        int len,
        int version,
        int type,
        int flags,
        byte[] data2decode
    )
        throws IOException
    {

        StaticLog.write(
            ProtocolsPKIXLogFacility.getFacility(), 2, "PK_InvalidMessage",
            new Object[] { e.toString(), ArrayUtils.toHex(4, data2decode) } );

        // If we're receiving a response then rethrow error. Else
        // respond back with our own PKIErrorMessageResponse.

        if ( isResponse ) {
            // Only AsnException, InvalidMessageException or RuntimeException reach this method, so
            // the cast to IOException assumes the first two are IOException subclasses.
            if ( e instanceof RuntimeException ) {
                throw (RuntimeException)e;
            }
            else  {
                throw (IOException)e;
            }
        }
        StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 6, e );
        PKIErrorMessageResponse pkiErrResp = PKIErrorMessageResponse.generalClientError(
            ProtocolsPKIXLogFacility.getString(
                "PK_InvalidRequest",
                new Object[] {
                    new Integer(len),    // data's length
                    new Integer(type),
                    new Integer(version),
                    new Integer(flags),
                    e.toString() } ));
        // Version and flags mirror the request, so a CLOSE asked for by the client still closes
        // after this reply.
        pkiErrResp.setVersion(version);
        pkiErrResp.setFlags(flags);
        return pkiErrResp;
    }

    //--------------------------------------------------------------------------

    /**
     * Writes this object to the given stream. An object
     * written using <code>output</code> can be decoded using
     * {@link #getData(InputStream, int, boolean)}.
     *
     * @param out the stream to write to.
     * @param isRequest <code>true</code> if the item being output is
     * a request, <code>false</code> if response.
     * @exception IOException if there was an error writing to the stream.
     */
    public void output(OutputStream out, boolean isRequest) throws IOException {

        DataOutputStream dout = new DataOutputStream(out);

        // 1=version (if supported) + 1 for flags (if supported) + 1 for type

        int len = encodedLength() + (version >= 10 ? 1 + 2 : 1);

        if ( isRequest ) {
            StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 5,
                "PK_SendingRequest", new Object[] {new Integer(len)});
        }
        else {
            StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 5,
                "PK_SendingResponse", new Object[] {new Integer(len)});
        }

        dout.writeInt(len);
        // Version 0 has no version or flags byte; getData tells the formats apart by the first
        // byte.
        if ( version >= 10 ) {
            // Casts keep only the low 8 bits; getData reads these as unsigned bytes.
            dout.writeByte((byte)version);
            dout.writeByte((byte)flags);
        }
        dout.writeByte((byte)type);
        StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 7, "PK_SentHeader",
            new Object[] {
                new Integer(len),
                new Integer(type),
                new Integer(version),
                Integer.toString(flags, 2)} );

        // The body is encoded into a buffer so the exact bytes sent can be logged; both branches
        // write the same bytes.
        if ( StaticLog.getLevel(ProtocolsPKIXLogFacility.getFacility().getFacility()) >= 7) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            encode(baos);
            byte[] toWrite = baos.toByteArray();
            StaticLog.write(
                ProtocolsPKIXLogFacility.getFacility(), 7,
                "PK_SentBytes", new Object[] {
                    ArrayUtils.toHex(
                        4,
                        toWrite ) } );
            // Writes to out directly; this is safe because dout has no buffer of its own, so
            // nothing is left pending after the header.
            out.write(toWrite);
        }
        else {
            encode(dout);
        }
        dout.flush();
    }

    /**
     * Returns the number of bytes required to hold this object
     * {@link #output output}ed.
     */
    public int outputLength() throws IOException {
        // Same as output's count plus the 4-byte length field.
        return (encodedLength() + (version >= 10 ? 5 + 2 : 5));
    }

    //------------------------------------------------------------------------------------
    // Abstract methods called by getData() and output()
    //------------------------------------------------------------------------------------

    /**
     * Encodes the part of the object after the version, flags and type.
     *
     * @param out the stream to write to
     * @exception IOException if there was an error writing to the stream
     */
    protected abstract void encode(OutputStream out) throws IOException;

    /**
     * Decodes the object, type, flags and version has already been decoded.
     *
     * @param length the size that the decoded object will take. Only decode this many bytes.
     * @param in the stream to read bytes from
     * @exception InvalidMessageException read data was an invalid encoding
     * @exception IOException if there was an error reading from the stream
     */
    protected abstract void decode(DataInputStream in, int length) throws IOException;

    /**
     * Returns the size that the encoded object takes, not including the
     * 4-byte length, version, flags and type, in bytes.
     */
    protected abstract int encodedLength() throws IOException;

    /**
     * Returns <code>true</code> if this data item is equal to another.
     * The other data item must have same type.
     * Version and flags are not compared. This method
     * is useful for unit-tests.
     */
    public boolean equals(Object o) {
        if ( !(o instanceof PKIData)) {
            return false;
        }
        PKIData pkiData = (PKIData)o;

        if ( type != pkiData.type ) { return false; }

        // Calls the abstract equals(PKIData), so each subclass can cast safely once the types
        // match.
        return equals(pkiData);
    }

    //---------------------------------------------------------------------------------------
    // Private and concrete not-private area.
    //---------------------------------------------------------------------------------------

    /**
     * The message type.
     */
    protected int type;

    /**
     * Contains additional information, such as the close-flag.
     */
    protected int flags;

    /**
     * Returns <code>true</code> if this object is an object
     * of the same type as this object: Called when type is equal.
     * Note: Since object passed is of same class as this object,
     *       a cast should be safe to do.<br>
     * This method is useful for unit-tests.
     */
    public abstract boolean equals(PKIData data);
}
