/*
 * Models the RFC 3281 V2Form sequence, which identifies an issuer by any mix of a name set, a base
 * certificate ID and an object digest, all three optional. The constructor and the getters use
 * positions 0 to 2 of the static info table.
 */
package com.pribenix.pkix.attributecertificate;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1implicit.GeneralNames;

// <BR><B>RFC 3281 ASN.1 Definition:</B>
// <BR><PRE><CODE>
//  V2Form        ::= SEQUENCE {
//
//          issuerName      GeneralNames  OPTIONAL,
//          baseCertificateID   [0] IssuerSerial  OPTIONAL,
//               -- the issuer and serial number of
//               -- the holder's Public Key Certificate
//          objectDigestInfo    [1] ObjectDigestInfo  OPTIONAL
//  }
// </CODE></PRE></BR>

public class V2Form extends AsnSequence
{
	public static final String ISSUER = "Issuer Name";
	public static final String BASE_CERT_ID = "Base Certificate ID";
	public static final String OBJ_DIG_INFO = "Object Digest Info";
	public static final AsnTag baseCertIDTag =  new AsnTag (0, false);
	public static final AsnTag digestInfoTag =  new AsnTag (1, false);

	/**
	 * Only the last two members carry the context tags [0] and [1]; the first, issuerName, is
	 * untagged, as in the definition.
	 */
	private static AsnMember info[] = 
	{
			new AsnMember ((V2Form.generalNamesClass == null) ? (V2Form.generalNamesClass = classForName("com.pribenix.pkix.pkix1implicit.GeneralNames")) : V2Form.generalNamesClass, ISSUER, true),
			new AsnMember ((V2Form.issuerSerialClass == null) ? (V2Form.issuerSerialClass = classForName("com.pribenix.pkix.attributecertificate.IssuerSerial")) : V2Form.issuerSerialClass, BASE_CERT_ID, baseCertIDTag, true),
			new AsnMember ((V2Form.objectDigestInfoClass == null) ? (V2Form.objectDigestInfoClass = classForName("com.pribenix.pkix.attributecertificate.ObjectDigestInfo")) : V2Form.objectDigestInfoClass, OBJ_DIG_INFO, digestInfoTag, true),
	};

	/**
	 * Left without initializers so that the values cached while info is built survive.
	 */
	static Class generalNamesClass;
	static Class issuerSerialClass;
	static Class objectDigestInfoClass;

	public V2Form ()
	{
		super (info);
	}

	public V2Form (GeneralNames names, IssuerSerial serial, ObjectDigestInfo info)
	{
		// Qualified because the info parameter hides the static table.
		super (V2Form.info);

		// Each null argument leaves its member absent, so new V2Form(null, null, null) gives the
		// same empty sequence as the no-argument constructor.
		if (names != null)
		{
			setValue (0, names);
		}

		if (serial != null)
		{
			setValue (1, serial);
		}

		if (info != null)
		{
			setValue (2, info);
		}
	}

	public GeneralNames getIssuer()
	{
		return (GeneralNames)getValue (0);
	}

	public IssuerSerial getBaseCertID()
	{
		return (IssuerSerial)getValue (1);
	}

	public ObjectDigestInfo getDigestInfo()
	{
		return (ObjectDigestInfo)getValue (2);
	}

	static Class classForName(String className)
	{
		try
		{
			return Class.forName (className);
		}
		catch (ClassNotFoundException e)
		{
			// Turns a missing class into an unchecked Error that can be thrown from the static
			// initializer.
			throw new NoClassDefFoundError (e.getMessage());
		}
	}
}
