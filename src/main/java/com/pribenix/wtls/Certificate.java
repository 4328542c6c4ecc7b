package com.pribenix.wtls;

import com.pribenix.asn.AsnException;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

/**
 * The <code>Certificate</code> class is a container to store either WTLS or X.509 certificates, X9.68
 * certificates or certificate URLs. A WTLS certificate can be packed into a byte array and set via the
 * <code>setValue</code> method, or passed directly to the constructor. An X.509 certificate is held as a
 * <code>com.pribenix.pkix.pkix1explicit.Certificate</code> instance.
 *
 * @see WTLSCertificate
 */
public class Certificate implements Encodable {
    /**
     * The supported certificate formats.
     */
    public static final int WTLS_CERTIFICATE = 1;
    /**
     * Format codes are written and read as the single uint8 that leads the encoded structure, so
     * their values must not change.
     */
    public static final int X509_CERTIFICATE = 2;
    public static final int X968_CERTIFICATE = 3;
    public static final int CERTIFICATE_URL = 4;

    /**
     * The type of certificate.
     */
    private int certificateFormat;

    /**
     * The certificate value.
     */
    private Object certificateValue = null;

    /**
     * This is for a nicer string output.
     */
    private static final String nl = StringUtils.NL;
    /**
     * Labels are looked up once at class load and reused by both string renderings.
     */
    private static final String NULL_VALUE = WTLSLogFacility.getString("WTLS_Null");
    private static final String CERTIFICATE_FORMAT = WTLSLogFacility.getString("WTLS_CertificateFormat");
    private static final String CERTIFICATE_VALUE = WTLSLogFacility.getString("WTLS_CertificateValue");

    /**
     * Creates an empty instance of this class.
     */
    public Certificate() {}

    /**
     * This provides easy constructing of WTLS certificates.
     */
    public Certificate(WTLSCertificate aCertificate) {
        // Format and value are always set together; encode and getPublicKey cast the value
        // according to the format.
        certificateFormat = WTLS_CERTIFICATE;
        certificateValue = aCertificate;
    }

    /**
     * This provides easy constructing of X.509 certificates.
     */
    public Certificate(com.pribenix.pkix.pkix1explicit.Certificate aCertificate) {
        certificateFormat = X509_CERTIFICATE;
        certificateValue = aCertificate;
    }

    /**
     * Creates a certificate object of type <code>certificateFormat</code>. Possible types are:
     * WTLS_CERTIFICATE, X509_CERTIFICATE, X968_CERTIFICATE, or CERTIFICATE_URL.
     */
    public Certificate(int certificateFormat, byte[] aCertificate) throws IOException {
        // An unsupported format throws IOException, but the format field has already been stored
        // by then.
        setValue(certificateFormat, aCertificate);
    }

    /**
     * Sets the value and type of this certificate.
     */
    public void setValue(int certificateFormat, byte[] aCertificate) throws IOException {
        // The format is stored before the switch, so a failed decode or an unsupported code leaves
        // the new format paired with the previous value.
        this.certificateFormat = certificateFormat;

        switch (this.certificateFormat) {
            case WTLS_CERTIFICATE:
                WTLSCertificate c1 = new WTLSCertificate();
                // The bytes here hold the certificate body only, with no leading format byte,
                // unlike the stream form read by decode.
                c1.decode(new ByteArrayInputStream(aCertificate));
                certificateValue = c1;
                break;


            case X509_CERTIFICATE:
                com.pribenix.pkix.pkix1explicit.Certificate c2 = new com.pribenix.pkix.pkix1explicit.Certificate();
                // The same argument 2 is passed to encode, so X.509 values round-trip with
                // matching settings.
                c2.decode(aCertificate, 2);
                certificateValue = c2;
                break;
            case X968_CERTIFICATE:
            case CERTIFICATE_URL:
                // X9.68 and URL values are kept as the raw bytes given, without copying or
                // parsing; a null array is accepted here and only rejected by encode.
                certificateValue = aCertificate;
                break;
            default:
                // The message carries the rejected format code.
                throw new IOException(WTLSLogFacility.getString("WTLS_CertificateTypeNotSupported",
                                                     new Object[]{new Integer(this.certificateFormat)}));
        }
    }

    /**
     * Instantiates a certificate object and uses the specified input stream to read the contents of a certificate.
     * The input stream should point to the start of the data structure that represents the certificate. It must not
     * be in the middle or at the end of this data structure. The specified input stream is wrapped in a
     * <code>TLSInputStream</code> if it is not already an instance of that class.
     */
    public Certificate(InputStream aInputStream) throws IOException, EOFException {
        // The constructor gives no way to learn the byte count that decode returns.
        decode(aInputStream);
    }

    /**
     * Fills this certificate object with a certificate obtained from the specified input stream. The input
     * stream should point to the start of the data structure that represents the certificate. It must not be in the
     * middle or at the end of this data structure. The specified input stream is wrapped in a
     * <code>TLSInputStream</code> if it is not already an instance of that class.
     */
    public long decode(InputStream aInputStream) throws IOException, EOFException {
        long ret = 0;
        // Wrapping is skipped for an existing TLSInputStream so reads keep going through the
        // caller's stream object.
        TLSInputStream tlsInputStream = aInputStream instanceof TLSInputStream ? (TLSInputStream)aInputStream : new TLSInputStream(aInputStream);

        // Retrieve certificate_format of the Certificate structure.
        certificateFormat = tlsInputStream.readUInt8();
        // One byte for the certificate_format field.
        ret++;

        switch (certificateFormat) {
            case WTLS_CERTIFICATE:
                WTLSCertificate c1 = new WTLSCertificate();
                // The WTLS certificate is read in line from the stream and reports its own length,
                // so nothing is read ahead of it.
                ret += c1.decode(tlsInputStream);
                certificateValue = c1;
                break;

            case X509_CERTIFICATE:
                // The certificate is embedded and its length is hidden in this structure.
                byte[] c2Bytes = tlsInputStream.readUInt16Array();

                com.pribenix.pkix.pkix1explicit.Certificate c2 = new com.pribenix.pkix.pkix1explicit.Certificate();
                // The count covers the 2-byte length prefix read just above and the whole embedded
                // certificate, as in the X9.68 and URL cases.
                c2.decode(c2Bytes, 2);
                ret += 2+c2Bytes.length;
                certificateValue = c2;
                break;

            case X968_CERTIFICATE:
                // Uses a 2-byte length prefix; an empty array is accepted.
                byte[] c3 = tlsInputStream.readUInt16Array();
                // The certificate length field as well.
                ret+=2+c3.length;

                certificateValue = c3;
                break;

            case CERTIFICATE_URL:
                // A URL uses a 1-byte length prefix, so it is at most 255 bytes long.
                byte[] c4 = tlsInputStream.readUInt8Array();
                // The certificate length field as well.
                ret+=1+c4.length;

                certificateValue = c4;
                break;
            default:
                // An unknown format aborts the read after the format byte has been consumed, which
                // leaves the stream misaligned for any further reads.
                throw new IOException(WTLSLogFacility.getString("WTLS_CertificateTypeNotSupported",
                                                     new Object[]{new Integer(certificateFormat)}));
        }

        return(ret);
    }

    /**
     * Returns the certificate objects value.
     */
    public Object getCertificate() {
        // Returns the stored object itself; its type depends on the format: a WTLSCertificate, an
        // X.509 certificate or a byte array.
        return(certificateValue);
    }

    /**
     * Returns the type of the certificate value of this object. The returned type could be:
     * WTLS_CERTIFICATE, X509_CERTIFICATE, X968_CERTIFICATE, or CERTIFICATE_URL.
     */
    public int getCertificateFormat() {
        return(certificateFormat);
    }

    /**
     * Returns the public key of the certificate.
     */
    public PublicKey getPublicKey() throws NoSuchAlgorithmException, AsnException {
        PublicKey p = null;

        // An empty instance or a null value gives null rather than failing the cast.
        if (certificateValue == null) {
            return null;
        }

        // X9.68 and URL formats hold no parsed key, so they fall through and return null.
        switch (certificateFormat) {
            case WTLS_CERTIFICATE:
                p = ((WTLSCertificate)certificateValue).getPublicKey();
                break;

            case X509_CERTIFICATE:
                p = ((com.pribenix.pkix.pkix1explicit.Certificate)certificateValue).getPublicKey();
                break;
        }

        return(p);
    }

    /**
     * Translates an certificate_format (certificate type) into a human readable string.
     */
    private String getCertificateFormatTypeString(int aCertificateFormat) {
        switch (aCertificateFormat) {
            case Certificate.WTLS_CERTIFICATE:
                return(WTLSLogFacility.getString("WTLS_WtlsCertificate"));
            case Certificate.X509_CERTIFICATE:
                return(WTLSLogFacility.getString("WTLS_X509Certificate"));
            case Certificate.X968_CERTIFICATE:
                return(WTLSLogFacility.getString("WTLS_X968Certificate"));
            case Certificate.CERTIFICATE_URL:
                return(WTLSLogFacility.getString("WTLS_CertificateUrl"));
            default:
                // Unknown codes still give a readable label that includes the number.
                return(WTLSLogFacility.getString("WTLS_Others", new Object[]{new Integer(aCertificateFormat)}));
        }
    }

    /**
     * Writes TLS-type encoded certificate data to the specified output stream.
     */
    public long encode(OutputStream aOutputStream) throws IOException {
        long ret = 0;

        // The return value is the total bytes written, format byte included. Example: a 10-byte
        // URL gives 1 + 1 + 10 = 12.
        TLSOutputStream tlsOutputStream = aOutputStream instanceof TLSOutputStream ? (TLSOutputStream)aOutputStream : new TLSOutputStream(aOutputStream);
        tlsOutputStream.writeUInt8(certificateFormat);
        ret++;

        switch (certificateFormat) {
            case WTLS_CERTIFICATE:
                // A null WTLS value fails here with NullPointerException rather than the
                // IOException used for the byte-array formats.
                ret += ((WTLSCertificate)certificateValue).encode(tlsOutputStream);
                break;
            case X509_CERTIFICATE:
                // Write the encoded X.509 certificate.
                byte[] c2Bytes = ((com.pribenix.pkix.pkix1explicit.Certificate)certificateValue).encode(2);
                // The X.509 encoding must fit the 2-byte length prefix, so it can be at most 65535
                // bytes.
                tlsOutputStream.writeUInt16Array(c2Bytes);

                // The certificate length field as well.
                ret += 2+c2Bytes.length;

                break;
            case X968_CERTIFICATE:
                byte[] c3 = (byte[])certificateValue;
                // A null value is rejected before any body bytes are written, but the format byte
                // has already gone to the stream.
                if (c3 != null) {
                    tlsOutputStream.writeUInt16Array(c3);

                    // The certificate length field as well.
                    ret += 2+c3.length;
                } else {
                    throw new IOException(WTLSLogFacility.getString("WTLS_X968CertIsNull"));
                }
                break;
            case CERTIFICATE_URL:
                byte[] c4 = (byte[])certificateValue;
                if (c4 != null) {
                    tlsOutputStream.writeUInt8Array(c4);

                    // The certificate length field as well.
                    ret += 1+c4.length;
                } else {
                    throw new IOException(WTLSLogFacility.getString("WTLS_CertificateUrlIsNull"));
                }
                break;
            default:
                throw new IOException(WTLSLogFacility.getString("WTLS_CertificateTypeNotSupported",
                                                     new Object[]{new Integer(certificateFormat)}));
        }

        return(ret);
    }

    /**
     * Returns the size of the TLS-encoded data structure of this certificate in bytes.
     */
    public int size() throws IOException {
        // The size is found by fully encoding the object, so it costs as much as encode and throws
        // the same errors.
        byte[] tmp = ArrayUtils.encode(this);

        // A null encoding is reported as size 0.
        if (tmp == null) return(0);
        else return(tmp.length);
    }

    /**
     * Prints the content of this object in the struct layout of the WTLS specification.
     */
    public String toString(int indent) {
        String base = Indent.indent(indent);
        String blockLvl1 = Indent.indent(indent+2);
        String blockLvl2 = Indent.indent(indent+4);
        StringBuffer tmpSB = new StringBuffer();

        tmpSB.append(base).append("struct (Certificate) {").append(nl);
        tmpSB.append(blockLvl1).append("CertificateFormat certificate_format (").append(certificateFormat).append(")").append(nl);
        tmpSB.append(blockLvl1).append("case (").append(certificateFormat).append(") {").append(nl);

        switch (certificateFormat) {
            case WTLS_CERTIFICATE:
                // The instanceof checks keep the printout from failing when the format and the
                // value type disagree; in that case the case block is left empty.
                if (certificateValue instanceof WTLSCertificate) {
                    tmpSB.append(blockLvl2).append("WTLSCertificate (");
                    try {
                        // Encoding failures are swallowed so printing never throws; the
                        // parenthesis is still closed.
                        tmpSB.append(ArrayUtils.toHex(indent+6, ArrayUtils.encode((WTLSCertificate)certificateValue))).append(nl);
                    } catch (Exception e) {
                        // Ignore.
                    }
                    tmpSB.append(blockLvl2).append(")").append(nl);
                }
                break;
            case X509_CERTIFICATE:
                if (certificateValue instanceof com.pribenix.pkix.pkix1explicit.Certificate) {
                    try {
                        byte[] x509Certificate = ((com.pribenix.pkix.pkix1explicit.Certificate)certificateValue).encode(2);
                        tmpSB.append(blockLvl2).append("opaque x509_certificate<0..2^16-1> (");
                        tmpSB.append(ArrayUtils.toHex(indent+6, x509Certificate)).append(nl);
                    } catch (AsnException e) {
                        tmpSB.append(blockLvl2).append(NULL_VALUE).append(nl);
                    }
                    tmpSB.append(blockLvl2).append(")").append(nl);
                }
                break;
            case X968_CERTIFICATE:
                if (certificateValue instanceof byte[]) {
                    tmpSB.append(blockLvl2).append("opaque x968_certificate<0..2^16-1> (");
                    tmpSB.append(ArrayUtils.toHex(indent+6, (byte[])certificateValue)).append(nl);
                    tmpSB.append(blockLvl2).append(")").append(nl);
                }
                break;
            case CERTIFICATE_URL:
                if (certificateValue instanceof byte[]) {
                    tmpSB.append(blockLvl2).append("opaque url<0..255> (");
                    // The URL is also shown as text, decoded with the platform default charset.
                    tmpSB.append(ArrayUtils.toHex(indent+6, (byte[])certificateValue)).append("(").append(new String((byte[])certificateValue)).append(")").append(nl);
                    tmpSB.append(blockLvl2).append(")").append(nl);
                }
                break;
            default:
        }
        tmpSB.append(blockLvl1).append("}").append(nl);

        tmpSB.append(base).append("}").append(nl);

        return(tmpSB.toString());
    }

    /**
     * This returns this object as a human-friendly string.
     */
    public String toFriendlyString(int ident) {
        String base = Indent.indent(ident);
        StringBuffer finalStr = new StringBuffer();

        // The format label is printed even when no value is set.
        finalStr.append(base).append(CERTIFICATE_FORMAT).append(getCertificateFormatTypeString(certificateFormat)).append(nl);

        if (certificateValue != null) {
            finalStr.append(base).append(CERTIFICATE_VALUE);
            if (certificateValue instanceof byte[]) {
                finalStr.append(ArrayUtils.toHex((byte[])certificateValue, ' ')).append(nl);
            } else if (certificateValue instanceof com.pribenix.pkix.pkix1explicit.Certificate) {
                finalStr.append(nl).append(((com.pribenix.pkix.pkix1explicit.Certificate)certificateValue).toFriendlyString(ident+2));
            } else if (certificateValue instanceof WTLSCertificate) {
                finalStr.append(nl).append(((WTLSCertificate)certificateValue).toFriendlyString(ident+2));
            } else {
                // Any other value type falls back to its own toString.
                finalStr.append(certificateValue.toString()).append(nl);
            }
        } else {
            finalStr.append(NULL_VALUE).append(nl);
        }

        return(finalStr.toString());
    }
}
