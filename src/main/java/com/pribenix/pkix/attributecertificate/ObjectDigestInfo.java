/*
 * Models the RFC 3281 ObjectDigestInfo sequence and can compute its digest itself. Callers either
 * supply a finished digest, with an enumerated type or an other-type object identifier, or pass a
 * PublicKey or Certificate for the private digest helper to hash. The helper stores the type, the
 * algorithm identifier and the hash. The digested object type is a private AsnEnumerated subclass,
 * and the nested factory creates its instances for the first member.
 */
package com.pribenix.pkix.attributecertificate;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnEnumerated;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectFactory;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.security.SecurityUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

// <BR><B>RFC 3281 ASN.1 Definition:</B>
// <BR><PRE><CODE>
//  ObjectDigestInfo ::= SEQUENCE {
//       digestedObjectType  ENUMERATED {
// 	  publicKey            (0),
// 	  publicKeyCert        (1),
// 	  otherObjectTypes     (2) },
//                              --  otherObjectTypes MUST NOT
//                              --  be used in this profile
//       otherObjectTypeID   OBJECT IDENTIFIER OPTIONAL,
//       digestAlgorithm     DigestAlgorithmIdentifier,
//       objectDigest        BIT STRING
// }
// </CODE></PRE></BR>

public class ObjectDigestInfo extends AsnSequence
{
	public static final String TYPE = "Digested Object Type";
	public static final String OTHER_TYPE_ID = "Other Object Type ID";
	public static final String DIGEST_ALG = "Digest Algorithm";
	public static final String DIGEST = "Object Digest";

	/**
	 * Positions 0 to 3 follow the definition, and only the other-type identifier at position 1 is
	 * optional.
	 */
	private static AsnMember info[] = 
	{
			new AsnMember ((ObjectDigestInfo.digestObjectTypeClass == null) ? (ObjectDigestInfo.digestObjectTypeClass = classForName("com.pribenix.pkix.attributecertificate.ObjectDigestInfo$DigestObjectType")) : ObjectDigestInfo.digestObjectTypeClass, TYPE, false, new DigestObjectTypeFactory()),
			new AsnMember ((ObjectDigestInfo.asnObjectIdClass == null) ? (ObjectDigestInfo.asnObjectIdClass = classForName("com.pribenix.asn.AsnObjectId")) : ObjectDigestInfo.asnObjectIdClass, OTHER_TYPE_ID, true),
			new AsnMember ((ObjectDigestInfo.digestAlgorithmIdentifierClass == null) ? (ObjectDigestInfo.digestAlgorithmIdentifierClass = classForName("com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifier")) : ObjectDigestInfo.digestAlgorithmIdentifierClass, DIGEST_ALG, false),
			new AsnMember ((ObjectDigestInfo.asnBitStringClass == null) ? (ObjectDigestInfo.asnBitStringClass = classForName("com.pribenix.asn.AsnBitString")) : ObjectDigestInfo.asnBitStringClass, DIGEST, false),
	};

	static Class digestObjectTypeClass;
	static Class asnObjectIdClass;
	static Class digestAlgorithmIdentifierClass;
	static Class asnBitStringClass;

	public ObjectDigestInfo ()
	{
		super (info);
	}

	/**
	 * Leaves the optional other-type identifier at position 1 absent.
	 */
	public ObjectDigestInfo (int type, DigestAlgorithmIdentifier alg, byte digest[])
	{
		super (info);
		setValue (0, new DigestObjectType (type));
		setValue (2, alg);
		setValue (3, new AsnBitString (digest));
	}

	public ObjectDigestInfo (AsnObjectId id, DigestAlgorithmIdentifier alg, byte digest[])
	{
		super (info);
		// Type 2 is the otherObjectTypes value, the only case in which the identifier at position
		// 1 is set.
		setValue (0, new DigestObjectType (2));
		setValue (1, id);
		setValue (2, alg);
		setValue (3, new AsnBitString (digest));
	}

	public ObjectDigestInfo (PublicKey key, String digestAlg)
			throws NoSuchAlgorithmException, InvalidKeySpecException
	{
		super (info);
		// Type 0 marks a public key; the digest covers the key's X.509 encoding from
		// SecurityUtils.getX509Encoded.
		digest (digestAlg, 0, SecurityUtils.getX509Encoded (key));
	}

	public ObjectDigestInfo (Certificate cert, String digestAlg)
			throws NoSuchAlgorithmException, AsnException
	{
		super (info);
		// Type 1 marks a public key certificate; the bytes hashed are whatever cert.encode(2)
		// returns.
		digest (digestAlg, 1, cert.encode(2));
	}

	private void digest (String digestAlg, int objectType, byte objectValue[])
			throws NoSuchAlgorithmException
	{
		// The MessageDigest is obtained before any member is set, so an unknown algorithm throws
		// NoSuchAlgorithmException without leaving a partly filled sequence.
		MessageDigest md = SecurityUtils.getMessageDigest (digestAlg);
		setValue (0, new DigestObjectType (objectType));
		setValue (2, new DigestAlgorithmIdentifier (digestAlg, null));
		setValue (3, new AsnBitString (md.digest (objectValue)));
	}

	public int getType()
	{
		return ((DigestObjectType)getValue(0)).getValue();
	}

	public String getTypeString()
	{
		// Returns the identifier string paired with the stored value; for example, value 1 maps to
		// the second entry, the ODI_PubKeyCert text.
		return ((DigestObjectType)getValue(0)).getValueIdentifier();
	}

	public AsnObjectId getOtherType()
	{
		return (AsnObjectId)getValue (1);
	}

	public DigestAlgorithmIdentifier getDigestAlg()
	{
		return (DigestAlgorithmIdentifier)getValue (2);
	}

	public byte[] getDigest()
	{
		return ((AsnBitString)getValue (3)).getRawValue();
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


	private static class DigestObjectType extends AsnEnumerated
	{
		/**
		 * Identifier texts come from ACLogFacility resources and pair with values index by index,
		 * so both arrays must keep the same length and order.
		 */
		private static String identifiers[] =
		{
			ACLogFacility.getString("ODI_PubKey"),
			ACLogFacility.getString("ODI_PubKeyCert"),
			ACLogFacility.getString("ODI_OtherTypes"), };

		private static int values[] =
		{
			0,1,2
		};

		/**
		 * Called by DigestObjectTypeFactory.createObject, passing only the identifier and value
		 * tables.
		 */
		DigestObjectType()
		{
			super (identifiers, values);
		}

		DigestObjectType (int value)
		{
			super (identifiers, values, value);
		}
	}


	/**
	 * Handed to the first AsnMember in the table so the sequence can obtain DigestObjectType
	 * instances, whose class is private to this file.
	 */
	private static class DigestObjectTypeFactory implements AsnObjectFactory
	{
		public AsnObject createObject()
		{
			return new DigestObjectType();
		}
	}
}
