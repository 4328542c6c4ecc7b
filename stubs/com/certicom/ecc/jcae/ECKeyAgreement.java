// Stand-in for the "ECDH" and "ECMQV" key agreements of Certicom's provider (not on Maven
// Central), done with Bouncy Castle's ECDHBasicAgreement and ECMQVBasicAgreement. Keys come in
// through init and doPhase: ECDH takes the own private key, then the peer's public key; ECMQV
// takes the own static private key, then the own static public key, the own ephemeral private and
// public keys, the peer's static public key and the peer's ephemeral public key. With a
// SharedInfoParameterSpec the secret is the X9.63 (SHA-1) derivation of the shared value, as long
// as the buffer given to generateSecret(byte[], int); without one it is the shared value itself.
package com.certicom.ecc.jcae;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;
import javax.security.spec.SharedInfoParameterSpec;

import org.bouncycastle.crypto.BasicAgreement;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.agreement.ECMQVBasicAgreement;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.KDF2BytesGenerator;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KDFParameters;
import org.bouncycastle.crypto.params.MQVPrivateParameters;
import org.bouncycastle.crypto.params.MQVPublicParameters;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

public abstract class ECKeyAgreement extends KeyAgreementSpi {

    private final List<Key> keys = new ArrayList<Key>();
    private byte[] sharedInfo;
    private byte[] secret;

    /** Number of keys the agreement takes in all. */
    abstract int keyCount();

    abstract BasicAgreement agreement(List<Key> keys) throws InvalidKeyException;

    abstract CipherParameters peer(List<Key> keys) throws InvalidKeyException;

    protected void engineInit(Key key, SecureRandom random) throws InvalidKeyException {
        try {
            engineInit(key, null, random);
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException(e.toString());
        }
    }

    protected void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (params != null && !(params instanceof SharedInfoParameterSpec))
            throw new InvalidAlgorithmParameterException("SharedInfoParameterSpec expected");
        if (!(key instanceof PrivateKey))
            throw new InvalidKeyException("private key expected");
        sharedInfo = null;
        if (params != null) {
            byte[][] parts = ((SharedInfoParameterSpec)params).getSharedInfo();
            sharedInfo = new byte[0];
            for (int i = 0; parts != null && i < parts.length; i++)
                sharedInfo = Arrays.concatenate(sharedInfo, parts[i]);
        }
        keys.clear();
        keys.add(key);
        secret = null;
    }

    protected Key engineDoPhase(Key key, boolean lastPhase) throws InvalidKeyException {
        if (keys.isEmpty())
            throw new IllegalStateException("not initialised");
        keys.add(key);
        if (lastPhase != (keys.size() == keyCount()))
            throw new InvalidKeyException("this key agreement takes " + (keyCount() - 1) + " phases");
        if (lastPhase) {
            try {
                BasicAgreement a = agreement(keys);
                secret = BigIntegers.asUnsignedByteArray(a.getFieldSize(), a.calculateAgreement(peer(keys)));
            } catch (RuntimeException e) {
                throw new InvalidKeyException(e.toString());
            } finally {
                keys.clear();
            }
        }
        return null;
    }

    protected byte[] engineGenerateSecret() {
        if (secret == null)
            throw new IllegalStateException("key agreement not complete");
        byte[] out = new byte[secret.length];
        derive(out, 0);
        return out;
    }

    protected int engineGenerateSecret(byte[] out, int off) throws ShortBufferException {
        if (secret == null)
            throw new IllegalStateException("key agreement not complete");
        if (sharedInfo == null && out.length - off < secret.length)
            throw new ShortBufferException("the secret takes " + secret.length + " bytes");
        return derive(out, off);
    }

    protected SecretKey engineGenerateSecret(String algorithm) {
        return new SecretKeySpec(engineGenerateSecret(), algorithm);
    }

    private int derive(byte[] out, int off) {
        int len = sharedInfo == null ? secret.length : out.length - off;
        if (sharedInfo == null) {
            System.arraycopy(secret, 0, out, off, len);
        } else {
            KDF2BytesGenerator kdf = new KDF2BytesGenerator(new SHA1Digest());
            kdf.init(new KDFParameters(secret, sharedInfo));
            kdf.generateBytes(out, off, len);
        }
        secret = null;
        return len;
    }

    static ECPrivateKeyParameters priv(Key key) throws InvalidKeyException {
        if (!(key instanceof PrivateKey))
            throw new InvalidKeyException("private key expected");
        return (ECPrivateKeyParameters)ECUtil.generatePrivateKeyParameter((PrivateKey)key);
    }

    static ECPublicKeyParameters pub(Key key) throws InvalidKeyException {
        if (!(key instanceof PublicKey))
            throw new InvalidKeyException("public key expected");
        return (ECPublicKeyParameters)ECUtil.generatePublicKeyParameter((PublicKey)key);
    }

    /** "ECDH": own private key, peer public key. */
    public static final class DH extends ECKeyAgreement {
        int keyCount() {
            return 2;
        }

        BasicAgreement agreement(List<Key> k) throws InvalidKeyException {
            BasicAgreement a = new ECDHBasicAgreement();
            a.init(priv(k.get(0)));
            return a;
        }

        CipherParameters peer(List<Key> k) throws InvalidKeyException {
            return pub(k.get(1));
        }
    }

    /** "ECMQV": own static private, own static public, own ephemeral private and public, peer static and ephemeral public. */
    public static final class MQV extends ECKeyAgreement {
        int keyCount() {
            return 6;
        }

        BasicAgreement agreement(List<Key> k) throws InvalidKeyException {
            BasicAgreement a = new ECMQVBasicAgreement();
            a.init(new MQVPrivateParameters(priv(k.get(0)), priv(k.get(2)), pub(k.get(3))));
            return a;
        }

        CipherParameters peer(List<Key> k) throws InvalidKeyException {
            return new MQVPublicParameters(pub(k.get(4)), pub(k.get(5)));
        }
    }
}
