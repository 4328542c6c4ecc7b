/*
 * Models a two-member ASN.1 sequence that pairs a key-agreement recipient identifier with an octet
 * string holding that recipient's encrypted key. The static member table fixes the order, so the
 * constructors and getters reach the identifier at index 0 and the key at index 1.
 */
package com.pribenix.cms;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;

/**
 * Implementation of RecipientEncryptedKey
 */
public class RecipientEncryptedKey extends AsnSequence
{
	/**
	 * Name of the recipient key identifier member.
	 */
	public static final String RECIP_KEY_ID = "Recipient Key Identifier";
	
	/**
	 * Name of the encrypted key member.
	 */
	public static final String ENC_KEY = "Encrypted Key";

	/**
	 * Member order here defines the indexes used by setValue and getValue below; reordering it
	 * would break both constructors and both getters.
	 */
	private static AsnMember info[] = {
		new AsnMember (RecipientEncryptedKey.keyAgreeRecipientIdentifierClass == null
			? (RecipientEncryptedKey.keyAgreeRecipientIdentifierClass = loadClass("com.pribenix.cms.KeyAgreeRecipientIdentifier"))
			: RecipientEncryptedKey.keyAgreeRecipientIdentifierClass,
			RECIP_KEY_ID, 
			false),
		new AsnMember (RecipientEncryptedKey.asnOctetStringClass == null
			? (RecipientEncryptedKey.asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString"))
			: RecipientEncryptedKey.asnOctetStringClass,
			ENC_KEY, false)
	};
		
	/**
	 * Declared without initializers, so the values stored while info is built above are not reset
	 * here.
	 */
	static Class keyAgreeRecipientIdentifierClass;
	static Class asnOctetStringClass;
	
	public RecipientEncryptedKey()
	{
		super(info);
	}
	
	public RecipientEncryptedKey(KeyAgreeRecipientIdentifier kari, byte[] key)
	{
		super(info);
		setValue(0, kari);
		setValue(1, new AsnOctetString(key));
	}
	
	public KeyAgreeRecipientIdentifier getRecipKeyId()
	{
		return (KeyAgreeRecipientIdentifier)getValue(0);
	}
	
	public byte[] getEncryptedKey()
	{
		return ((AsnOctetString)getValue(1)).getValue();
	}
	
	static Class loadClass (String className)
	{
		try { return Class.forName(className); }
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError (e.getMessage());
		}
	}
}
