/*
 * Holds the to-be-signed part of a WTLS certificate and converts it between field values and a
 * byte stream. decode reads the fields in a fixed order: version, signature algorithm, issuer, two
 * validity times in seconds, subject, key type, parameter specifier, then a key whose layout
 * depends on the key type. encode writes that order back, and both return the number of bytes they
 * handled. The getters expose the fields, getSubjectKeyIdentifier hashes the key with SHA-1, and
 * toString renders the structure as indented text. Checked security exceptions are logged and
 * rethrown as IOException, so callers handle one exception type.
 */
package com.pribenix.wtls;

import com.pribenix.pkix.pkix1explicit.X509Name;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.BigIntegerUtils;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.RSAPublicKeySpec;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ToBeSignedCertificate implements Encodable {
    private static final String nl = StringUtils.NL;
    /**
     * Default version that the no-argument constructor assigns.
     */
    public static final int CERT_VERSION = 1;
    private int certVersion;
    private Identifier issuerName;
    /**
     * Decode stores validity times at whole-second precision, since the wire carries seconds.
     */
    private Calendar beginValidity;
    private Calendar endValidity;
    private Identifier subjectName;
    /**
     * Decode accepts 2 (RSA), 3 (ECDH) and 4 (ECDSA) and rejects any other value.
     */
    private int pubKeyType;
    private ParameterSpecifier paramSpecifier;
    private PublicKey publicKey;
    /**
     * The full constructor accepts codes 0 to 5, but decode and setSignatureAlgorithm store any
     * value unchecked.
     */
    private int signAlgorithm;

    /**
     * Leaves the identifiers, validity, parameter specifier and key null, and the key type and
     * signature algorithm at 0, so encode fails until decode has filled the fields.
     */
    public ToBeSignedCertificate() {
        certVersion = ToBeSignedCertificate.CERT_VERSION;
        issuerName = null;
        beginValidity = null;
        endValidity = null;
        subjectName = null;
        paramSpecifier = null;
        publicKey = null;
    }

    /**
     * Only the signature algorithm is validated; every other argument, including null, is stored
     * as given.
     */
    public ToBeSignedCertificate(int certVersion, int signature_algorithm,
                                 Identifier issuer, Calendar beginValidity, Calendar endValidity,
                                 Identifier subject, int public_key_type,
                                 ParameterSpecifier param_specifier, PublicKey publicKey) throws NoSuchAlgorithmException {
        this.certVersion = certVersion;
        // supported signature algorithm codes
        switch (signature_algorithm) {
            // Codes 0 through 5 fall through to the break and are accepted; a value such as 6
            // reaches default and throws.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                break;
            default:
                throw new NoSuchAlgorithmException
                        (WTLSLogFacility.getString(
                                "WTLS_SignatureAlgorithmNotSupported",
                                new Object[]{new Integer(signature_algorithm)}));
        }
        signAlgorithm = signature_algorithm;
        this.issuerName = issuer;
        this.beginValidity = beginValidity;
        this.endValidity = endValidity;
        this.subjectName = subject;
        pubKeyType = public_key_type;
        paramSpecifier = param_specifier;
        this.publicKey = publicKey;
    }

    /**
     * The stream must be positioned at the first byte of the structure, the version octet.
     */
    public ToBeSignedCertificate(InputStream in)
            throws EOFException, IOException {
        decode(in);
    }

    /* (non-Javadoc)
     * @see com.pribenix.utils.Encodable#decode(java.io.InputStream)
     */
    public long decode(InputStream in) throws EOFException, IOException {
        // Counts exactly the bytes consumed, so a caller can use the return value to advance past
        // this structure.
        long bytesRead = 0;
        // An existing TLSInputStream is reused, so this decoder and the nested decoders all read
        // from one stream.
        TLSInputStream tlsin
                = (in instanceof TLSInputStream) ? (TLSInputStream) in
                : new TLSInputStream(in);
        try {
            certVersion = tlsin.readUInt8();
            bytesRead++;
            signAlgorithm = tlsin.readUInt8();
            bytesRead++;
            issuerName = new Identifier();
            // Identifier decoding reports how many bytes it consumed, and that count is added
            // here.
            bytesRead += issuerName.decode(tlsin);

            // An existing calendar is reused, so a Calendar returned earlier by
            // getBeginValidityDate changes in place if decode runs again.
            if (beginValidity == null) beginValidity = new GregorianCalendar();
            // Seconds since the epoch become milliseconds; the long literal keeps the product in
            // long arithmetic, for example 1000000000 seconds gives 1000000000000 ms.
            beginValidity.setTime(new Date(tlsin.readUInt32() * 1000L));
            bytesRead += 4;
            if (endValidity == null) endValidity = new GregorianCalendar();
            endValidity.setTime(new Date(tlsin.readUInt32() * 1000L));
            bytesRead += 4;

            subjectName = new Identifier();
            bytesRead += subjectName.decode(tlsin);
            pubKeyType = tlsin.readUInt8();
            bytesRead++;
            paramSpecifier = new ParameterSpecifier();
            // Parameter decoding depends on the key type, so the type octet must be read first.
            bytesRead += paramSpecifier.decode(pubKeyType, tlsin);
            switch (pubKeyType) {
                case 2: // RSA: exponent then modulus
                    // Each RSA value carries a two-byte length prefix, hence 2 plus the length; a
                    // three-byte exponent such as 65537 counts 5 bytes.
                    byte[] arr1 = tlsin.readUInt16Array();
                    bytesRead += 2 + arr1.length;
                    // Signum 1 reads the bytes as unsigned, so a leading byte of 0x80 or more does
                    // not yield a negative number.
                    BigInteger e = new BigInteger(1, arr1);
                    byte[] arr2 = tlsin.readUInt16Array();
                    bytesRead += 2 + arr2.length;
                    BigInteger n = new BigInteger(1, arr2);
                    // RSAPublicKeySpec takes the modulus first and the exponent second, the
                    // reverse of their order on the wire.
                    PublicKey key = SecurityUtils.getKeyFactory("RSA").generatePublic(new RSAPublicKeySpec(n, e));
                    publicKey = key;
                    break;
                case 3: // ECDH
                case 4: // ECDSA
                    // The same algorithm name selects both the curve parameters object and the key
                    // codec.
                    String algName = (pubKeyType == 3)
                            ? "ECDH" : "ECDSA";
                    AlgorithmParameters algParams = SecurityUtils.getAlgorithmParameters(algName);
                    // The curve comes from the parameter index carried by the specifier, and the
                    // parameters must be initialized before the codec decodes the point.
                    algParams.init(ECParameters.getAlgParamSpec(paramSpecifier.getParameterIndex()));
                    // The EC key has a one-byte length prefix, so it holds at most 255 bytes.
                    byte arr[] = tlsin.readUInt8Array();
                    bytesRead += 1 + arr.length;
                    publicKey = (WTLSKeyCodec.getInstance(algName)).decode(arr, algParams);
                    break;
                // Any other key type fails here, after the earlier fields have already been
                // overwritten by this call.
                default:
                    throw new IOException(
                            WTLSLogFacility.getString(
                                    "WTLS_PublicKeyNotSupported",
                                    new Object[]{new Integer(pubKeyType)}));
            }
        } catch (NoSuchAlgorithmException nsae) {
            // Logged at level 2, then rethrown as an IOException whose message is the original
            // exception's text.
            StaticLog.write(WTLSLogFacility.getFacility(),
                    2, nsae);
            throw new IOException(nsae.toString());
        } catch (InvalidKeySpecException ikse) {
            StaticLog.write(WTLSLogFacility.getFacility(),
                    2, ikse);
            throw new IOException(ikse.toString());
        } catch (InvalidParameterSpecException ipse) {
            StaticLog.write(WTLSLogFacility.getFacility(),
                    2, ipse);
            throw new IOException(ipse.toString());
        }
        return bytesRead;
    }

    public Calendar getBeginValidityDate() {
        return beginValidity;
    }

    public int getCertificateVersion() {
        return certVersion;
    }

    public Calendar getEndValidityDate() {
        return endValidity;
    }

    public Identifier getIssuer() {
        return issuerName;
    }

    /**
     * Chooses the text by the runtime type of the identifier value: a TextualName gives a new
     * String built from its name, an X509Name gives its display string, raw bytes are decoded with
     * the platform default charset, and anything else uses toString; a null issuer gives "".
     */
    public String getIssuerString() {
        if (issuerName != null) {
            if (issuerName.getIdentifierValue() instanceof TextualName) {
                return new String
                        (((TextualName) issuerName.getIdentifierValue()).getName());
            } else if (issuerName.getIdentifierValue() instanceof X509Name) {
                return ((X509Name) issuerName.getIdentifierValue()).getDisplayString();
            } else if (issuerName.getIdentifierValue() instanceof byte[]) {
                return new String((byte[]) issuerName.getIdentifierValue());
            } else {
                //take the default toString()
                return issuerName.getIdentifierValue().toString();
            }
        } else {
            return "";
        }
    }

    public ParameterSpecifier getParameterSpecifier() {
        return paramSpecifier;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public int getPublicKeyType() {
        return pubKeyType;
    }

    /**
     * Get the algorithm used to sign the certificate
     */
    public int getSignatureAlgorithm() {
        return signAlgorithm;
    }

    public Identifier getSubject() {
        return subjectName;
    }

    /**
     * Same type-based selection as getIssuerString, applied to the subject identifier.
     */
    public String getSubjectString() {
        if (subjectName != null) {
            if (subjectName.getIdentifierValue() instanceof TextualName) {
                return new String
                        (((TextualName) subjectName.getIdentifierValue()).getName());
            } else if (subjectName.getIdentifierValue() instanceof X509Name) {
                return ((X509Name) subjectName.getIdentifierValue()).getDisplayString();
            } else if (subjectName.getIdentifierValue() instanceof byte[]) {
                return new String((byte[]) subjectName.getIdentifierValue());
            } else {
                //take the default toString()
                return subjectName.getIdentifierValue().toString();
            }
        } else {
            return "";
        }
    }

    /**
     * Returns a 20-byte SHA-1 digest. For RSA the hashed input is the exponent bytes followed by
     * the modulus bytes, the same values encode writes but without their length prefixes; other
     * keys hash getEncoded().
     */
    public byte[] getSubjectKeyIdentifier() {
        //octet string contains the 160 bit SHA-1 hash of the subject public key
        PublicKey pk = getPublicKey();
        if (pk != null) {
            try {
                byte[] publicKey = null;
                // The algorithm name is compared case-sensitively, so only the exact string "RSA"
                // takes this branch.
                if (this.publicKey.getAlgorithm().equals("RSA")) {
                    RSAPublicKeySpec rsaKeySpec = (RSAPublicKeySpec) SecurityUtils.getKeyFactory("RSA").getKeySpec(this.publicKey, RSAPublicKeySpec.class);
                    publicKey = ArrayUtils.concatenate(BigIntegerUtils.byteArray(rsaKeySpec.getPublicExponent()), BigIntegerUtils.byteArray(rsaKeySpec.getModulus()));
                } else { // default
                    publicKey = pk.getEncoded();
                }
                MessageDigest sha1 = SecurityUtils.getMessageDigest("SHA1");
                return sha1.digest(publicKey); //should be 160 bit result
            } catch (InvalidKeySpecException ikse) {
                StaticLog.write(WTLSLogFacility.getFacility(), 2, ikse);
            } catch (NoSuchAlgorithmException nse) {
                StaticLog.write(WTLSLogFacility.getFacility(), 2, nse);
            }
        }
        // A null key and a failed digest both return an empty array, so callers cannot tell the
        // two apart.
        return new byte[0]; //nothing to return
    }

    /* (non-Javadoc)
     * @see com.pribenix.utils.Encodable#encode(java.io.OutputStream)
     */
    public long encode(OutputStream out) throws IOException {
        // Writes in the same field order decode reads and counts the bytes the same way.
        long bytesWritten = 0;
        TLSOutputStream tlsos = (out instanceof TLSOutputStream)
                ? (TLSOutputStream) out
                : new TLSOutputStream(out);
        try {
            tlsos.writeUInt8(certVersion);
            bytesWritten++;
            tlsos.writeUInt8(signAlgorithm);
            bytesWritten++;
            // The version and algorithm octets are already written when this check fails, so the
            // stream is left holding a partial structure.
            if (issuerName == null) {
                throw new IOException(WTLSLogFacility.getString("WTLS_IssuerIsNull"));
            }
            bytesWritten += issuerName.encode(tlsos);
            // Integer division drops the sub-second part, so 1500 ms is written as 1 second, and a
            // round trip loses milliseconds.
            tlsos.writeUInt32(beginValidity.getTime().getTime() / 1000L);
            tlsos.writeUInt32(endValidity.getTime().getTime() / 1000L);
            // Two uint32 validity fields take 4 bytes each.
            bytesWritten += 8;
            if (subjectName == null) {
                throw new IOException(WTLSLogFacility.getString("WTLS_SubjectNameIsNull"));
            }
            bytesWritten += subjectName.encode(tlsos);
            tlsos.writeUInt8(pubKeyType);
            bytesWritten++;
            if (paramSpecifier == null) {
                throw new IOException(WTLSLogFacility.getString("WTLS_ParameterSpecifierIsNull"));
            }
            bytesWritten += paramSpecifier.encode(tlsos);
            if (publicKey == null) {
                throw new IOException(WTLSLogFacility.getString("PUBLIC_KEY_IS_NULL"));
            }
            // The key layout is chosen by the key's algorithm name, not by pubKeyType; the RSA
            // branch writes exponent then modulus, the order decode's case 2 reads.
            if (publicKey.getAlgorithm().equals("RSA")) {
                RSAPublicKeySpec e = (RSAPublicKeySpec) SecurityUtils.getKeyFactory("RSA").getKeySpec(publicKey, RSAPublicKeySpec.class) ;

                byte arr1[] = BigIntegerUtils.byteArray(e.getPublicExponent()) ;
                tlsos.writeUInt16Array(arr1) ;
                bytesWritten += 2 + arr1.length ;
                byte arr2[] = BigIntegerUtils.byteArray(e.getModulus()) ;
                tlsos.writeUInt16Array(arr2) ;
                bytesWritten += 2 + arr2.length ;
            } else {
                // Every key whose algorithm is not exactly "RSA" goes through the ECDSA codec,
                // with a one-byte length prefix.
                byte arr[] = WTLSKeyCodec.getInstance("ECDSA").encode(publicKey);
                tlsos.writeUInt8Array(arr);
                bytesWritten += 1 + arr.length;
            }
        } catch (NoSuchAlgorithmException e) {
            StaticLog.write(WTLSLogFacility.getFacility(), 2, e);
            throw new IOException(e.toString());
        } catch (InvalidKeySpecException ikse) {
            StaticLog.write(WTLSLogFacility.getFacility(), 2, ikse);
            throw new IOException(ikse.toString());
        }
        return bytesWritten;
    }

    /**
     * Set the algorithm used to sign the certificate
     *
     * @param alg
     */
    public void setSignatureAlgorithm(int alg) {
        // No range check here, unlike the constructor's 0 to 5 check.
        signAlgorithm = alg;
    }

    /**
     * The level sets the indentation; fields sit two levels deeper and nested structures four
     * levels deeper.
     */
    public String toString(int level) {
        String indent = Indent.indent(level);
        String indent2 = Indent.indent(level + 2);
        Indent.indent(level + 4);
        StringBuffer sb = new StringBuffer();
        // Uses the default locale's short date and time format, so the text differs between
        // locales.
        DateFormat df = DateFormat.getInstance();
        sb.append(indent).append("struct (ToBeSignedCertificate) {")
                .append(nl);
        sb.append(indent2).append("uint8 certificate_version (")
                .append(certVersion).append(")")
                .append(nl);
        sb.append(indent2).append("SignatureAlgorithm signature_algorithm (")
                .append(SignatureAlgorithm.getName(signAlgorithm))
                .append("(")
                .append(signAlgorithm)
                .append("))")
                .append(nl);
        sb.append(indent2).append("Identifier issuer (").append(nl);
        if (issuerName != null) {
            sb.append(issuerName.toString(level + 4));
        }
        sb.append(indent2).append(")").append(nl);
        sb.append(indent2).append("uint32 valid_not_before (")
                .append(df.format(beginValidity.getTime())).append(")")
                .append(nl);
        sb.append(indent2).append("uint32 valid_not_after (")
                .append(df.format(endValidity.getTime())).append(")")
                .append(nl);
        sb.append(indent2).append("Identifier subject (").append(nl);
        if (subjectName != null) {
            sb.append(subjectName.toString(level + 4));
        }
        sb.append(indent2).append(")").append(nl);
        sb.append(indent2).append("PublicKeyType public_key_type (")
                .append(PublicKeyType.getName(pubKeyType))
                .append("(").append(pubKeyType).append(")")
                .append(")")
                .append(nl);
        sb.append(indent2).append(
                "ParameterSpecifier parameter_specifier (").append(nl);
        if (paramSpecifier != null) {
            sb.append(paramSpecifier.toString(level + 4));
        }
        sb.append(indent2).append(")").append(nl);
        sb.append(indent2).append("PublicKey public_key (");
        if (publicKey != null) {
            // public key type 2 is RSA
            if (publicKey.getAlgorithm().equalsIgnoreCase(PublicKeyType.getName(2))) {
                try {
                    RSAPublicKeySpec e = (RSAPublicKeySpec)
                            SecurityUtils.getKeyFactory(PublicKeyType
                                    .getName(2))
                                    .getKeySpec(publicKey, RSAPublicKeySpec.class) ;
                    // The exponent and modulus appear as two separate hex blocks, exponent first.
                    sb.append(ArrayUtils.toHex(level + 4,
                            BigIntegerUtils.byteArray(e.getPublicExponent())));
                    sb.append(ArrayUtils.toHex(level + 4,
                            BigIntegerUtils.byteArray(e.getModulus())))
                            .append(nl);
                } catch (Exception e) {
                    //ignore, just won't output the key
                }
            } else {
                // A failure in this branch puts the exception text in place of the key, whereas a
                // failure in the RSA branch simply leaves the key out.
                try {
                    sb.append(ArrayUtils.toHex(level + 4, WTLSKeyCodec.getInstance("ECDSA").encode(publicKey))).append(nl);
                } catch (Exception e) {
                    sb.append(e.toString());
                }
            }
        }
        // The closing lines are appended even when the key is null or could not be rendered.
        sb.append(indent2).append(")").append(nl);
        sb.append(indent).append("}").append(nl);
        return sb.toString();
    }
}
