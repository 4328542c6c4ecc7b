/*
 * Holds a sequence of RecipientEncryptedKey entries and finds the one addressed to a given
 * recipient. The certificate overload derives an issuer-and-serial pair and a key identifier from
 * the certificate, then defers to a linear search over the stored entries.
 */
package com.pribenix.cms;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber;
import com.pribenix.pkix.CertUtils;
import com.pribenix.pkix.pkix1explicit.Certificate;

/**
 * Implementation of the RecipientEncryptedKeys ASN.1 type.
 */
public class RecipientEncryptedKeys extends AsnSequenceOf
{

	public static final String VALUE = "Recipient Encrypted Key";

	private static AsnMember info = new AsnMember (
		RecipientEncryptedKeys.recipientEncryptedKeyClass == null
			? (RecipientEncryptedKeys.recipientEncryptedKeyClass = loadClass("com.pribenix.cms.RecipientEncryptedKey"))
			: RecipientEncryptedKeys.recipientEncryptedKeyClass,
		VALUE, false);
		
	static Class recipientEncryptedKeyClass;
	
	public RecipientEncryptedKeys()
	{
		super(info);
	}
	
	public RecipientEncryptedKey findRecipKey(Certificate cert)
	{
		// The serial number is read as member 1 of the TBS certificate and cast to AsnInteger.
		return findRecipKey(
				new IssuerAndSerialNumber (
					cert.getIssuerName(),
					((AsnInteger)cert.getTBSCertificate().getValue(1))
						.getBigInteger()),
				CertUtils.getKeyId(cert));
	}
	
	public RecipientEncryptedKey findRecipKey(IssuerAndSerialNumber iAndS, byte[] keyId)
	{
		// Scans in stored order and returns the first entry whose identifier's matches check
		// accepts both values; an empty sequence or no match yields null.
		for (int i = 0; i < members.size(); i++) {
			RecipientEncryptedKey ek = (RecipientEncryptedKey)members.elementAt(i);
			if (ek.getRecipKeyId().matches(iAndS, keyId))
				return ek;
		}
		
		return null;
	}
	
	static Class loadClass (String className)
	{
		try { return Class.forName(className); }
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError (e.getMessage());
		}
	}
}
