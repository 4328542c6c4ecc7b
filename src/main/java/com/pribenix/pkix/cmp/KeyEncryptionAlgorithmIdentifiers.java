/*
 * Holds an ASN.1 SEQUENCE OF key-encryption algorithm identifiers. A single member template
 * describes the element type. Constructors add one identifier or each non-null one from an array,
 * and accessors read elements back by index or as an array. checkConstraint reports an empty list
 * as an AsnException.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier;

public class KeyEncryptionAlgorithmIdentifiers extends AsnSequenceOf {

    public static final String VALUE = "Algorithm Identifiers";

    private static AsnMember info =
        new AsnMember(KeyEncryptionAlgorithmIdentifiers.keyEncryptionAlgorithmIdentifierClass==null
        ? (KeyEncryptionAlgorithmIdentifiers.keyEncryptionAlgorithmIdentifierClass= classForName("com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier"))
        : KeyEncryptionAlgorithmIdentifiers.keyEncryptionAlgorithmIdentifierClass,
	    VALUE, false);

    static Class keyEncryptionAlgorithmIdentifierClass;

    public KeyEncryptionAlgorithmIdentifiers() {
        super(info);
    }

    public KeyEncryptionAlgorithmIdentifiers(KeyEncryptionAlgorithmIdentifier kea) {
        this();
        addValue(kea);
    }

    /**
     * Null entries are skipped, so an array holding only nulls yields an empty list that fails
     * checkConstraint. A null array throws NullPointerException.
     */
    public KeyEncryptionAlgorithmIdentifiers(KeyEncryptionAlgorithmIdentifier[] kea) {
		this();
        for (int i=0; i<kea.length; i++) {
            if (kea[i] != null) {
	            addValue(kea[i]);
            }
        }
    }

    protected void checkConstraint() throws AsnException {
        if (size() < 1) 
            throw new AsnException(CMPLogFacility.getString("CMP_NoAlgorithms"));
    }

    /**
     * Builds a new array sized to the current element count, so replacing its slots leaves the
     * list unchanged.
     */
    public KeyEncryptionAlgorithmIdentifier[] getIdentifiers() {
		KeyEncryptionAlgorithmIdentifier[] keas = 
            new KeyEncryptionAlgorithmIdentifier[members.size()];    	
		members.copyInto(keas);
        return keas;
    }

    /**
     * The cast throws ClassCastException if the element at that index is of another type.
     */
    public KeyEncryptionAlgorithmIdentifier getIdentifier(int integer) {
	    return (KeyEncryptionAlgorithmIdentifier)getValue(integer);
    }

    /**
     * A missing class becomes NoClassDefFoundError while the class initializes.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
	    } catch (ClassNotFoundException e) {
		    throw new NoClassDefFoundError(e.getMessage());
	    }
    }
}
