package com.pribenix.asn;

import java.util.Enumeration;

/**
 * A SEQUENCE OF ANY construct.  This is a specialization of SEQUENCE OF, using
 * one or more ANY fields.  Users use it more or less as usual, except they
 * can resolve the ANY type to be a specific class. For example:
 * 
 * 	AsnTeletexString tls = new AsnTeletexString ... // our type
 * 	AsnObjectId oid = new AsnObjectId(...) // from my.serialNumber
 * 	AsnSequenceOfAny soa = new AsnSequenceOfAny();
 * 	soa.setIdBy(oid, "my.serialNumber")
 * 	soa.addValue(tls);
 *
 */
public class AsnSequenceOfAny extends AsnSequenceOf  implements AsnAnyContainer {
    /**
     * One shared metadata entry for all instances. setIdBy clones it rather than changing it, so
     * other instances are unaffected.
     */
    private static AsnMember info = new AsnMember(AsnAny.class, "SEQUENCE OF ANY", false);

    // Once the AsnSequenceOfAny is resolved, this will be non-null.
    private AsnMember resolvedInfo = null;

    /**
     * Construct a new SEQUENCE OF ANY.
     */
    public AsnSequenceOfAny() {
	super(info);
    }

    /**
     * Construct using an Enumeration of objects.  The objects
     * must be supported types.
     */
    public AsnSequenceOfAny(Enumeration e) throws AsnException {
	super(info);
	while(e.hasMoreElements()) {
	    Object o = e.nextElement();
	    if (o instanceof AsnObject) {
		members.addElement(o);
	    }
	    else {
		throw new AsnException(AsnLogFacility.getString("Asn_Exception46"));
	    }
	}
    }

    /**
     * Method to set the type of ASN.1 object for this
     * SEQUENCE OF ANY.
     *
     * After successfully invoking setIdBy, this object
     * can be treated like a regular SEQUENCE OF.
     */
    public void setIdBy(AsnObject oid, String table) throws AsnException {
	// The oid must be an AsnObjectId, or the cast fails.
	String className = AsnIdentifierMap.getClass(table, (AsnObjectId)oid);

	if (className == null) {
	    throw new AsnException("Cannot find class name for OID: " + oid);
	}
	// The resolved class replaces the ANY class only for this instance's decoding.
	resolvedInfo = (AsnMember)info.clone();
	try {
	    resolvedInfo.setMemberClass(Class.forName(className));
	} 
	catch (java.lang.ClassNotFoundException e) {
	    e.printStackTrace();
	    throw new AsnException("Error creating class: " + e.getMessage());
	}
    }

    /**
     * Overide this for special handling of the ANY type.
     */
    protected AsnMember getNextMember(AsnTag t) throws AsnException {
	// If we are not resolved, fall back on old method of doing things.
	if (resolvedInfo == null) {
	    // Until setIdBy succeeds, elements are matched against the plain ANY metadata.
	    return super.getNextMember(t);
	}

	if (matchTag(t, resolvedInfo, 0)) {
	    return resolvedInfo;
	} 
	else {
	    throw new AsnException(AsnLogFacility.getString("Asn_Exception44", 
            new Object[] {t, this.getClass().getName()}));
	}
    }

}
