package com.pribenix.wtls;

import com.pribenix.security.SecurityUtils;

import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.security.spec.ECRawPublicKeySpec;

/**
 * Encodes and decodes EC public keys to and from their raw point form.
 *
 * @see ECCurve
 */
public class ECKeyCodec extends WTLSKeyCodec {

    /**
     * The name of the key factory algorithm.
     */
    String alg = null;

    /**
     * Cached class objects of the key and parameter specifications.
     */
    static Class ecRawPublicKeySpecClass;
    /**
     * The classes are looked up lazily on first use and then cached. The check and the assignment
     * are not synchronized, so concurrent first calls may both do the lookup.
     */
    static Class ecParameterSpecClass;

    /**
     * Creates a codec to parse public keys used in the WTLS exchange
     * with the key factory of the given algorithm.
     */
    public ECKeyCodec(String aAlg) {
        alg = aAlg;
    }

    /**
     * Encodes a public key into the raw point of its
     * <code>ECRawPublicKeySpec</code>.
     */
    public byte[] encode(PublicKey aPublicKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The factory must support conversion to ECRawPublicKeySpec; otherwise
        // InvalidKeySpecException is thrown.
        ECRawPublicKeySpec keySpec = (ECRawPublicKeySpec)SecurityUtils.getKeyFactory(alg).getKeySpec(aPublicKey, ecRawPublicKeySpecClass == null ? (ecRawPublicKeySpecClass = classForName("javax.security.spec.ECRawPublicKeySpec")) : ecRawPublicKeySpecClass);
        return(keySpec.getPt());
    }

    /**
     * Decodes the raw point in <code>aPublicElement</code> into a public key
     * object using the EC parameters in <code>aParam</code>.
     */
    public PublicKey decode(byte[] aPublicElement, AlgorithmParameters aParam) throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidParameterSpecException {
        // aParam must yield an ECParameterSpec for the curve the point belongs to.
        return(SecurityUtils.getKeyFactory(alg).generatePublic(new ECRawPublicKeySpec(aPublicElement, aParam.getParameterSpec(ecParameterSpecClass == null ? (ecParameterSpecClass = classForName("javax.security.spec.ECParameterSpec")) : ecParameterSpecClass))));
    }

    /**
     * Loads a class by name and reports a missing class as
     * <code>NoClassDefFoundError</code>.
     */
    static Class classForName(String className) {
        try {
            return(Class.forName(className));
        } catch (ClassNotFoundException e) {
            // A missing class becomes an Error rather than a checked exception, so the callers'
            // declared exceptions stay unchanged.
            throw(new NoClassDefFoundError(e.getMessage()));
        }
    }
}
