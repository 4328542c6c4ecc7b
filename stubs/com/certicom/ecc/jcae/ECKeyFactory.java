// Stand-in for the "ECDSA" and "ECDH" key factories of Certicom's provider (not on Maven Central):
// Bouncy Castle's factories of those names, which here also make a public key from an
// ECRawPublicKeySpec (encoded point and curve) and give a public key back as one (uncompressed
// point).
package com.certicom.ecc.jcae;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.security.spec.ECRawPublicKeySpec;

import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.jce.ECPointUtil;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public abstract class ECKeyFactory extends KeyFactorySpi {

    private static final Provider BC = new BouncyCastleProvider();

    private final KeyFactory bc;

    ECKeyFactory(String algorithm) {
        try {
            bc = KeyFactory.getInstance(algorithm, BC);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    protected PublicKey engineGeneratePublic(KeySpec spec) throws InvalidKeySpecException {
        if (spec instanceof ECRawPublicKeySpec) {
            ECParameterSpec params = ((ECRawPublicKeySpec)spec).getParams();
            try {
                spec = new ECPublicKeySpec(ECPointUtil.decodePoint(params.getCurve(), ((ECRawPublicKeySpec)spec).getPt()), params);
            } catch (RuntimeException e) {
                throw new InvalidKeySpecException(e.toString());
            }
        }
        return bc.generatePublic(spec);
    }

    protected PrivateKey engineGeneratePrivate(KeySpec spec) throws InvalidKeySpecException {
        return bc.generatePrivate(spec);
    }

    protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> type) throws InvalidKeySpecException {
        if (type == ECRawPublicKeySpec.class) {
            if (!(key instanceof ECPublicKey))
                throw new InvalidKeySpecException("not an EC public key: " + key);
            ECParameterSpec params = ((ECPublicKey)key).getParams();
            return type.cast(new ECRawPublicKeySpec(EC5Util.convertPoint(params, ((ECPublicKey)key).getW()).getEncoded(false), params));
        }
        return bc.getKeySpec(key, type);
    }

    protected Key engineTranslateKey(Key key) throws InvalidKeyException {
        return bc.translateKey(key);
    }

    public static final class ECDSA extends ECKeyFactory {
        public ECDSA() {
            super("ECDSA");
        }
    }

    public static final class ECDH extends ECKeyFactory {
        public ECDH() {
            super("ECDH");
        }
    }
}
