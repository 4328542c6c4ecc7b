/*
 * Describes an ASN.1 sequence of two members for the superclass to encode and decode: an object
 * identifier labelled Type, then an arbitrary value labelled Content carried under tag 0. The
 * member classes are loaded by name once and cached in static fields.
 */
package com.pribenix.pkcs.pkcs12;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

public class SecretBag extends AsnSequence
{
	public static final String TABLE = "SecretBags";
	public static final String TYPE = "Type";
	public static final String CONTENT = "Content";

	public static final AsnTag tagContent = new AsnTag(0L, true);
	
	private static AsnMember[] info = new AsnMember[]
	{
		new AsnMember(SecretBag.asnObjectIdClass == null? (SecretBag.asnObjectIdClass = loadClass("com.pribenix.asn.AsnObjectId")): SecretBag.asnObjectIdClass, TYPE, false),
		new AsnMember(SecretBag.asnAnyClass == null? (SecretBag.asnAnyClass = loadClass("com.pribenix.asn.AsnAny")): SecretBag.asnAnyClass, CONTENT, tagContent, false, null, 0)
	};

	public SecretBag() { super(info); }
	/**
	 * Returns the same table name for every index; the argument is ignored.
	 */
	public String getTableName(int i) { return TABLE; }
	
	/**
	 * Declared with no initializer, so the class stored here by the earlier info initializer is
	 * not reset to null afterwards.
	 */
	static Class asnObjectIdClass;
	static Class asnAnyClass;
	
	/**
	 * Wraps a missing class as the unchecked NoClassDefFoundError so that it can be called inside
	 * a static field initializer.
	 */
	static Class loadClass(String name)
	{
		try { return Class.forName(name); }
		catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
}
