/*
 * Holds the entries of a revocation list as an ASN.1 sequence of RevokedCertificate elements, all
 * described by the single member info. The element class is resolved once through loadClass and
 * cached in revokedCertificateClass.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class RevokedCertificates extends AsnSequenceOf {
    public static final String VALUE="Revoked Certificate";

    private static AsnMember info = new AsnMember(
	RevokedCertificates.revokedCertificateClass == null ?
	(RevokedCertificates.revokedCertificateClass=loadClass("com.pribenix.pkix.pkix1explicit.RevokedCertificate")) :
	RevokedCertificates.revokedCertificateClass, VALUE,false);
    static Class revokedCertificateClass;

    public RevokedCertificates() {
	super(info);
    }

    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch(ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }
}
