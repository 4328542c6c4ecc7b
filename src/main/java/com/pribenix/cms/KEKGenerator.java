package com.pribenix.cms;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

/**
 * This interface allows users to specify custom implementations of the 
 * key-agreement algorithms.
 */
public interface KEKGenerator {
	/**
	 * This method allows the implementer to generate a secret key. The generated key can be used to
	 * encrypt a document encryption key. It makes these
	 * parameters available to this method so that it can generate a KEK.
	 */
	SecretKey generateKEK (KeyAgreeRecipientInfo prmKARI, 
		boolean prmOrig, PrivateKey prmPrivateKey, PublicKey prmPublicKey,
		PublicKey prmOriginatorKey, String prmKWAlgName, String prmKEKAlgName, 
		AlgorithmParameterSpec prmSpec, byte[] prmUkm, int prmKEKKeyLen, String prmProviderName)
			throws NoSuchAlgorithmException, NoSuchProviderException, 
			InvalidKeyException, InvalidAlgorithmParameterException,
			InvalidParameterSpecException, ShortBufferException;
}
