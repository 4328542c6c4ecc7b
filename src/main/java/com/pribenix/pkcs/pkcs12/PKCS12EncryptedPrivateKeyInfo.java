/*
 * Adds password-based encryption to the PKCS #8 encrypted private key. Slot 0 holds an
 * EncryptionAlgorithmIdentifier with PBEParams, and slot 1 holds the encrypted key bytes. The
 * getters mirror PKCS12EncryptedContentInfo, reading the cipher, digest, salt, iteration count and
 * key length back from slot 0.
 */
package com.pribenix.pkcs.pkcs12;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.pribenix.pkcs.pkcs8.EncryptionAlgorithmIdentifier;

import java.util.StringTokenizer;

public class PKCS12EncryptedPrivateKeyInfo extends EncryptedPrivateKeyInfo {

	/**
	 * The identifier comes from the "EncryptionAlgorithms" table under cipherAlgorithm + "/" +
	 * keyLength. A null encryptedData leaves slot 1 unset.
	 */
	public PKCS12EncryptedPrivateKeyInfo(int keyLength, String cipherAlgorithm, byte[] salt, int iterationCount, byte[] encryptedData) {
		super();
		PBEParams pbeParams = new PBEParams();
		pbeParams.setValue(0, new AsnOctetString(salt));
		pbeParams.setValue(1, new AsnInteger(iterationCount));
		setValue(0, new EncryptionAlgorithmIdentifier(
			(AsnObjectId)AsnIdentifierMap.getObjectIdentifier("EncryptionAlgorithms",
				cipherAlgorithm+"/"+keyLength),
			pbeParams));
		if(encryptedData != null) setValue(1, new AsnOctetString(encryptedData));
	}

	public PKCS12EncryptedPrivateKeyInfo(EncryptedPrivateKeyInfo info) {
		super();
		setValue(0, info.getValue(0));
		setValue(1, info.getValue(1));
	}

	/**
	 * Uses the given identifier as is, without building PBEParams, so the PBE getters work only if
	 * its parameters are already a PBEParams.
	 */
	public PKCS12EncryptedPrivateKeyInfo(EncryptionAlgorithmIdentifier encAlgId, byte[] data) {
		super();
		setValue(0, encAlgId);
		setValue(1, new AsnOctetString(data));
	}

	/**
	 * Turns PBE/digest/cipher/keyLength into cipher/keyLength/PKCS5Padding. A non-PBE name returns
	 * null, and a name with too few tokens throws NoSuchElementException.
	 */
	public String getCipherAlgorithm() {

		EncryptionAlgorithmIdentifier alg = (EncryptionAlgorithmIdentifier)getValue(0);
		String raw_algorithm = alg.getAlgorithm();
		StringTokenizer tok = new StringTokenizer(raw_algorithm, "/");
		String mode = tok.nextToken();  // PBE
		if(!mode.equals("PBE")) return null;

		tok.nextToken();  // Digest Algorithm
		String cipher = tok.nextToken();
		String keyLength = tok.nextToken();
		return cipher+"/"+keyLength+"/PKCS5Padding";

	}

	public String getDigestAlgorithm() {
		EncryptionAlgorithmIdentifier alg = (EncryptionAlgorithmIdentifier)getValue(0);
		String raw_algorithm = alg.getAlgorithm();
		StringTokenizer tok = new StringTokenizer(raw_algorithm, "/");
		String mode = tok.nextToken();
		if(!mode.equals("PBE")) return null;
		String digest = tok.nextToken();  // Digest Algorithm
		return digest;
	}

	/**
	 * The identifier's index 1 is cast to PBEParams. getSalt reads its index 0 and
	 * getIterationCount its index 1.
	 */
	public PBEParams getPbeParams() {
		EncryptionAlgorithmIdentifier alg = (EncryptionAlgorithmIdentifier)getValue(0);
		return (PBEParams)alg.getValue(1);
	}

	public byte[] getSalt() {
		PBEParams params = getPbeParams();
		return ((AsnOctetString)params.getValue(0)).getValue();
	}

	public int getIterationCount() {
		PBEParams params = getPbeParams();
		return ((AsnInteger)params.getValue(1)).getInt();
	}

	public int getKeyLength() {
		EncryptionAlgorithmIdentifier ealg = (EncryptionAlgorithmIdentifier)getValue(0);
		AsnObjectId oid = (AsnObjectId)ealg.getValue(0);
		String raw_algorithm = AsnIdentifierMap.getName("EncryptionAlgorithms", oid);
		// Takes the digits after the last slash of the mapped name, for example 128 from a name
		// ending "/128".
		String keyLength = raw_algorithm.substring(raw_algorithm.lastIndexOf("/")+1, raw_algorithm.length());
		return Integer.parseInt(keyLength);
	}

}
