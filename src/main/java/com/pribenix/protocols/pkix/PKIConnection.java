package com.pribenix.protocols.pkix;

import com.pribenix.utils.StaticLog;
import com.pribenix.utils.URI;

import java.io.IOException;

/**
 * An object that encapsulates connectivity issues on
 * the client side of the PKI line protocol.
 * <br><br>
 * Implementors should supply an explicit, no-args constructor.
 */
public abstract class PKIConnection {

    /**
     * A system property that can be set if you want to force
     * the use of version 0 of the protocol.
     */
    public static final String USE_OLD_PROT = "pribenix.pkix_protocol.use_old";

    protected int version = PKIData.SUPP_VERSION;
    protected URI uri;

    /**
     * Returns an instance of a connection to the specified URI.<br>
     * The uri's scheme portion determines the implementation class.
     *
     * @exception IOException if the scheme is not supported.
     * @exception RuntimeException caught internally, should never occur
     */
    public synchronized static PKIConnection getConnection(URI uri) throws IOException {
        PKIConnection conn = null;

        // The URI is parked in a static field because the subclass is built reflectively through
        // its no-args constructor, which reads it back; the method is synchronized so two callers
        // cannot swap each other's URI in between.
        pendingUri = uri;

        // The scheme becomes a package name, so a URI with scheme "tcp" loads
        // com.pribenix.protocols.pkix.tcp.PKIConnection.
        String className = "com.pribenix.protocols.pkix." + uri.getScheme() + ".PKIConnection";

        try {
            Class cl = Class.forName(className);
            conn = (PKIConnection)cl.newInstance();
        }
        catch ( ClassNotFoundException e ) {
            StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 5, e);
            throw new IOException(
                ProtocolsPKIXLogFacility.getString(
                    "PK_UnsuppScheme",
                    new Object[]{uri.getScheme(), uri, className} ));
        }
        catch ( InstantiationException e ) {
            StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 2,
                e );
            throw new RuntimeException(e.toString());
        }
        catch ( IllegalAccessException e ) {
            StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 2,
                e );
            throw new RuntimeException(e.toString());
        }
        return conn;
    }

    //------------------------------------------------------------------------------------

    /**
     * Constructor for subclasses.
     * <br><br>
     * This will initialize the version of this object to
     * {@link PKIData#SUPP_VERSION} or to 0 if the
     * system property {@link PKIConnection#USE_OLD_PROT} was set.
     */
    protected PKIConnection() {
        // Takes the URI left by getConnection; a subclass built any other way gets whatever URI
        // was stored last, or null.
        this.uri = pendingUri;
        // Boolean.getBoolean is true only when the property equals "true", ignoring case; any
        // other value keeps the supported version.
        boolean useOld = Boolean.getBoolean(USE_OLD_PROT);

        if ( useOld ) {
            StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 4,
                "PK_ForcedOldVersion");
            version = 0;
        }
    }

    /**
     * Sends a request to another party and returns the result;
     * ensures a correct protocol and version between the two parties.
     *
     * @param close <code>true</code> if connection should be closed at the other end.
     * After closing, this object is no longer usable and a new one should
     * be obtained using {@link #getConnection(com.pribenix.utils.URI)}.
     *
     * @exception IOException if there was an I/O error
     *            during the transmission of data.
     */
    public PKIResponse send(PKIRequest req, boolean close) throws IOException {
        // The version is stamped on every send, so a downgrade recorded by an earlier call carries
        // over to later requests on this object.
        req.setVersion(version);

        if ( close ) {
            // This overwrites all flags rather than adding CLOSE to them.
            req.setFlags(PKIData.CLOSE);
        }
        PKIResponse rsp = send(req);

        // See if we need to downgrade the version to 0

        if ( version >= 10 && rsp.getVersion() < 10 ) {
            if (rsp instanceof PKIErrorMessageResponse ) {
                StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 4,
                    "PK_DowngradingVersion");
                req.setVersion(0);
                // After the retry the connection is closed, so the caller must obtain a new
                // connection before sending again.
                req.setFlags(PKIData.CLOSE); // Close the connection after receiving response

                // Resend the request using the older version:

                rsp = send(req);
                // Remember the peer's version so later sends on this object go out as version 0
                // straight away.
                version = rsp.getVersion();
            }
            else {
                throw new IOException(ProtocolsPKIXLogFacility.getString("PK_VersionMismatch"));
            }
        }
        return rsp;
    }

    //---------------------------------------------------------------------------------------
    // Private.
    //---------------------------------------------------------------------------------------

    /**
     * A passing area between getConnection() and the constructor.
     */
    private static URI pendingUri;

    //--------------------------------------------------------------------------
    // Abstract part
    //--------------------------------------------------------------------------

    /**
     * Sends the request. The request's version has already been set.
     */
    protected abstract PKIResponse send(PKIRequest req) throws IOException;

}
