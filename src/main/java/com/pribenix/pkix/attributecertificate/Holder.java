/*
 * Models the RFC 3281 Holder as an ASN.1 sequence of three optional, context-tagged members, laid
 * out by the shared static info table that every instance passes to AsnSequence. Constructors fill
 * only the members whose arguments are non-null, and getters read them back by position, so
 * indices 0, 1 and 2 must stay in step with the table order. toFriendlyString builds a display
 * label from whichever member is present, preferring the entity name.
 */
package com.pribenix.pkix.attributecertificate;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1implicit.GeneralNames;
import com.pribenix.utils.ArrayUtils;

// <BR><B>RFC 3281 ASN.1 Definition:</B>
// <BR><PRE><CODE>
// Holder        ::= SEQUENCE {
//      baseCertificateID   [0] IssuerSerial OPTIONAL,
//           -- the issuer and serial number of
//           -- the holder's Public Key Certificate
//      entityName          [1] GeneralNames OPTIONAL,
//           -- the name of the claimant or role
//      objectDigestInfo    [2] ObjectDigestInfo OPTIONAL
//           -- used to directly authenticate the
//           -- the holder, for example, to support
//           -- anonymous entities
// }
// </CODE></PRE></BR>

public class Holder extends AsnSequence
{
	public static final String BASE = "Base Certificate ID";
	public static final String NAME = "Entity Name";
	public static final String DIGEST_INFO = "Object Digest Info";
	/**
	 * Tag numbers 0, 1 and 2 mirror the [0], [1] and [2] context tags of the definition above.
	 */
	public static final AsnTag baseCertIDTag =  new AsnTag (0, false);
	public static final AsnTag entityNameTag =  new AsnTag (1, false);
	public static final AsnTag digestInfoTag =  new AsnTag (2, false);

	/**
	 * Entry order fixes the indices used by setValue and getValue, and the final true on each
	 * entry marks the member OPTIONAL.
	 */
	private static AsnMember info[] = 
	{
			new AsnMember ((Holder.issuerSerialClass == null) ? (Holder.issuerSerialClass = classForName("com.pribenix.pkix.attributecertificate.IssuerSerial")) : Holder.issuerSerialClass, BASE, baseCertIDTag, true),
			new AsnMember ((Holder.generalNamesClass == null) ? (Holder.generalNamesClass = classForName("com.pribenix.pkix.pkix1implicit.GeneralNames")) : Holder.generalNamesClass, NAME, entityNameTag, true),
			new AsnMember ((Holder.objectDigestInfoClass == null) ? (Holder.objectDigestInfoClass = classForName("com.pribenix.pkix.attributecertificate.ObjectDigestInfo")) : Holder.objectDigestInfoClass, DIGEST_INFO, digestInfoTag, true),
	};

	/**
	 * These fields have no initializers, so the Class values stored while info is built are not
	 * reset when these declarations are reached.
	 */
	static Class issuerSerialClass;
	static Class generalNamesClass;
	static Class objectDigestInfoClass;

	public Holder ()
	{
		super (info);
	}

	public Holder (IssuerSerial serial)
	{
		this (serial, null, null);
	}

	public Holder (GeneralNames names)
	{
		this (null, names, null);
	}

	public Holder (ObjectDigestInfo info)
	{
		this (null, null, info);
	}

	public Holder (IssuerSerial serial, GeneralNames names, ObjectDigestInfo info)
	{
		// The parameter named info shadows the static table, so the table has to be named as
		// Holder.info.
		super (Holder.info);

		if (serial != null)
		{
			setValue (0, serial);
		}

		if (names != null)
		{
			setValue (1, names);
		}

		if (info != null)
		{
			setValue (2, info);
		}
	}

	public IssuerSerial getBaseCertID()
	{
		return (IssuerSerial)getValue (0);
	}

	public GeneralNames getEntityName()
	{
		return (GeneralNames)getValue (1);
	}

	public ObjectDigestInfo getDigestInfo()
	{
		return (ObjectDigestInfo)getValue (2);
	}

	public String toFriendlyString()
	{
		if (getEntityName() != null)
			return getEntityName().getName(0).toString();
		else if (getBaseCertID() != null)
		{
			IssuerSerial serial = getBaseCertID();
			// BigInteger.toByteArray keeps a sign byte, so a serial of 255 passes the two bytes
			// 0x00 and 0xFF to the hex output.
			return (serial.getIssuer().getName(0).toString() + " / " + ArrayUtils.toHex (serial.getSerial().toByteArray(), ':'));
		}
		else
			return getDigestInfo().getTypeString();

	}

	static Class classForName(String className)
	{
		try
		{
			return Class.forName (className);
		}
		catch (ClassNotFoundException e)
		{
			// Rethrown as an unchecked Error so that the call can sit inside a static field
			// initializer.
			throw new NoClassDefFoundError (e.getMessage());
		}
	}
}
