/*
 * Specializes the PKCS #7 RecipientInfos set so its elements decode as the CMS RecipientInfo
 * choice, by handing the parent a member descriptor built from that class.
 */
package com.pribenix.cms;

import com.pribenix.asn.AsnMember;

/**
 * CMS implementation of the RecipientInfos ASN.1 type.
 */
public class RecipientInfos extends com.pribenix.pkcs.pkcs7.RecipientInfos
{
	/**
	 * loadClass rethrows a missing class as NoClassDefFoundError, which a static initializer can
	 * throw unchecked.
	 */
	private static AsnMember info = new AsnMember (RecipientInfos.recipientInfoClass == null
		? (RecipientInfos.recipientInfoClass = loadClass("com.pribenix.cms.RecipientInfo"))
		: RecipientInfos.recipientInfoClass,
		"Recipient Information", 
		false);
		
	static Class recipientInfoClass;

	/**
	 * No-arg constructor
	 */
	public RecipientInfos()
	{
		super(info);
	}
	
	static Class loadClass (String className)
	{
		try { return Class.forName(className); }
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError (e.getMessage());
		}
	}
}
