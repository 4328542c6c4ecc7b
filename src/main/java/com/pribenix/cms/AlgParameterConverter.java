package com.pribenix.cms;

import com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Converts between the parameters of a key wrap algorithm and its algorithm identifier, and
 * wraps and unwraps keys with it.
 * @see AlgInfoMap#getAlgParamConverter
 */
public interface AlgParameterConverter {

    /**
     * Generates the key encryption algorithm identifier.
     * @param keyEncrAlgName the key encryption algorithm.
     * @param keyLength the length of the key encryption key.
     * @param algParams the parameters, or null.
     */
    KeyEncryptionAlgorithmIdentifier genKEAlgId(String keyEncrAlgName, int keyLength,
						AlgorithmParameters algParams)
	throws InvalidAlgorithmParameterException;

    /**
     * @return the length in bits of the key encryption key the identifier asks for.
     */
    int getKEKeyLen(KeyEncryptionAlgorithmIdentifier keyEncrAlgId)
	throws InvalidAlgorithmParameterException;

    /**
     * @return the parameters held in the identifier, or null.
     */
    AlgorithmParameters getKEParams(KeyEncryptionAlgorithmIdentifier keyEncrAlgId);

    /**
     * @return a copy of the parameters with the IV set.
     */
    AlgorithmParameters addIV(AlgorithmParameters algParams, IvParameterSpec ivSpec)
	throws InvalidAlgorithmParameterException;

    /**
     * Unwraps a key.
     * @param alg the key wrap algorithm.
     * @param provider the provider of the cipher, or null.
     * @param algParams the parameters, or null.
     * @param kek the key encryption key.
     * @param wrappedKey the wrapped key.
     * @param keyAlgName the algorithm of the unwrapped key.
     */
    SecretKey unwrapKey(String alg, String provider, AlgorithmParameters algParams,
			SecretKey kek, byte[] wrappedKey, String keyAlgName)
	throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
	       NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException,
	       InvalidAlgorithmParameterException;

    /**
     * Wraps a key.
     * @return the wrapped key.
     */
    byte[] wrapKey(String alg, String provider, AlgorithmParameters algParams,
		   SecretKey kek, SecretKey key)
	throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
	       NoSuchPaddingException, InvalidAlgorithmParameterException,
	       IllegalBlockSizeException;
}
