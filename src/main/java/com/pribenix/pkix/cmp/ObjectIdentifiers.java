/*
 * Keeps an ASN.1 SEQUENCE OF object identifiers described by a single member template. It is built
 * from one identifier or from each non-null element of an array. Elements are read back by index
 * or as an array. checkConstraint raises AsnException when no identifier has been added.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequenceOf;

/**
 * A sequence of object identifiers that must hold at least one entry.
 */
public class ObjectIdentifiers extends AsnSequenceOf {

    public static final String VALUE = "Identifiers";

    private static AsnMember info =
        new AsnMember(ObjectIdentifiers.objectIdClass==null 
	    ? (ObjectIdentifiers.objectIdClass=classForName("com.pribenix.asn.AsnObjectId"))
	    : ObjectIdentifiers.objectIdClass, VALUE, false);
    static Class objectIdClass;

    public ObjectIdentifiers() {
        super(info);
    }

    public ObjectIdentifiers(AsnObjectId infoType) {
        this();
        this.addValue(infoType);
    }

    /**
     * Null elements are skipped, so an all-null array gives an empty list that fails
     * checkConstraint. A null array throws NullPointerException.
     */
    public ObjectIdentifiers(AsnObjectId[] oids) {
        this();
        for (int i=0; i<oids.length; i++) {
            if (oids[i] != null) {
                this.addValue(oids[i]);
            }
        }
    }

    protected void checkConstraint() throws AsnException {
        if (size() < 1) 
            throw new AsnException(CMPLogFacility.getString("CMP_NoOId"));
    }

    /**
     * Returns a new array sized to the current element count; changing its slots does not alter
     * the sequence.
     */
    public AsnObjectId[] getIdentifiers() {
        AsnObjectId[] oids = new AsnObjectId[members.size()];
        members.copyInto(oids);
        return oids;
    }

    /**
     * Throws ClassCastException if the element at x is not an AsnObjectId.
     */
    public AsnObjectId getIdentifier(int x) {
        return (AsnObjectId)getValue(x);
    }

    static Class classForName(String name) {
	    try 
	    {
    		return Class.forName(name);
	    } 
	    catch (ClassNotFoundException e) 
	    {
		    throw new NoClassDefFoundError(e.getMessage());
	    }
    }
}
