// Stand-in for the "<digest>with<RSA|ECDSA|DSA>NoHash" signatures of Certicom's provider (not on
// Maven Central). They sign and verify a digest computed elsewhere: ECDSA and DSA take it as it
// is, RSA wraps it in a PKCS #1 DigestInfo first. The raw work is Bouncy Castle's "NONEwith..."
// signatures.
package com.certicom.ecc.jcae;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class NoHashSignature extends SignatureSpi {

    private static final Provider BC = new BouncyCastleProvider();

    /** OID of the digest for the RSA DigestInfo, null for (EC)DSA. */
    private final String digestOid;
    private final Signature raw;
    private final ByteArrayOutputStream digest = new ByteArrayOutputStream();

    protected NoHashSignature(String encryption, String digestOid) {
        this.digestOid = digestOid;
        try {
            raw = Signature.getInstance("NONEwith" + encryption, BC);
        } catch (GeneralSecurityException e) {
            throw new ProviderException(e);
        }
    }

    protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
        raw.initVerify(key);
        digest.reset();
    }

    protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
        raw.initSign(key);
        digest.reset();
    }

    protected void engineUpdate(byte b) {
        digest.write(b);
    }

    protected void engineUpdate(byte[] b, int off, int len) {
        digest.write(b, off, len);
    }

    protected byte[] engineSign() throws SignatureException {
        raw.update(input());
        return raw.sign();
    }

    protected boolean engineVerify(byte[] sig) throws SignatureException {
        raw.update(input());
        return raw.verify(sig);
    }

    private byte[] input() throws SignatureException {
        byte[] d = digest.toByteArray();
        digest.reset();
        if (digestOid == null)
            return d;
        try {
            return new DigestInfo(new AlgorithmIdentifier(new ASN1ObjectIdentifier(digestOid), DERNull.INSTANCE), d)
                .getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new SignatureException(e.toString());
        }
    }

    protected void engineSetParameter(String param, Object value) {
        throw new InvalidParameterException(param);
    }

    protected Object engineGetParameter(String param) {
        throw new InvalidParameterException(param);
    }

    public static final class SHA1withRSA extends NoHashSignature {
        public SHA1withRSA() { super("RSA", "1.3.14.3.2.26"); }
    }

    public static final class SHA224withRSA extends NoHashSignature {
        public SHA224withRSA() { super("RSA", "2.16.840.1.101.3.4.2.4"); }
    }

    public static final class SHA256withRSA extends NoHashSignature {
        public SHA256withRSA() { super("RSA", "2.16.840.1.101.3.4.2.1"); }
    }

    public static final class SHA384withRSA extends NoHashSignature {
        public SHA384withRSA() { super("RSA", "2.16.840.1.101.3.4.2.2"); }
    }

    public static final class SHA512withRSA extends NoHashSignature {
        public SHA512withRSA() { super("RSA", "2.16.840.1.101.3.4.2.3"); }
    }

    /** Any "<digest>withECDSANoHash". */
    public static final class ECDSA extends NoHashSignature {
        public ECDSA() { super("ECDSA", null); }
    }

    /** Any "<digest>withDSANoHash". */
    public static final class DSA extends NoHashSignature {
        public DSA() { super("DSA", null); }
    }
}
