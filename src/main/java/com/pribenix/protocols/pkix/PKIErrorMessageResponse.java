package com.pribenix.protocols.pkix;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StreamUtils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This message is send to indicate some error.
 */
public class PKIErrorMessageResponse extends PKIResponse {

    //-----------------------------------------------------
    // Error types
    //-----------------------------------------------------

    public final static int VERSION_NOT_SUPP    = 0x0101;

    /**
     * Indicates problems parsing the client request.
     */
    public final static int GEN_CLIENT_ERROR    = 0x0200;
    public final static int INV_MESSAGE_TYPE    = 0x0201;
    public final static int INVALID_POLL_ID     = 0x0202;

    /**
     * Indicates problems in server processing the client request.
     */
    public final static int GEN_SERVER_ERROR    = 0x0300;

    //-----------------------------------------------------

    /**
     * Used when decoding a received error response.
     */
    PKIErrorMessageResponse() {
        super(PKIData.ERROR_RESP);
    }

    /**
     * Creates a PKI Error Message Response.
     *
     * @param errType the error type.
     * @param data some data.
     * @param msg the error message, must not be null.
     */
    public PKIErrorMessageResponse(int errType, byte[] data, String msg) {
        super(PKIData.ERROR_RESP);

        if ( msg == null ) {
            throw new IllegalArgumentException(ProtocolsPKIXLogFacility.getString("PK_MsgNull", null));
        }
        this.errType = errType;
        this.errData = data;
        this.errStr  = msg;
    }

    /**
     * Version 0 carries only the string; version 10 adds a 2-byte type and a 2-byte data length
     * ahead of the data.
     */
    protected int encodedLength() throws IOException {
        return (version >= 10 ?
            errData.length + (2 + 2) : 0) + errStr.getBytes("UTF8").length;
    }

    protected void encode(OutputStream out) throws IOException {
        if ( version >= 10 ) {
            // errType =
            // 2 byte unsigned (network byte order)

            out.write(new byte[] { (byte)(errType >> 8), (byte)(errType & 0xff) });

            // data =
            // 2 byte unsigned (network byte order) indicating data's length
            // n bytes of data

            out.write(new byte[] { (byte)(errData.length >> 8), (byte)(errData.length & 0xff) });
            if (errData.length > 0) {
                out.write(errData);
            }
        }
        // errStr =
        // variable length string (UTF8 encoding)

        if ( errStr.length() > 0 ) {
            out.write(errStr.getBytes("UTF8"));
        }
    }

    protected void decode(DataInputStream din, int size) throws IOException {
        if ( version >= 10 ) {

            // The message must hold at least the 2-byte type and the 2-byte data length.
            if (size < 4) { // 4 is min length for errType (2) + errData (2)
                throw new EOFException();
            }
            errType = din.readUnsignedShort();

            // data
            int len = din.readUnsignedShort();
            // Whatever is left after type, data length and data is the error string; e.g. size 20
            // with 6 data bytes leaves 10 bytes of text.
            size -= (2 + 2 + len);

            if (size < 0) { // required length for errStr is positive
                throw new EOFException();
            }
            errData = new byte[len];
            if (len > 0) {
                din.readFully(errData);
            }
        }
        else { // size is ok

            // These values are not supported by version 0

            errType = GEN_CLIENT_ERROR;
            errData = new byte[0];
        }
        // The string runs to the end of the body; it has no terminator or length prefix of its
        // own.
        errStr = new String(StreamUtils.readFully(din, size), "UTF8");
    }

    /**
     * Returns the error type.
     */
    public int getErrorType() { return errType; }

    /**
     * Returns the error data.
     */
    public byte[] getErrorData() { return errData; }

    /**
     * Returns the error string.
     */
    public String getErrorString() { return errStr; }

    public boolean equals(PKIData pkiData) {
        if ( !(pkiData instanceof PKIErrorMessageResponse)) {
            return false;
        }
        PKIErrorMessageResponse o = (PKIErrorMessageResponse)pkiData;
        return (errType == o.errType && ArrayUtils.areEqual(errData, o.errData) && errStr.equals(o.errStr));
    }

    //---------------------------------------------------------------------------------------
    // Static functions
    //---------------------------------------------------------------------------------------

    /**
     * Creates a PKI Error Message Response with type = version not supported.
     *
     * @param version the version that was attempted used.
     * @param suppVersion the supported version.
     */
    public static PKIErrorMessageResponse versionNotSupported(int version, int suppVersion) {
        // The single data byte tells the peer which version to fall back to; getData uses
        // SUPP_VERSION here.
        return new PKIErrorMessageResponse(VERSION_NOT_SUPP, new byte[] { (byte)suppVersion },
            ProtocolsPKIXLogFacility.getString("PK_VersionNotSupp", new Object[] {new Integer(version)}));
    }

    /**
     * Creates a PKI Error Message Response with type = invalid message type client error.
     *
     * @param msgType the invalid message type.
     */
    public static PKIErrorMessageResponse invalidMessageType(int msgType) {
        return new PKIErrorMessageResponse(INV_MESSAGE_TYPE,
            new byte[] { (byte)msgType },
            ProtocolsPKIXLogFacility.getString("PK_MessageTypeUnkn", new Object[] {new Integer(msgType)}));
    }

    /**
     * Creates a PKI Error Message Response with type = invalid poll id error.
     *
     * @param pollId an invalid poll id.
     */
    public static PKIErrorMessageResponse invalidPollId(int pollId) {
        // The poll id as 4 big-endian bytes; e.g. 258 becomes 00 00 01 02.
        byte[] b = new byte[] { (byte)(pollId >>> 24), (byte)(pollId >> 16 & 0xff), (byte)(pollId >> 8 & 0xff), (byte)(pollId & 0xff) };
        return new PKIErrorMessageResponse(INVALID_POLL_ID, b,
            ProtocolsPKIXLogFacility.getString("PK_InvalidPollId"));
    }

    /**
     * Creates a PKI Error Message Response with type = general client error.
     *
     * @param msg the error message attached to response.
     */
    public static PKIErrorMessageResponse generalClientError(String msg) {
        return new PKIErrorMessageResponse(GEN_CLIENT_ERROR, new byte[0], msg);
    }

    /**
     * Creates a PKI Error Message Response with type = general server error.
     *
     * @param msg the error message attached to response.
     */
    public static PKIErrorMessageResponse generalServerError(String msg) {
        return new PKIErrorMessageResponse(GEN_SERVER_ERROR, new byte[0], msg);
    }

    //---------------------------------------------------------------------------------------
    // Private.
    //---------------------------------------------------------------------------------------

    private int errType;
    private byte[] errData;
    private String errStr;
}
