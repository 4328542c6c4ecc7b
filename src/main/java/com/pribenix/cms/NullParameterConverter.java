package com.pribenix.cms;

import com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.StaticLog;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * NullParameterConverter
 */
public class NullParameterConverter implements AlgParameterConverter {


    /**
     * Clone an algorithm parameters.
     * This is done by creating new algorithmParameters for the same
     * algorithm and with the same provider as the provided algorithm parameters
     *
     * @param algParams The algorithmParameters to clone
     *
     * @return the cloned algorithm parameters
     */
    static AlgorithmParameters cloneAlgParams(AlgorithmParameters algParams) {

	// Only algorithm name and provider are copied; the new object is uninitialised and must be
	// given a spec before use.
	try {
	    return SecurityUtils.getAlgorithmParameters(
					algParams.getAlgorithm(),
					algParams.getProvider().getName());
	} catch (NoSuchAlgorithmException e) {
	    // Logged at level 2 before escalating, because the same algorithm and provider were just
	    // available.
	    StaticLog.write(CMSLogFacility.getFacility(),
			    2, e);
	    throw new Error(e.toString());
	}
    }


    /**
     * generate the key encryption algorithm identifier
     *
     * @param keyEncrAlgName The name of the keyEncryption algorithm
     * @param keyLength The length of the encrypted key
     * @param algParams The parameter for the key encryption algorithm
     *
     * @return The newly generated key encryption algorithm identifier
     */
    public KeyEncryptionAlgorithmIdentifier genKEAlgId(String keyEncrAlgName,
					    int keyLength,
					    AlgorithmParameters algParams)
    throws InvalidAlgorithmParameterException {

	// keyLength and algParams are ignored: this converter always encodes the identifier with no
	// parameters.
	return new KeyEncryptionAlgorithmIdentifier(keyEncrAlgName,
				   (AlgorithmParameters) null);
    }


    /**
     * get the length of the keyencryption key given the algorithm
     * identifier
     *
     * @param keyEncrAlgId The keyEncryptionAlgorithmIdentifer
     *
     * @return The length of the keyEncryptionKey
     *
     * @exception NullPointerException If the keyEncryptionAlgorithmIdentifier
     * is not set
     *
     * @exception InvalidAlgorithmParameterException If the
     * keyEncryptionAlgorithmIdentifier specifies an invalid algorithm
     */
    public int getKEKeyLen(
			KeyEncryptionAlgorithmIdentifier keyEncrAlgId)
    throws InvalidAlgorithmParameterException {

	// Length depends only on the algorithm OID; a null identifier gives NullPointerException.
	return AlgInfoMap.getKeyLength(keyEncrAlgId.getAlgorithm());
    }


    /**
     * get the algorithmParameters used in the keyEncryptionAlgorithm
     *
     * @param keyEncrAlgId The keyEncryptionAlgorithmIdentifer
     *
     * @return The key encryption algorithms algorithm parameters
     * or null.
     *
     */
    public AlgorithmParameters getKEParams(KeyEncryptionAlgorithmIdentifier
					   keyEncrAlgId) {

	// use null parameters
	return null;
    }


    /**
     * Add an IV to an AlgorithmParameter object
     *
     * @param algParams The AlgorithmParameters object to add the IV to
     * @param ivSpec The initialization vector to add
     *
     * @return the algorithm parameters with the added IV
     *
     * @exception InvalidAlgorithmParameterException If the ivSpec
     * cannot be added to algParams
     */
    public AlgorithmParameters addIV(AlgorithmParameters algParams,
				     IvParameterSpec ivSpec)
    throws InvalidAlgorithmParameterException {

	// clone the algorithm params (to avoid side effects)
	AlgorithmParameters newAlgParams = cloneAlgParams(algParams);

	// initialize the new algParams with the provided ivSpec
	try {
	    // Works on the clone so the caller's parameters are never changed; a spec the algorithm
	    // rejects becomes InvalidAlgorithmParameterException.
	    newAlgParams.init(ivSpec);
	} catch (InvalidParameterSpecException e) {
	    StaticLog.write(CMSLogFacility.getFacility(),
			    2, e);
	    throw new InvalidAlgorithmParameterException(e.toString());
	}
	return newAlgParams;
    }


    /**
    * Unwrap a key
    */
    public SecretKey unwrapKey(String encAlgs, String wrapAlg,
			       AlgorithmParameters algParams,
			       SecretKey kek, byte[] wrapedKey,
			       String provider)
    throws InvalidKeyException,
	   NoSuchAlgorithmException,
	   NoSuchProviderException,
	   NoSuchPaddingException,
	   BadPaddingException,
	   IllegalBlockSizeException,
	   InvalidAlgorithmParameterException {

	// Passes this converter so the shared unwrap logic uses its null-parameter rules.
	return KEKRecipientInfo.complexUnwrapKey(encAlgs, wrapAlg,
						 algParams, kek,
						 wrapedKey, provider,
						 this);
    }


    /**
    * wrap a key
    */
    public byte[] wrapKey(String encAlgs, String wrapAlg,
			  AlgorithmParameters algParams,
			  SecretKey kek, SecretKey key)
    throws InvalidKeyException,
	   NoSuchAlgorithmException,
	   NoSuchProviderException,
	   NoSuchPaddingException,
	   InvalidAlgorithmParameterException,
	   IllegalBlockSizeException {

	// Wrapping uses the same shared routine as unwrapKey, so both directions stay consistent.
	return KEKRecipientInfo.complexWrapKey(encAlgs, wrapAlg, algParams,
					       kek, key);
    }
}
