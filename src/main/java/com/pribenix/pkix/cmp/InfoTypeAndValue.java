/*
 * Models a CMP information type with an optional value as a two-member ASN.1 sequence: an object
 * identifier in slot 0 and a value of any type in slot 1. Every instance shares the member layout
 * in info. Constructors always set slot 0 and set slot 1 only when a value is given. A type given
 * as text is resolved through the CMPInformationTypes identifier table, and an unknown name raises
 * IllegalArgumentException.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;

/**
 * This class encapsulates a CMP information type and its optional value.
 */
public class InfoTypeAndValue extends AsnSequence {

	public static final String TABLE = "CMPInformationTypes";
	public static final String ID = "Type";
	public static final String ANY = "Value";

	/**
	 * Static initializers run in text order, so the Class fields below are still null here and
	 * classForName runs for both members.
	 */
	private static AsnMember[] info = {
		new AsnMember(InfoTypeAndValue.objectIdClass==null 
			? (InfoTypeAndValue.objectIdClass=classForName("com.pribenix.asn.AsnObjectId"))
			: InfoTypeAndValue.objectIdClass, ID, false),
		new AsnMember(InfoTypeAndValue.anyClass==null
            ? (InfoTypeAndValue.anyClass=classForName("com.pribenix.asn.AsnAny"))
            : InfoTypeAndValue.anyClass, ANY, true, null, 0)
	};
	/**
	 * Declared without initializers, so the Class objects stored while info is built are not reset
	 * to null afterwards.
	 */
	static Class objectIdClass;
	static Class anyClass;

	public InfoTypeAndValue() {
		super(info);
	}

	public InfoTypeAndValue(AsnObjectId infoType, AsnObject value) {
		super(info);
		setValue(0, infoType);
		if (value != null) {
			setValue(1, value);
		}
	}

	public InfoTypeAndValue(String infoType, AsnObject value)
		 throws IllegalArgumentException {
		this(getOID(infoType), value);
	}

	private final static AsnObjectId getOID(String infoType) 
		throws IllegalArgumentException {

		AsnObjectId oid = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier(
			TABLE, infoType);
		if (oid == null) {
			throw new IllegalArgumentException(
				CMPLogFacility.getString("CMP_NoSuchType", 
					new Object[] { infoType, TABLE }));
		}
		return oid;
	}

	public AsnObjectId getInfoType() {
		return (AsnObjectId)getValue(0);
	}

	public AsnObject getValue() {
		return getValue(1);
	}

	/**
	 * Ignores mbridx, so every member index maps to the CMPInformationTypes table.
	 */
	public String getTableName(int mbridx) {
		return TABLE;
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, so the failure appears while the class is
	 * being initialized rather than as a checked exception.
	 */
	static Class classForName(String name) {
	    try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
		    throw new NoClassDefFoundError(e.getMessage());
		}
    }

}
