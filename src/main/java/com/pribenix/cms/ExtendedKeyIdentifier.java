package com.pribenix.cms;

import com.pribenix.asn.AsnGeneralizedTime;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;

import java.util.Calendar;

/**
 * This abstract class defines the ExtendedKeyIdentifier sequence.
 *
 * <PRE>
 * ExtendedKeyIdentifier ::= SEQUENCE {
 * 		keyIdentifier OCTET STRING,
 * 		date GeneralizedTime OPTIONAL,
 * 		other OtherKeyAttribute OPTIONAL
 * }
 * </PRE>
 */
abstract class ExtendedKeyIdentifier extends AsnSequence {

	/**
	 * Name for the key identifier field.
	 */
	public static final String KEY_ID = "Key Identifier";
	/**
	 * Name for the date field.
	 */
	public static final String DATE = "Date";
	/**
	 * The name for the other key field.
	 */
	public static final String OTHER = "Other";

	/**
	 * Member order fixes the field indexes used by setValue and getValue: 0 is the key identifier,
	 * 1 the date and 2 the other attribute. Date and other are marked optional. Each class
	 * reference is loaded by name once and cached in a static field.
	 */
	private static AsnMember[] info = {
		/* keyIdentifier */
		new AsnMember(ExtendedKeyIdentifier.asnOctetStringClass == null?
			asnOctetStringClass =
				loadClass("com.pribenix.asn.AsnOctetString") :
			ExtendedKeyIdentifier.asnOctetStringClass
		, KEY_ID, false),
		/* date	*/
		new AsnMember(ExtendedKeyIdentifier.asnGeneralizedTimeClass == null?
			asnGeneralizedTimeClass =
				loadClass("com.pribenix.asn.AsnGeneralizedTime") :
			ExtendedKeyIdentifier.asnGeneralizedTimeClass
		, DATE, true),
		/* other */
		new AsnMember(ExtendedKeyIdentifier.otherKeyAttributeClass == null?
			otherKeyAttributeClass =
				loadClass("com.pribenix.cms.OtherKeyAttribute") :
			ExtendedKeyIdentifier.otherKeyAttributeClass
		, OTHER, true)
	};

	/**
	 * Creates an ExtendedKeyIdentifier.
	 */
	protected ExtendedKeyIdentifier() {
		super(info);
	}

	/**
	 * Creates a populated ExtendedKeyIdentifier.
	 * @param prmKeyId the keyIdentifier as a byte array.
	 * @param prmDate the date as a calendar, if null, the date field isn't populated.
	 * @param prmOE other key attr, if null, the other field isn't populated.
	 */
	protected ExtendedKeyIdentifier(byte[] prmKeyId, 
		Calendar prmDate, OtherKeyAttribute prmOE) {

		super(info);
		setValue(0, new AsnOctetString(prmKeyId));
		// Null date or attribute leaves that optional field unset, so its getter may then find
		// nothing at that index.
		if (prmDate != null) setValue(1, new AsnGeneralizedTime(prmDate));
		if (prmOE != null) setValue(2, prmOE);
	}

	/**
	 * Retrieves the key identifier as a byte array.
	 * @return the key identifier.
	 */
	public byte[] getKeyId() {
		return ((AsnOctetString) getValue(0)).getValue();
	}

	/**
	 * Gets the date.
	 * @return the date.
	 */
	public Calendar getDate() {
		// This assumes the date field was populated. It is not populated when the date was null at
		// construction.
		return ((AsnGeneralizedTime) getValue(1)).getValue();
	}

	/**
	 * Gets the other key attribute.
	 * @return the other key attribute.
	 */
	public OtherKeyAttribute getOtherAttr() {
		return (OtherKeyAttribute) getValue(2);
	}
	/**
	 * Converts a missing class into an Error, because the static member table cannot throw a
	 * checked exception.
	 */
	static Class loadClass(String prmName) {
		try {
			return Class.forName(prmName);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	static Class asnOctetStringClass;
	static Class asnGeneralizedTimeClass;
	static Class otherKeyAttributeClass;
}
