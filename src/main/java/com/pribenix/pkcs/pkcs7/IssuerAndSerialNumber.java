/*
 * Pairs an issuer Name with a serial number as a two-member sequence, by which EnvelopedData
 * identifies a recipient certificate. The typed constructor and the getters wrap and unwrap the
 * BigInteger through AsnInteger.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1explicit.Name;

import java.math.BigInteger;

public class IssuerAndSerialNumber extends AsnSequence {

    public static final String ISSUER = "Name";
    public static final String SERIAL = "Serial Number";

    /**
     * Index 0 is the issuer and index 1 the serial. EnvelopedData.findRecipInfo reads index 1
     * directly as an AsnInteger, so this order must hold.
     */
    private static AsnMember[] info =
    {
	new AsnMember(IssuerAndSerialNumber.nameClass == null ?
	(IssuerAndSerialNumber.nameClass = loadClass("com.pribenix.pkix.pkix1explicit.Name")) : IssuerAndSerialNumber.nameClass,
		      ISSUER, false),
	new AsnMember(IssuerAndSerialNumber.asnIntegerClass == null ?
		      (IssuerAndSerialNumber.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")) : IssuerAndSerialNumber.asnIntegerClass,
		      SERIAL, false)
    };

    // class for loading
    static Class nameClass;
    static Class asnIntegerClass;

    public IssuerAndSerialNumber()
    {
	super(info);
    }

    /**
     * The serial is stored as an AsnInteger so that getSerialNum can return it as a BigInteger.
     */
    public IssuerAndSerialNumber(Name issuer, BigInteger serial)
    {
	super(info);
	setValue(0, issuer);
	setValue(1, new AsnInteger(serial));
    }

    public Name getIssuer()
    {
	return (Name) getValue(0);
    }

    public BigInteger getSerialNum()
    {
	return ((AsnInteger) getValue(1)).getBigInteger();
    }

    static Class loadClass(String str)
    {
	try {
	    return Class.forName(str);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
