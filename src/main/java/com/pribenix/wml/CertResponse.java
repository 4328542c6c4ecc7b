package com.pribenix.wml;

import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;
import com.pribenix.wtls.Identifier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The CertResponse object represents a WTLS CertResponse PDU.
 *
 *
 *
 *<BLOCKQUOTE>
 *struct CertResponse <BR>
 *{ <BR>
 *uint8 version = 0x01; <BR>
 *CertRespType type; <BR>
 *switch (type) <BR>
 *{ <BR>
 *case cert_info: <BR>
 *    CertInfoResponse certinfo_response; <BR>
 *case certificate: <BR>
 *    PKCertResponse pk_response; <BR>
 *case referral: <BR>
 *    CertRedirectResponse redir_response; <BR>
 *}; <BR>
 *} CertResponse;

 *</BLOCKQUOTE>
 *
 *
 */
public class CertResponse implements Encodable
{

    /**
     * CertInfoResponse type flag.
     */
    public static final int CERT_INFO = 0x00;

    /**
     * PKCertResponse type flag.
     */
    public static final int CERT = 0x01;

    /**
     * CertRedirectResponse type flag.
     */
    public static final int REFERRAL = 0x02;


    private int version = 0x01;
    private int type;
    private CertDisplayName name;
    private Identifier ca_domain;
    private Identifier subject;
    private String url;
    private Certificate cert;
    private int wait;


    private static final String nl = StringUtils.NL;
    private static final String NULL_VALUE = WMLLogFacility.getString("WML_Null");
    private static final String VERSION = WMLLogFacility.getString("WML_Version");
    private static final String CERT_RESP_TYPE = WMLLogFacility.getString("WML_CertRespType");
    private static final String RESPONSE = WMLLogFacility.getString("WML_Response");
    private static final String DISPLAY_NAME = WMLLogFacility.getString("WML_DisplayName");
    private static final String CA_DOMAIN = WMLLogFacility.getString("WML_CaDomain");
    private static final String SUBJECT = WMLLogFacility.getString("WML_Subject");
    private static final String URL_STRING = WMLLogFacility.getString("WML_Url");
    private static final String X509_CERTIFICATE = WMLLogFacility.getString("WML_X509Certificate");
    private static final String SECONDS_TO_WAIT = WMLLogFacility.getString("WML_SecondsToWait");

    /**
     * Default constructor.
     */
    public CertResponse()
    {
    }

    /**
     *  CertInfoResponse (CertResponse)
     *
     *<BLOCKQUOTE>
     *struct CertInfoResponse <BR>
     *{ <BR>
     *CertDispName display_name; <BR>
     *Identifier ca_domain; <BR>
     *Identifier subject; <BR>
     *opaque url<0..128>; <BR>
     *} CertInfoResponse; <BR>
     *</BLOCKQUOTE>
     *
     */
    public CertResponse(String display_name,
                        byte[] ca_domain_hash, byte[] subject_hash,
                        String url)
    {
        // The hash length is fixed at 20 bytes; a null hash is allowed and yields an empty
        // Identifier rather than an error.
        if ((ca_domain_hash != null) && (ca_domain_hash.length != 20))
        {
            throw new IllegalArgumentException(WMLLogFacility.getString("WML_InvalidHashValue",
                                               new Object[] {
                                               new Integer(ca_domain_hash.length)}));
        }

        if ((subject_hash != null) && (subject_hash.length != 20))
        {
            throw new IllegalArgumentException(WMLLogFacility.getString("WML_InvalidHashValue",
                                               new Object[] {
                                               new Integer(subject_hash.length)}));
        }

        // Only the name, domain, subject and url fields are set here; cert stays null and wait
        // stays 0, so encode follows the CERT_INFO branch.
        this.type = CERT_INFO;
        this.name = new CertDisplayName(display_name);
        // identifier type 254: SHA-1 key hash
        if (ca_domain_hash != null)
        {
            // Identifier type 254 marks the bytes as a key hash; the 20-byte length was checked
            // above.
            this.ca_domain = new Identifier(254,
                               ca_domain_hash);
        }
        else
        {
            // With no hash, the default Identifier is used, as in the certificate constructor.
            this.ca_domain = new Identifier();
        }

        if (subject_hash != null)
        {
            this.subject = new Identifier(254,
                                          subject_hash);
        }
        else
        {
            this.subject = new Identifier();
        }

        // The url is stored as given. encode later calls url.getBytes, so a null url makes encode
        // throw.
        this.url = url;
    }

    /**
     *  PKCertResponse (CertResponse)
     *
     *<BLOCKQUOTE>
     *struct PKCertResponse <BR>
     *{ <BR>
     *CertDispName display_name; <BR>
     *Identifier ca_domain; <BR>
     *Identifier subject; <BR>
     *X509Certificate cert; <BR>
     *} PKCertResponse; <BR>
     *</BLOCKQUOTE>
     *
     */
    public CertResponse(String display_name,
                        byte[] ca_domain_hash, byte[] subject_hash,
                        Certificate cert)
    {
        if ((ca_domain_hash != null) && (ca_domain_hash.length != 20))
        {
            throw new IllegalArgumentException(WMLLogFacility.getString("WML_InvalidHashValue",
                                               new Object[] {
                                               new Integer(ca_domain_hash.length)}));
        }

        if ((subject_hash != null) && (subject_hash.length != 20))
        {
            throw new IllegalArgumentException(WMLLogFacility.getString("WML_InvalidHashValue",
                                               new Object[] {
                                               new Integer(subject_hash.length)}));
        }

        // In this form url stays null and encode writes the certificate instead of the url.
        this.type = CERT;
        this.name = new CertDisplayName(display_name);
        if (ca_domain_hash != null)
        {
            this.ca_domain = new Identifier(254,
                                          ca_domain_hash);
        }
        else
        {
            this.ca_domain = new Identifier();
        }

        if (subject_hash != null)
        {
            this.subject = new Identifier(254,
                                          subject_hash);
        }
        else
        {
            this.subject = new Identifier();
        }

        this.cert = cert;
    }

    /**
     *  CertRedirectResponse (CertResponse)
     *
     *<BLOCKQUOTE>
     *struct CertRedirectResponse <BR>
     *{ <BR>
     *opaque url<0..128>; <BR>
     *uint32 seconds_to_wait; <BR>
     *} CertRedirectResponse; <BR>
     *</BLOCKQUOTE>
     *
     */
    public CertResponse(String url, int wait)
    {
        // A referral carries only url and wait; name, ca_domain, subject and cert stay null, so
        // the display getters must not be used for this type.
        this.type = REFERRAL;
        this.url = url;
        this.wait = wait;
    }

    /**
     * Decodes CertResponse from the specified InputStream.
     *
     * @param in the InputStream from which the CertResponse will be decoded.
     * @throws IOException if the CertResponse cannot be decoded from the InputStream.
     */
    public CertResponse(InputStream in)
        throws IOException
    {
        decode(in);
    }

    /**
     * Decodes CertResponse from the InputStream.
     *
     * @param stream is the InputStream from which this CertResponse
     *        will be decoded.
     * @return the number of bytes decoded from the InputStream.
     * @throws IOException if the CertResponse is not decoded properly.
     */
    public long decode(InputStream stream) throws IOException
    {
        // An existing TLSInputStream is reused so reads keep its position; any other stream is
        // wrapped.
        TLSInputStream in = (stream instanceof TLSInputStream)?
                            (TLSInputStream)stream:new TLSInputStream(stream);
        long count = 0;

        // The version byte is stored as read and is never compared with 0x01.
        version = in.readUInt8();
        type = in.readUInt8();
        // Two bytes are counted: version and type.
        count += 2;

        switch (type)
        {
            case CERT_INFO:
            case CERT:
                this.name = new CertDisplayName();
                // The nested structures decode from the raw stream, not from in. Both share the
                // same underlying source, but any buffering in the wrapper could desync them.
                count += this.name.decode(stream);
                this.ca_domain = new Identifier();
                count += this.ca_domain.decode(stream);
                this.subject = new Identifier();
                count += this.subject.decode(stream);

                // CERT_INFO and CERT share the first three fields and differ only in the trailing
                // element.
                if (type == CERT_INFO)
                {
                    byte[] tmp = in.readUInt8Array();
                    // The url is decoded as ISO-8859-1, so each byte maps to exactly one char.
                    // That keeps url.length() equal to the byte count used in encode.
                    url = new String(tmp, "ISO_8859-1");
                    // One extra byte is counted for the uint8 length prefix, e.g. a 10-byte url
                    // adds 11.
                    count += tmp.length + 1;

                    // Fields belonging to other variants are cleared so that reusing the object
                    // for decode leaves no stale data.
                    this.cert = null;
                }
                else
                {
                    cert = new Certificate();
                    // The certificate is read with a 2-byte length prefix, and its decoder reports
                    // the bytes consumed.
                    count += cert.decode(in, 2);
                    this.url = null;
                }
                break;

            case REFERRAL:
                byte[] tmp = in.readUInt8Array();
                url = new String(tmp, "ISO_8859-1");
                count += tmp.length + 1;

                // The uint32 is cast to int, so values above Integer.MAX_VALUE become negative.
                wait = (int)in.readUInt32();
                // Four bytes are counted for the uint32 seconds_to_wait.
                count += 4;

                // Subject is not cleared here, unlike the other non-referral fields.
                name = null;
                ca_domain = null;
                cert = null;
                break;

            default:
                // Any type byte other than 0, 1 or 2 rejects the whole PDU after the first two
                // bytes have been consumed.
                throw new IOException(WMLLogFacility.getString("WML_InvalidType",
                                                               new Object[] {
                                                               new Integer(type)}));
        }

        return count;
    }

    /**
     * Returns the CertRespType of this CertResponse.
     *
     * @return the CertRespType of this CertResponse object.
     */
    public int getType()
    {
        return this.type;
    }

    /**
     * This only labels the type for display; unknown values are shown with their number rather
     * than throwing.
     */
    private String getTypeString(int type)
    {
        switch (type)
        {
            case CERT_INFO:
                return WMLLogFacility.getString("WML_CertificateInfo");

            case CERT:
                return WMLLogFacility.getString("WML_Certificate");

            case REFERRAL:
                return WMLLogFacility.getString("WML_Referral");

            default:
                return WMLLogFacility.getString("WML_Others", new Object[] {
                                                new Integer(type)});
        }
    }

    /**
     * Returns the display name associated with this CertResponse.
     *
     * @return the display name associated with this CertResponse.
     */
    public String getDisplayName()
    {
       // This throws a NullPointerException for REFERRAL responses, since name is null for them.
       return this.name.getName();
    }

    /**
     * Returns the CA domain associated with this CertResponse.
     *
     * @return the CA domain associated with this CertResponse.
     */
    public Identifier getCaDomain()
    {
       return this.ca_domain;
    }

    /**
     * Returns the subject of this CertResponse.
     *
     * @return the subject of this CertResponse.
     */
    public Identifier getSubjectHash()
    {
        return this.subject;
    }

    /**
     * Returns the URL of this CertResponse.
     *
     * @return the URL of this CertResponse.
     */
    public String getURL()
    {
        return this.url;
    }

    /**
     * Returns the Certificate of this CertResponse.
     *
     * @return the Certificate of this CertResponse.
     */
    public Certificate getCertificate()
    {
        return this.cert;
    }

    /**
     * Returns the wait time of this CertResponse.
     *
     * @return the wait time of this CertResponse.
     */
    public int getWaitTime()
    {
        return this.wait;
    }

    /**
     * Encodes this CertResponse to the OutputStream.
     *
     * @param stream the OutputStream to which the CertResponse will be encoded.
     * @returns the number of bytes encoded to the OutputStream.
     * @throws IOException if the CertResponse cannot be encoded to the OutputStream.
     */
    public long encode(OutputStream stream)
        throws IOException
    {
        // An existing TLSOutputStream is reused; otherwise the stream is wrapped for the TLS-style
        // length-prefixed writes.
        TLSOutputStream out = (stream instanceof TLSOutputStream)?
                            (TLSOutputStream)stream:new TLSOutputStream(stream);

        long count = 0;

        out.writeUInt8(version);
        // The type byte picks which branch follows, and decode reads the fields in this same
        // order.
        out.writeUInt8(type);
        count += 2;

        switch (type)
        {
            case CERT_INFO:
            case CERT:
                count += name.encode(out);
                count += ca_domain.encode(out);
                count += subject.encode(out);

                if (type == CERT_INFO)
                {
                    out.writeUInt8Array(url.getBytes("ISO_8859-1"));
                    // The count uses char length plus 1 for the prefix. This matches the byte
                    // count only because ISO-8859-1 is one byte per char.
                    count += url.length() + 1;
                }
                else
                {
                    // cert.encode's return value is not used; the length is taken from
                    // encodedLength with the same 2-byte prefix size.
                    cert.encode(out, 2);
                    count += cert.encodedLength(2);
                }
                break;

            case REFERRAL:
                out.writeUInt8Array(url.getBytes("ISO_8859-1"));
                count += url.length() + 1;
                // wait is written as a uint32, mirroring the cast made in decode.
                out.writeUInt32(wait);
                count += 4;
                break;

            default:
                // An unknown type fails after the version and type bytes have already been written
                // to the stream.
                throw new IOException(WMLLogFacility.getString("WML_InvalidType",
                                                               new Object[] {
                                                               new Integer(type)}));
        }

        return count;
    }

    /**
     * Returns the string representation of this CertResponse
     * (in struct format) with the specified indent level.
     *
     * @param indent_level the indentation level.
     * @return the string representation of this CertResponse
     *         (in struct format).
     * @see Indent
     */
    public String toString(int indent_level)
    {
        String indent = Indent.indent(indent_level);
        String indent2 = Indent.indent(indent_level+2);
        String indent4 = Indent.indent(indent_level+4);
        String indent6 = Indent.indent(indent_level+6);

        StringBuffer result = new StringBuffer();

        // This is the struct-format dump; its field labels follow the wire structure in the class
        // comment.
        result.append(indent).append("struct (CertResponse) {").append(nl);

        result.append(indent2).append("uint8 version (").append(this.version).append(")").append(nl);
        result.append(indent2).append("CertRespType type (").append(getTypeString(this.type)).append(")").append(nl);
        result.append(indent2).append("case (").append(this.type).append(") {").append(nl);

        switch (type)
        {
            case CERT_INFO:
                result.append(indent4).append("CertDispName display_name (").append(getDisplayName()).append(")").append(nl);
                result.append(indent4).append("Identifier ca_domain (").append(nl);
                result.append(getCaDomain().toString(indent_level+6));
                result.append(indent4).append(")").append(nl);
                result.append(indent4).append("Identifier subject (").append(nl);
                result.append(getSubjectHash().toString(indent_level+6));
                result.append(indent4).append(")").append(nl);
                result.append(indent4).append("opaque url<0..128> (").append(getURL()).append(")").append(nl);
                break;

            case CERT:
                result.append(indent4).append("CertDispName display_name (").append(getDisplayName()).append(")").append(nl);
                result.append(indent4).append("Identifier ca_domain (").append(nl);
                result.append(getCaDomain().toString(indent_level+6));
                result.append(indent4).append(")").append(nl);
                result.append(indent4).append("Identifier subject (").append(nl);
                result.append(getSubjectHash().toString(indent_level+6));
                result.append(indent4).append(")").append(nl);
                // Any failure rendering the certificate is swallowed, leaving a partial cert
                // section in the output.
                try
                {
                    result.append(indent4).append("X509Certificate cert (").append(nl);
                    result.append(indent6).append(getCertificate().toFriendlyString(indent_level+6)).append(nl);
                    result.append(indent4).append(")").append(nl);
                }
                catch (Exception e)
                {
                }
                break;

            case REFERRAL:
                result.append(indent4).append("opaque url<0..128> (").append(getURL()).append(")").append(nl);
                result.append(indent4).append("uint32 seconds_to_wait (").append(getWaitTime()).append(")").append(nl);
                break;
        }

        result.append(indent2).append("}").append(nl);

        result.append(indent).append("}").append(nl);

        return result.toString();
    }

    /**
     * Returns the user-friendly string representation of this CertResponse
     * (in struct format) with the specified indent level.
     *
     * @param indent_level the indentation level.
     * @return the user-friendly string representation of this
     *         CertResponse (in struct format).
     * @see Indent
     */
    public String toFriendlyString(int indent_level)
    {
        String indent = Indent.indent(indent_level);
        String indent2 = Indent.indent(indent_level+2);

        StringBuffer result = new StringBuffer();

        result.append(indent).append(VERSION).append(this.version).append(nl);
        result.append(indent).append(CERT_RESP_TYPE).append(getTypeString(this.type)).append(nl);
        result.append(indent).append(RESPONSE).append(nl);

        switch (type)
        {
            case CERT_INFO:
                result.append(indent2).append(DISPLAY_NAME).append(getDisplayName()).append(nl);
                result.append(indent2).append(CA_DOMAIN).append(nl);
                result.append(getCaDomain().toString(indent_level+4));
                result.append(indent2).append(SUBJECT).append(nl);
                result.append(getSubjectHash().toString(indent_level+4));
                result.append(indent2).append(URL_STRING).append(getURL()).append(nl);
                break;

            case CERT:
                result.append(indent2).append(DISPLAY_NAME).append(getDisplayName()).append(nl);
                result.append(indent2).append(CA_DOMAIN).append(nl);
                result.append(getCaDomain().toString(indent_level+4));
                result.append(indent2).append(SUBJECT).append(nl);
                result.append(getSubjectHash().toString(indent_level+4));
                try
                {
                    // The certificate is shown as the hex of its encoding with a 2-byte length
                    // prefix; errors here omit the line silently.
                    result.append(indent2).append(X509_CERTIFICATE).append(ArrayUtils.toHex(getCertificate().encode(2), ' ')).append(nl);
                }
                catch (Exception e)
                {
                }
                break;

            case REFERRAL:
                result.append(indent2).append(URL_STRING).append(getURL()).append(nl);
                result.append(indent2).append(SECONDS_TO_WAIT).append(getWaitTime()).append(nl);
                break;
        }

        return result.toString();
    }

}
