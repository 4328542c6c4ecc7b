/*
 * Models the RFC 3281 IssuerSerial sequence: a required set of issuer names, a required serial
 * number and an optional issuer unique ID. It can be filled from raw values or derived from a
 * parsed Certificate. In that case the issuer comes from the certificate's issuer DN or, when that
 * DN is empty, from the Issuer Alternative Name extension. Getters unwrap the ASN.1 wrappers back
 * into a BigInteger and a byte array.
 */
package com.pribenix.pkix.attributecertificate;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.ExtensionFactory;
import com.pribenix.pkix.pkix1implicit.GeneralName;
import com.pribenix.pkix.pkix1implicit.GeneralNames;

import java.math.BigInteger;

// <BR><B>RFC 3281 ASN.1 Definition:</B>
// <BR><PRE><CODE>
// IssuerSerial  ::= SEQUENCE {
//      issuer          GeneralNames,
//      serial          CertificateSerialNumber,
//      issuerUID       UniqueIdentifier OPTIONAL
// }
// </CODE></PRE></BR>

public class IssuerSerial extends AsnSequence
{
	public static final String ISSUER = "Issuer";
	public static final String SERIAL = "Serial";
	public static final String ISSUER_UID = "Issuer UID";

	/**
	 * Issuer and serial are flagged false (required) and the UID is flagged true (optional),
	 * matching the definition.
	 */
	private static AsnMember info[] = 
	{
			new AsnMember ((IssuerSerial.generalNamesClass == null) ? (IssuerSerial.generalNamesClass = classForName("com.pribenix.pkix.pkix1implicit.GeneralNames")) : IssuerSerial.generalNamesClass, ISSUER,false),
			new AsnMember ((IssuerSerial.asnIntegerClass == null) ? (IssuerSerial.asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")) : IssuerSerial.asnIntegerClass, SERIAL, false),
			new AsnMember ((IssuerSerial.asnBitStringClass == null) ? (IssuerSerial.asnBitStringClass = classForName("com.pribenix.asn.AsnBitString")) : IssuerSerial.asnBitStringClass, ISSUER_UID, true),
	};

	static Class generalNamesClass;
	static Class asnIntegerClass;
	static Class asnBitStringClass;

	public IssuerSerial ()
	{
		super (info);
	}

	public IssuerSerial (GeneralNames names, BigInteger serial)
	{
		super (info);
		setValue (0, names);
		setValue (1, new AsnInteger (serial));
	}

	public IssuerSerial (GeneralNames names, BigInteger serial, byte uid[])
	{
		this (names, serial);

		// A null uid leaves the optional third member absent.
		if (uid != null)
		{
			setValue (2, new AsnBitString (uid));
		}
	}

	public IssuerSerial (Certificate certificate)
			throws AsnException
	{
		super (info);
		GeneralNames names;

		// An issuer DN with zero RDNs counts as empty, so the name falls back to the Issuer
		// Alternative Name extension; if that extension is also missing, an AsnException is
		// thrown.
		if (certificate.getIssuerName().getRDNSequence().size() > 0)
		{
			names = new GeneralNames (
					new GeneralName (GeneralName.tagDirectory, certificate.getIssuerName()));
		}
		else
		{
			ExtensionFactory ef = new ExtensionFactory (certificate.getExtensions());
			names = (GeneralNames)ef.getExtension ("Issuer Alternative Name");

			if (names == null)
				throw new AsnException (ACLogFacility.getString("IS_NoIssuerFound", new Object[] { certificate }));
		}
		setValue (0, names);
		// TBSCertificate positions 1 and 7 correspond to serialNumber and issuerUniqueID in the
		// X.509 TBSCertificate layout.
		setValue (1, certificate.getTBSCertificate().getValue(1));
		AsnBitString uid = (AsnBitString)certificate.getTBSCertificate().getValue(7);

		if (uid != null)
		{
			setValue (2, uid);
		}
	}

	public GeneralNames getIssuer()
	{
		return (GeneralNames)getValue (0);
	}

	public BigInteger getSerial()
	{
		return ((AsnInteger)getValue(1)).getBigInteger();
	}

	public byte[] getIssuerUID()
	{
		AsnBitString s = (AsnBitString)getValue (2);
		// Returns null rather than an empty array when no issuer UID was set.
		return (s != null) ? s.getRawValue() : null;
	}

	static Class classForName(String className)
	{
		try
		{
			return Class.forName (className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError (e.getMessage());
		}
	}
}
