package com.pribenix.cms;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnTag;

/**
 * Implementation of the RecipientInfo ASN.1 choice type.
 * <br><br>
 * 
 * The new cms definition of the Recipient Info type is given as follows: <br>
 * <br>
 *  
 * RecipientInfos :: = SET OF RecipientInfo <br>
 * <br>
 * RecipientInfo ::= CHOICE { <br>
 * ktri                  KeyTransRecipientInfo, <br>
 * kari [1]              KeyAgreeRecipientInfo, <br>
 * kekri [2]             KEKRecipientInfo <br>
 * } <br>
 * 
 */
public class RecipientInfo extends AsnChoice
{
	/**
	 * The label for the choice of a key transport algorithm.
	 */
	public static final String KTRI = "Key Transport Recipient Info";
	
	/**
	 * The label for the choice of a key agreement algorithm.
	 */
	public static final String KARI = "Key Agreement Recipient Info";
	
	/**
	 * The label for the choice of a key encryption algorithm.
	 */
	public static final String KEKRI = "Key Encryption Key Recipient Info";
	
	/**
	 * Context tags [1] and [2] from the CHOICE definition; ktri has no tag of its own and is told
	 * apart by its SEQUENCE tag.
	 */
	public static final AsnTag kariTag = new AsnTag(1, false);
	public static final AsnTag kekriTag = new AsnTag(2, false);
	
	/**
	 * The order must follow the CHOICE definition: ktri, kari, kekri.
	 */
	private static AsnMember info [] = {
		new AsnMember (RecipientInfo.keyTransRecipientInfoClass == null
			? (RecipientInfo.keyTransRecipientInfoClass = loadClass("com.pribenix.cms.KeyTransRecipientInfo"))
			: RecipientInfo.keyTransRecipientInfoClass,
			KTRI,
			false),
		new AsnMember (RecipientInfo.keyAgreeRecipientInfoClass == null
			? RecipientInfo.keyAgreeRecipientInfoClass = loadClass("com.pribenix.cms.KeyAgreeRecipientInfo")
			: RecipientInfo.keyAgreeRecipientInfoClass,
			KARI,
			kariTag,
			false),
		new AsnMember (RecipientInfo.kekRecipientInfoClass == null
			? (RecipientInfo.kekRecipientInfoClass = loadClass("com.pribenix.cms.KEKRecipientInfo"))
			: RecipientInfo.kekRecipientInfoClass,
			KEKRI,
			kekriTag,
			false)
	};
		
	static Class keyTransRecipientInfoClass;
	static Class keyAgreeRecipientInfoClass;
	static Class kekRecipientInfoClass;
	
	/**
	 * No-arg constructor
	 */
	public RecipientInfo()
	{
		super(info);
	}
	
	public RecipientInfo(KeyTransRecipientInfo keyTransInfo)
	{
		// ktri is selected by the KeyTransRecipientInfo's own tag, expected to be SEQUENCE so
		// isKeyTransRecipInfo recognises it.
		super (info, keyTransInfo.getTag(), keyTransInfo);
	}
	
	public RecipientInfo(KeyAgreeRecipientInfo keyAgreeInfo)
	{
		super (info, kariTag, keyAgreeInfo);
	}
	
	public RecipientInfo (KEKRecipientInfo kekInfo)
	{
		super (info, kekriTag, kekInfo);
	}
		
	public boolean isKeyTransRecipInfo()
	{
		// Exactly one of the three is* tests holds for a chosen alternative; with none chosen, all
		// may be false.
		return defaultTag.equals(AsnTag.TagSequence);
	}
	
	public boolean isKeyAgreeRecipInfo()
	{
		return defaultTag.equals(kariTag);
	}
	
	public boolean isKEKRecipInfo()
	{
		return defaultTag.equals(kekriTag);
	}
	
	public KeyTransRecipientInfo getKeyTransRecipInfo()
	{
		// Each getter returns null instead of throwing when another alternative is held.
		return isKeyTransRecipInfo()
			? (KeyTransRecipientInfo)getChoice()
			: null;
	}
	
	public KeyAgreeRecipientInfo getKeyAgreeRecipInfo()
	{
		return isKeyAgreeRecipInfo()
			? (KeyAgreeRecipientInfo)getChoice()
			: null;
	}
	
	public KEKRecipientInfo getKEKRecipInfo()
	{
		return isKEKRecipInfo()
			? (KEKRecipientInfo)getChoice()
			: null;
	}
	
	static Class loadClass (String className)
	{
		try { return Class.forName(className); }
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
