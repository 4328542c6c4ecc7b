/*
 * Identifies a certificate by an issuer GeneralName in slot 0 and a serial INTEGER in slot 1.
 * There are three ways to build one: empty, from a name plus raw serial bytes, or from a
 * Certificate. The Certificate route takes both parts from its TBSCertificate. getSerialNumber
 * returns the serial as a BigInteger.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1implicit.GeneralName;

import java.math.BigInteger;

/**
   CertId ::= SEQUENCE {
         issuer           GeneralName,
         serialNumber     INTEGER }
**/

public class CertId extends AsnSequence {
    public static final String ISSUER = "issuer";
    public static final String SERIAL = "serial";
    
    private static AsnMember[] info = {
	new AsnMember(CertId.generalNameClass == null ? 
		      (generalNameClass = classForName("com.pribenix.pkix.pkix1implicit.GeneralName")) : CertId.generalNameClass, ISSUER, false),
	new AsnMember(CertId.asnIntegerClass == null ? 
		      (asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")) : CertId.asnIntegerClass, SERIAL, false)
    };

    static Class generalNameClass;
    static Class asnIntegerClass;

    public CertId() {
	super(info);
    }

    public CertId(GeneralName name, byte[] serial) {
	super(info);
	setValue(0, name);
	// The raw serial bytes are wrapped in an AsnInteger, which getSerialNumber later reads back as
	// a BigInteger.
	setValue(1, new AsnInteger(serial));
    }

    /**
     * Uses TBSCertificate member 3, wrapped as a directory GeneralName, for the issuer, and member
     * 1 for the serial.
     */
    public CertId(Certificate cert) {
	super(info);
	// create the name
	setValue(0, new GeneralName(GeneralName.tagDirectory,  cert.getTBSCertificate().getValue(3)));
	// Stores the member object directly, not a new AsnInteger, so getSerialNumber's cast works
	// only if that member is an AsnInteger.
	setValue(1, cert.getTBSCertificate().getValue(1));
    }

    public GeneralName
    getIssuer()
    {
	return (GeneralName)getValue(0);
    }

    public BigInteger
    getSerialNumber() 
    {
	return ((AsnInteger)getValue(1)).getBigInteger();
    }

    static Class
    classForName(String name)
    {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException x) {
	    throw new NoClassDefFoundError(x.getMessage());
	}
    }


}
