// Stand-in for the PBES2 engines of Certicom's JCA provider (not on Maven Central), offered as
// Cipher "PBES2" and AlgorithmParameters "PBES2". Written from the callers (pkcs12.PKCS12): the
// key derivation is the JDK's PBKDF2, the cipher Bouncy Castle's.
package com.certicom.ecc.jcae;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.AlgorithmParametersSpi;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;

/**
 * Cipher "PBES2" (PKCS #5 v2.0). The key holds the password as PKCS #12 encodes it (UCS-2 with a
 * trailing zero); PBKDF2 takes it as UTF-8, as PKCS #5 and OpenSSL do. The parameters are a
 * {@link Spec} or AlgorithmParameters "PBES2"; the scheme may be AES-n-CBC or DES-EDE3-CBC.
 */
public class PBES2Cipher extends CipherSpi {
    private static final Provider BC = new org.bouncycastle.jce.provider.BouncyCastleProvider();
    private Cipher c;
    private byte[] der;

    /** The DER encoding of PBES2-params as a parameter spec. */
    public static class Spec implements AlgorithmParameterSpec {
        final byte[] der;
        public Spec(byte[] der) { this.der = der.clone(); }
    }

    /** AlgorithmParameters "PBES2": keeps the encoding; any spec class, null too, gets a {@link Spec}. */
    public static class Parameters extends AlgorithmParametersSpi {
        private byte[] der;
        protected void engineInit(AlgorithmParameterSpec spec) throws InvalidParameterSpecException {
            if (!(spec instanceof Spec)) throw new InvalidParameterSpecException("PBES2 spec expected");
            der = ((Spec)spec).der;
        }
        protected void engineInit(byte[] params) { der = params.clone(); }
        protected void engineInit(byte[] params, String format) { engineInit(params); }
        @SuppressWarnings("unchecked")
        protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> c) { return (T)new Spec(der); }
        protected byte[] engineGetEncoded() { return der.clone(); }
        protected byte[] engineGetEncoded(String format) { return engineGetEncoded(); }
        protected String engineToString() { return "PBES2"; }
    }

    protected void engineSetMode(String mode) throws NoSuchAlgorithmException { throw new NoSuchAlgorithmException(mode); }
    protected void engineSetPadding(String pad) throws NoSuchPaddingException { throw new NoSuchPaddingException(pad); }
    protected int engineGetBlockSize() { return c == null ? 0 : c.getBlockSize(); }
    protected int engineGetOutputSize(int n) { return c.getOutputSize(n); }
    protected byte[] engineGetIV() { return c == null ? null : c.getIV(); }
    /** AlgorithmParameters "PBES2" holding the parameters given at init; null before init. */
    protected AlgorithmParameters engineGetParameters() {
        if (der == null) return null;
        try {
            AlgorithmParameters p = new AlgorithmParameters(new Parameters(), null, "PBES2") {};
            p.init(der);
            return p;
        } catch (IOException e) { throw new IllegalStateException(e); }
    }

    protected void engineInit(int op, Key key, SecureRandom r) throws InvalidKeyException {
        throw new InvalidKeyException("PBES2 parameters required");
    }

    protected void engineInit(int op, Key key, AlgorithmParameters p, SecureRandom r) throws InvalidAlgorithmParameterException {
        try { init(op, key, p.getEncoded()); }
        catch (IOException e) { throw new InvalidAlgorithmParameterException(e.toString()); }
    }

    protected void engineInit(int op, Key key, AlgorithmParameterSpec s, SecureRandom r) throws InvalidAlgorithmParameterException {
        if (!(s instanceof Spec)) throw new InvalidAlgorithmParameterException("PBES2 spec expected");
        init(op, key, ((Spec)s).der);
    }

    private void init(int op, Key key, byte[] der) throws InvalidAlgorithmParameterException {
        try {
            PBES2Parameters p = PBES2Parameters.getInstance(der);
            PBKDF2Params kdf = PBKDF2Params.getInstance(p.getKeyDerivationFunc().getParameters());
            String scheme = p.getEncryptionScheme().getAlgorithm().getId(), prf = kdf.getPrf().getAlgorithm().getId();
            // key length: given, else by scheme: id-aes128/192/256-CBC end in .2/.22/.42, DES-EDE3 24
            int arc = Integer.parseInt(scheme.substring(scheme.lastIndexOf('.') + 1));
            int len = kdf.getKeyLength() != null ? kdf.getKeyLength().intValue()
                : scheme.startsWith("2.16.840.1.101.3.4.1.") ? 16 + arc / 20 * 8 : 24;
            // hmacWithSHA1/224/256/384/512 are 1.2.840.113549.2.7 to .11
            String hash = new String[] {"1", "224", "256", "384", "512"}[Integer.parseInt(prf.substring(prf.lastIndexOf('.') + 1)) - 7];
            char[] pw = new String(key.getEncoded(), StandardCharsets.UTF_16BE).replace("\0", "").toCharArray();
            byte[] k = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA" + hash).generateSecret(
                new PBEKeySpec(pw, kdf.getSalt(), kdf.getIterationCount().intValue(), len * 8)).getEncoded();
            c = Cipher.getInstance(scheme, BC);
            c.init(op, new SecretKeySpec(k, "PBES2"),
                new IvParameterSpec(ASN1OctetString.getInstance(p.getEncryptionScheme().getParameters()).getOctets()));
            this.der = der;
        } catch (GeneralSecurityException e) {
            throw new InvalidAlgorithmParameterException(e.toString());
        } catch (RuntimeException e) {
            throw new InvalidAlgorithmParameterException("Unsupported PBES2 parameters: " + e);
        }
    }

    protected byte[] engineUpdate(byte[] in, int off, int len) { return c.update(in, off, len); }

    protected int engineUpdate(byte[] in, int off, int len, byte[] out, int outOff) throws ShortBufferException {
        return c.update(in, off, len, out, outOff);
    }

    protected byte[] engineDoFinal(byte[] in, int off, int len) throws IllegalBlockSizeException, BadPaddingException {
        return c.doFinal(in, off, len);
    }

    protected int engineDoFinal(byte[] in, int off, int len, byte[] out, int outOff)
        throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        return c.doFinal(in, off, len, out, outOff);
    }
}
