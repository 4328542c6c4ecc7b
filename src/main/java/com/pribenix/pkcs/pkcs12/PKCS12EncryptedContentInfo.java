/*
 * Extends the PKCS #7 encrypted content structure with password-based encryption details. Slot 0
 * is the content type, slot 1 a ContentEncryptionAlgorithmIdentifier whose parameters are a
 * PBEParams, and slot 2 the encrypted bytes. Constructors fill these slots; the getters parse the
 * algorithm name and unpack the salt, iteration count and key length.
 */
package com.pribenix.pkcs.pkcs12;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkcs.pkcs7.ContentEncryptionAlgorithmIdentifier;
import com.pribenix.pkcs.pkcs7.EncryptedContentInfo;

import java.util.StringTokenizer;

public class PKCS12EncryptedContentInfo extends EncryptedContentInfo {

	/**
	 * The content type is always the "Data" identifier. A null outer_value leaves slot 2 unset.
	 */
	public PKCS12EncryptedContentInfo(ContentEncryptionAlgorithmIdentifier inner_value, byte[] outer_value) {
		super();
		setValue(0, (AsnObjectId)AsnIdentifierMap.getObjectIdentifier("ContentInfos", "Data"));
		setValue(1, inner_value);
		if(outer_value != null) setValue(2, new AsnOctetString(outer_value));
	}

	public ContentEncryptionAlgorithmIdentifier getContentEncryptionAlgorithmIdentifier() {
		return (ContentEncryptionAlgorithmIdentifier)getValue(1);
	}

	/**
	 * The identifier is looked up under cipherAlgorithm + "/" + keyLength, so a cipherAlgorithm of
	 * "PBE/SHA1/DESede" with 192 gives "PBE/SHA1/DESede/192". The salt and count go into a fresh
	 * PBEParams at indexes 0 and 1.
	 */
	public PKCS12EncryptedContentInfo(int keyLength, String cipherAlgorithm, byte[] salt, int iterationCount, byte[] encryptedData) {
		super();
		setValue(0, (AsnObjectId)AsnIdentifierMap.getObjectIdentifier("ContentInfos", "Data"));
		PBEParams pbeParams = new PBEParams();
		pbeParams.setValue(0, new AsnOctetString(salt));
		pbeParams.setValue(1, new AsnInteger(iterationCount));
		setValue(1, new ContentEncryptionAlgorithmIdentifier(
			(AsnObjectId)AsnIdentifierMap.getObjectIdentifier("ContentEncryptionAlgorithms",
				cipherAlgorithm+"/"+keyLength),
			pbeParams));
		if(encryptedData != null) setValue(2, new AsnOctetString(encryptedData));
	}

	public PKCS12EncryptedContentInfo(EncryptedContentInfo info) {
		super();
		setValue(0, info.getValue(0));
		setValue(1, info.getValue(1));
		setValue(2, info.getValue(2));
	}

	/**
	 * Expects a name shaped PBE/digest/cipher/keyLength, so "PBE/SHA1/DESede/192" yields
	 * "DESede/192/PKCS5Padding". A first token other than PBE returns null, and fewer than four
	 * tokens make nextToken throw NoSuchElementException.
	 */
	public String getCipherAlgorithm() {

		ContentEncryptionAlgorithmIdentifier alg = (ContentEncryptionAlgorithmIdentifier)getValue(1);
		String raw_algorithm = alg.getAlgorithm();
		StringTokenizer tok = new StringTokenizer(raw_algorithm, "/");
		String mode = tok.nextToken();  // PBE
		if(!mode.equals("PBE")) return null;

		tok.nextToken();  // Digest Algorithm
		String cipher = tok.nextToken();
		String keyLength = tok.nextToken();
		return cipher+"/"+keyLength+"/PKCS5Padding";

	}

	/**
	 * Returns the second token of a PBE name, for example "SHA1" from "PBE/SHA1/DESede/192".
	 */
	public String getDigestAlgorithm() {
		ContentEncryptionAlgorithmIdentifier alg = (ContentEncryptionAlgorithmIdentifier)getValue(1);
		String raw_algorithm = alg.getAlgorithm();
		StringTokenizer tok = new StringTokenizer(raw_algorithm, "/");
		String mode = tok.nextToken();
		if(!mode.equals("PBE")) return null;
		String digest = tok.nextToken();  // Digest Algorithm
		return digest;
	}

	/**
	 * Throws ClassCastException when the identifier's parameters are not a PBEParams; getSalt and
	 * getIterationCount depend on this.
	 */
	public PBEParams getPbeParams() {
		ContentEncryptionAlgorithmIdentifier alg = (ContentEncryptionAlgorithmIdentifier)getValue(1);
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
		ContentEncryptionAlgorithmIdentifier ealg = (ContentEncryptionAlgorithmIdentifier)getValue(1);
		AsnObjectId oid = (AsnObjectId)ealg.getValue(0);
		String raw_algorithm = AsnIdentifierMap.getName("ContentEncryptionAlgorithms", oid);
		// Takes whatever follows the last slash of the mapped name, so "PBE/SHA1/DESede/192" gives
		// 192. A non-numeric tail raises NumberFormatException.
		String keyLength = raw_algorithm.substring(raw_algorithm.lastIndexOf("/")+1, raw_algorithm.length());
		return Integer.parseInt(keyLength);
	}


}
