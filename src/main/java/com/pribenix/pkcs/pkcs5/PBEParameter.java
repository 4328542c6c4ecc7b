/*
 * Holds password-based encryption parameters as an ASN.1 sequence of a salt octet string with a
 * size constraint of 8 to 8 and an integer iteration count, at positions 0 and 1. It can be built
 * from raw values or from a JCE PBEParameterSpec. The getters cast the stored members back to Java
 * values.
 */
package com.pribenix.pkcs.pkcs5;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSizeConstraint;

import javax.crypto.spec.PBEParameterSpec;

public class PBEParameter extends AsnSequence
{
	public static final String SALT = "Salt";
	public static final String ITERATION = "Iteration count";
	
	private static final long serialVersionUID = 0L;
	
	private static AsnMember[] info = new AsnMember[]
	{
		new AsnMember(PBEParameter.asnOctetStringClass == null? (PBEParameter.asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")): PBEParameter.asnOctetStringClass, SALT, false, new AsnSizeConstraint(8, 8)),
		new AsnMember(PBEParameter.asnIntegerClass == null? (PBEParameter.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")): PBEParameter.asnIntegerClass, ITERATION, false)
	};

	public PBEParameter() { super(info); }
	
	public PBEParameter(byte[] salt, int count)
	{
		// Calling this() installs the member table before positions 0 and 1 are filled.
		this();
		setValue(0, new AsnOctetString(salt));
		setValue(1, new AsnInteger(count));
	}
	
	public PBEParameter(PBEParameterSpec spec)
	{
		// Delegates to the raw-value constructor with the salt and count taken from the JCE spec.
		this(spec.getSalt(), spec.getIterationCount());
	}
	
	public byte[] getSalt() { return (((AsnOctetString) getValue(0)).getValue()); }
	public int getCount() { return (((AsnInteger) getValue(1)).getInt()); }

	static Class asnOctetStringClass;
	/**
	 * These class fields have no initializers, so the values cached by the info initializer above
	 * are kept.
	 */
	static Class asnIntegerClass;
	
	static Class loadClass(String name)
	{
		try { return Class.forName(name); }
		catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
}
