/*
 * Holds Diffie-Hellman domain parameters as an ASN.1 sequence of three integers: prime, base and
 * private value length, at positions 0, 1 and 2. The length can be left unset, as the two-argument
 * constructor does. The getters unwrap the stored integers.
 */
package com.pribenix.pkcs.pkcs3;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

import java.math.BigInteger;

public class DHParameter extends AsnSequence
{
	public static final String PRIME = "prime";
	public static final String BASE = "base";
	public static final String LENGTH = "privateValueLength";
	
	private static AsnMember[] info = new AsnMember[]
	{
		new AsnMember(DHParameter.asnIntegerClass == null? (DHParameter.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")): DHParameter.asnIntegerClass, PRIME, false),
		new AsnMember(DHParameter.asnIntegerClass, BASE, false),
		new AsnMember(DHParameter.asnIntegerClass, LENGTH, true)
	};
	
	public DHParameter() { super(info); }
	
	public DHParameter(BigInteger p, BigInteger g)
	{
		super(info);
		setValue(0, new AsnInteger(p));
		setValue(1, new AsnInteger(g));
	}
	
	public DHParameter(BigInteger p, BigInteger g, int l)
	{
		super(info);
		setValue(0, new AsnInteger(p));
		setValue(1, new AsnInteger(g));
		setValue(2, new AsnInteger(l));
	}
	
	public BigInteger getP() { return (((AsnInteger) getValue(0)).getBigInteger()); }
	public BigInteger getG() { return (((AsnInteger) getValue(1)).getBigInteger()); }
	/**
	 * Returns -1 when no length was stored, for example after the two-argument constructor.
	 */
	public int getLength() { return (getValue(2) != null? ((AsnInteger) getValue(2)).getInt(): -1); } 
	
	/**
	 * Has no initializer, so the value assigned while info is being built survives static
	 * initialization.
	 */
	static Class asnIntegerClass;

	static Class loadClass(String name)
	{
		try { return Class.forName(name); }
		catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
}
