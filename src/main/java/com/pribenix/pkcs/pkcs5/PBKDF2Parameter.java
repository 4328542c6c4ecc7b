/*
 * Holds PBKDF2 key-derivation parameters as an ASN.1 sequence with four positions: a salt choice
 * at 0, an iteration count at 1, an optional key length at 2 and a pseudorandom-function algorithm
 * identifier at 3. Every constructor goes through the no-argument one to install the member table.
 * It then fills the salt and count and records the PRF by looking up its name in the MACAlgorithms
 * identifier map. The copy constructor reads another instance through the getters and rebuilds the
 * same positions.
 */
package com.pribenix.pkcs.pkcs5;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnNull;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;

public class PBKDF2Parameter extends AsnSequence
{
	private static final long serialVersionUID = 0L;

	/** The salt component label **/
	public static final String SALT = "Salt";
	/** The iteration count component label **/
	public static final String ITERATION = "Iteration Count";
	/** The key length component label **/
	public static final String KEYLENGTH = "Key Length";
	/** The Prf component label **/
	public static final String PRF = "Pseudorandom Function";

	/**
	 * The default PRF identifier, HmacSHA1 with a NULL parameter. It is declared before info, so
	 * it already exists when the member table passes it to the PRF member.
	 */
	static private AlgorithmIdentifier hmacSHA1 =new AlgorithmIdentifier
	(
		(AsnObjectId) AsnIdentifierMap.getObjectIdentifier("MACAlgorithms", "HmacSHA1"),
		new AsnNull()
	);
	private static AsnMember[] info = new AsnMember[]
	{
		new AsnMember(PBKDF2Parameter.saltChoiceClass == null? (PBKDF2Parameter.saltChoiceClass = loadClass("com.pribenix.pkcs.pkcs5.SaltChoice")): PBKDF2Parameter.saltChoiceClass, SALT, false),
		new AsnMember(PBKDF2Parameter.asnIntegerClass == null? (PBKDF2Parameter.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")): PBKDF2Parameter.asnIntegerClass, ITERATION, false),
		new AsnMember(PBKDF2Parameter.asnIntegerClass, KEYLENGTH, true),
		new AsnMember(PBKDF2Parameter.algorithmIdentifierClass == null? (PBKDF2Parameter.algorithmIdentifierClass = loadClass("com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier")): PBKDF2Parameter.algorithmIdentifierClass, PRF, hmacSHA1)
	};
	public PBKDF2Parameter() { super(info); }
	
	public PBKDF2Parameter(byte[] salt, int count)
	{
		this();
		setValue(0, new SaltChoice(AsnTag.TagOctetString, new AsnOctetString(salt)));
		setValue(1, new AsnInteger(count));
		// Writes an explicit HmacSHA1 identifier, so position 3 is set even when the caller names
		// no PRF. The constructors that take a prf argument overwrite it afterwards.
		setPrfValue("HmacSHA1");
	}

	public PBKDF2Parameter(byte[] salt, int count, String prf)
	{
		this(salt, count);
		setPrfValue(prf);
	}

	public PBKDF2Parameter(byte[] salt, int count, int keyLength)
	{
		this(salt, count);
		setValue(2, new AsnInteger(keyLength));
		setPrfValue("HmacSHA1");
	}

	public PBKDF2Parameter(byte[] salt, int count, int keyLength, String prf)
	{
		this(salt, count);
		setValue(2, new AsnInteger(keyLength));
		setPrfValue(prf);
	}

	
	public PBKDF2Parameter(PBKDF2Parameter spec)
	{
		this();
		byte[] salt = spec.getSalt();
		int count = spec.getCount();
		// May be null, and in that case position 2 stays unset in the new object.
		Integer keyLength = spec.getKeyLength();
		String prf = spec.getPRF();

		// The salt is stored in a new SaltChoice wrapper, not the source's SaltChoice object.
		setValue(0, new SaltChoice(AsnTag.TagOctetString, new AsnOctetString(salt)));
		setValue(1, new AsnInteger(count));
		if (keyLength != null)
			setValue(2, new AsnInteger(keyLength));
		setPrfValue(prf);
	}
				
	/**
	 * Looks the name up in the MACAlgorithms map and stores it with no parameter object. For
	 * example, PBES2Parameter turns "PBEWithHmacSHA256AndAES" into the PRF part "SHA256" and
	 * passes "HmacSHA256" here.
	 */
	private void setPrfValue(String prf)
	{
		AsnObjectId oid = (AsnObjectId) AsnIdentifierMap.getObjectIdentifier("MACAlgorithms", prf);
		setValue(3, new AlgorithmIdentifier(oid, (AsnObject) null));
	}

	/**
	 * The specified salt; a salt from another source throws ClassCastException.
	 */
	public byte[] getSalt() { return (((AsnOctetString) ((SaltChoice) getValue(0)).getChoice()).getValue()); }
	public int getCount() { return (((AsnInteger) getValue(1)).getInt()); }
	public Integer getKeyLength()
	{
		AsnInteger i = (AsnInteger) getValue(2);
		// Returns null instead of a default when no key length was stored, so callers can tell
		// that the length was omitted.
		return (i == null? null: new Integer(i.getInt()));
	}
	/**
	 * Every constructor except the no-argument one sets position 3, so this cast has a value to
	 * read after any of them.
	 */
	public String getPRF() { return (((AlgorithmIdentifier) getValue(3)).getAlgorithm()); }

	static Class loadClass(String name)
	{
		try { return Class.forName(name); }
		catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
	/**
	 * These fields have no initializers, so the classes cached while info is built are not
	 * cleared.
	 */
	static Class saltChoiceClass;
	static Class asnIntegerClass;
	static Class algorithmIdentifierClass;
}
