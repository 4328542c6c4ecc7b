/*
 * Holds a sequence of object identifiers. SignatureAlgorithmIdentifier.getAlgorithm reads its
 * first entry as a digest. The element description is built per instance, after the class has been
 * cached.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class SignatureAlgorithmOIDs extends AsnSequenceOf {
    public SignatureAlgorithmOIDs() {
	super(new AsnMember(
	asnObjectIdClass == null ? (asnObjectIdClass=loadClass("com.pribenix.asn.AsnObjectId")) : asnObjectIdClass,
	"OID",false));
    }
    static Class asnObjectIdClass;
    static Class loadClass(String s) {
	try {
	    return Class.forName(s);
	} catch(ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }
}
