package com.pribenix.cms;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnNull;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;

/**
 *        OtherKeyAttribute ::= SEQUENCE {
 *            keyAttrId OBJECT IDENTIFIER,
 *            keyAttr ANY DEFINED BY keyAttrId OPTIONAL }
 */
public class OtherKeyAttribute extends AsnSequence {

    /**
     * Table that maps attribute names to OIDs and says whether a parameter is required.
     */
    public static final String TABLE = "OtherKeyAttributes";

    public static final String KEY_ATTR_ID = "Key Attribute Identifier";
    public static final String KEY_ATTR = "Key Attribute";

    /**
     * The attribute value is optional ANY, decoded according to keyAttrId.
     */
    private static AsnMember[] info = {

	new AsnMember(OtherKeyAttribute.asnObjectIdClass == null ? 
		      (OtherKeyAttribute.asnObjectIdClass =
		       loadClass("com.pribenix.asn.AsnObjectId")) :
		      OtherKeyAttribute.asnObjectIdClass,
		      KEY_ATTR_ID, false),

	new AsnMember(OtherKeyAttribute.asnAnyClass == null ? 
		      (OtherKeyAttribute.asnAnyClass =
		       loadClass("com.pribenix.asn.AsnAny")) :
		      OtherKeyAttribute.asnAnyClass,
		      KEY_ATTR, true, null, 0)
    };

    static Class asnObjectIdClass;
    static Class asnAnyClass;

    /**
     * Create an empty OtherKeyAttribute Object
     */
    public OtherKeyAttribute() {
	super(info);
    }

    /**
     * Create a OtherKeyAttribute Object
     */
    public OtherKeyAttribute(String openType,
			     AsnObject keyAttribute) {
	// Unknown names throw IllegalArgumentException in getOID before any member is set.
	this(getOID(openType), keyAttribute);
    }


    /**
     * Look up the object identifier registered under the given name
     * in the key attribute table
     */
    private final static AsnObjectId getOID(String openType) {
	AsnObjectId keyAttrId = (AsnObjectId)
		AsnIdentifierMap.getObjectIdentifier(TABLE, openType);
	// A null lookup means the name is not in TABLE.
	if (keyAttrId == null) {
	    throw new IllegalArgumentException(
		CMSLogFacility.getString("OKA_NoSuchKeyId",
		    new Object[] { openType, TABLE}));
	}
	return keyAttrId;
    }

    /**
     * Create a OtherKeyAttribute Object
     */
    public OtherKeyAttribute(AsnObjectId keyAttributeId,
			     AsnObject keyAttribute) {
	this();

	// The identifier is mandatory; null is rejected at once.
	if (keyAttributeId == null) {
	 throw new NullPointerException(CMSLogFacility.getString("OKA_IdNull"));
	}

	setValue(0, keyAttributeId);
	// With no attribute, NULL is written only when the table requires a parameter; otherwise the
	// field is left out.
	if (keyAttribute != null){
		setValue(1, keyAttribute);
	} else {
		// use a NULL value where the table requires a parameter
		if (AsnIdentifierMap.isParameterMandatory(TABLE, keyAttributeId)){
			setValue(1, new AsnNull());
		}
	}
    }

    public String getTableName(int i) {
	return TABLE;
    }


    /**
     * get the object Identifier of the KeyAttribute
     */
    public String getObjectIdentifier() {
	// Returns the OID string; NullPointerException if the id is unset.
	return ((AsnObjectId) getValue(0)).getValue();
    }

    

    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}

    }
}
