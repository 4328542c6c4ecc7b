package com.pribenix.protocols.pkix.tcp;

import com.pribenix.protocols.pkix.InvalidMessageException;
import com.pribenix.protocols.pkix.PKIData;
import com.pribenix.protocols.pkix.PKIRequest;
import com.pribenix.protocols.pkix.PKIResponse;
import com.pribenix.protocols.pkix.ProtocolsPKIXLogFacility;
import com.pribenix.utils.StaticLog;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The client side of the PKI line protocol over TCP, for URIs like
 * <code>tcp://host:port</code>. The socket is opened on the first send and
 * kept for the following ones until a request or its response carries the
 * close-flag, or the peer speaks version 0, which has no such flag.
 */
public class PKIConnection extends com.pribenix.protocols.pkix.PKIConnection {

    /**
     * The port used when the URI gives none (RFC 2510, 5.2).
     */
    public static final int DEFAULT_PORT = 829;

    public PKIConnection() {
        super();
    }

    protected PKIResponse send(PKIRequest req) throws IOException {
        try {
            // The first send opens the socket, and so does the first send after a close. Sends in
            // between reuse the open socket and its buffered stream.
            if ( socket == null ) {
                int port = uri.getPort() < 0 ? DEFAULT_PORT : uri.getPort();
                StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 5,
                    "PK_Connecting", new Object[] { uri.getHost(), Integer.toString(port) });
                socket = new Socket(uri.getHost(), port);
                out = new BufferedOutputStream(socket.getOutputStream());
            }
            req.output(out, true);
            PKIData rsp = PKIData.getData(socket.getInputStream(), -1, true);

            if ( !(rsp instanceof PKIResponse) ) {
                throw new InvalidMessageException(ProtocolsPKIXLogFacility.getString(
                    "PK_MessageTypeUnkn", new Object[] {new Integer(rsp.getType())} ));
            }
            // Either side may ask for the close. A peer below SUPP_VERSION cannot send the flag,
            // so its socket is never kept.
            if ( ((req.getFlags() | rsp.getFlags()) & PKIData.CLOSE) != 0 || rsp.getVersion() < PKIData.SUPP_VERSION ) {
                close();
            }
            return (PKIResponse)rsp;
        }
        catch ( IOException e ) {
            // After an IOException the socket is dropped, so the next send opens a new one. The
            // exception then goes on to the caller.
            close();
            throw e;
        }
    }

    /**
     * Does nothing when no socket is open. A failure to close is only logged, and the socket is
     * forgotten either way.
     */
    private void close() {
        if ( socket != null ) {
            try {
                socket.close();
            }
            catch ( IOException e ) {
                StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 6, e);
            }
            socket = null;
        }
    }

    //---------------------------------------------------------------------------------------
    // Private.
    //---------------------------------------------------------------------------------------

    private Socket socket;
    private OutputStream out;
}
