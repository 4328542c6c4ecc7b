/*
 * Models a salt as an ASN.1 choice between a specified octet string and an algorithm identifier
 * that names another salt source. Each setter selects its alternative by passing the tag of the
 * value. Each getter returns its own alternative, returns null when nothing is chosen, or throws
 * AsnException when the other alternative is held.
 */
package com.pribenix.pkcs.pkcs5;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;

public class SaltChoice extends AsnChoice
{
	private static final long serialVersionUID = 1L;

	public static final String SPECIFIED = "Specified";
	public static final String OTHER = "Other Salt Choices";
	
	private static AsnMember[] info = new AsnMember[]
	{
		new AsnMember(SaltChoice.asnOctetStringClass == null? (SaltChoice.asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")): SaltChoice.asnOctetStringClass, SPECIFIED, false),
		new AsnMember(SaltChoice.algorithmIdentifierClass == null? (SaltChoice.algorithmIdentifierClass = loadClass("com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier")): SaltChoice.algorithmIdentifierClass, OTHER, false)
	};
	
	public SaltChoice() { super(info); }
	/**
	 * The tag must match the alternative the value belongs to, as in PBKDF2Parameter, which pairs
	 * TagOctetString with an octet string.
	 */
	public SaltChoice(AsnTag tag, AsnObject value) { super(info, tag, value); }
	
	public void setSalt(byte[] salt) { setChoice(AsnTag.TagOctetString, new AsnOctetString(salt)); }
	/**
	 * Uses the identifier's own tag, so the choice resolves to the Other Salt Choices alternative.
	 */
	public void setSalt(AlgorithmIdentifier aid) { setChoice(aid.getTag(), aid); }

	public byte[] getSpecifiedSalt() throws AsnException
	{
		AsnObject value = getChoice();
		// instanceof is false for null, so an unset choice falls through to the null branch
		// instead of the exception.
		if (value instanceof AsnOctetString) return (((AsnOctetString) value).getValue());
		else if (value == null) return (null);
		else throw new AsnException("Salt from other source is being used");
	}
	
	public AlgorithmIdentifier getOtherSourceSalt() throws AsnException
	{
		AsnObject value = getChoice();
		// The same test order as getSpecifiedSalt applies: an unset choice yields null, and only a
		// held octet string reaches the exception.
		if (value instanceof AlgorithmIdentifier) return ((AlgorithmIdentifier) value); 
		else if (value == null) return (null);
		throw new AsnException("Specified salt is being used");
	}
	
	static Class loadClass(String name)
	{
		try { return Class.forName(name); }
		catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
	static Class asnOctetStringClass;
	static Class algorithmIdentifierClass;
}
