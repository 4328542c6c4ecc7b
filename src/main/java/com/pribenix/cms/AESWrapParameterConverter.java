/*
 * Fits the AES key wrap algorithms to AlgParameterConverter. Both key operations pass straight to
 * the static helpers of KEKRecipientInfo, and the identifier and parameter methods come from
 * NullParameterConverter. Neither operation keeps any state.
 */
package com.pribenix.cms;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Parameter converter of the AES key wrap algorithms (RFC 3394), which the wrapping cipher
 * does in one step; the identifier has no parameters.
 */
public class AESWrapParameterConverter extends NullParameterConverter {

    public SecretKey unwrapKey(String alg, String provider, AlgorithmParameters algParams,
			       SecretKey kek, byte[] wrappedKey, String keyAlgName)
    throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
	   NoSuchPaddingException, InvalidAlgorithmParameterException {
	// Unlike wrapKey, this hands this converter on to the helper, together with the name of the
	// algorithm the unwrapped key is for.
	return KEKRecipientInfo.simpleUnwrapKey(alg, provider, algParams, kek, wrappedKey,
						keyAlgName, this);
    }

    public byte[] wrapKey(String alg, String provider, AlgorithmParameters algParams,
			  SecretKey kek, SecretKey key)
    throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
	   NoSuchPaddingException, InvalidAlgorithmParameterException,
	   IllegalBlockSizeException {
	// The arguments go through unchanged, and the helper's wrapped key bytes are the result.
	return KEKRecipientInfo.simpleWrapKey(alg, provider, algParams, kek, key);
    }
}
