/*
 * Describes one entry of a revocation list as an ASN.1 sequence of the certificate's serial number
 * as an integer, the revocation time, and an extensions block. Extensions is the only member
 * flagged true. Each member class is loaded on first use through loadClass and cached in its
 * static field.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

public class RevokedCertificate extends AsnSequence {
    public static final String SERIAL="Serial Number";
    public static final String REVOCATION_TIME="Revocation Time";
    public static final String EXTENSIONS="Extensions";
    private static AsnMember info[] = {
       new AsnMember(RevokedCertificate.asnIntegerClass == null ? (RevokedCertificate.asnIntegerClass=loadClass("com.pribenix.asn.AsnInteger")) : RevokedCertificate.asnIntegerClass,SERIAL,false), 
       new AsnMember(RevokedCertificate.timeClass == null ? (RevokedCertificate.timeClass=loadClass("com.pribenix.pkix.pkix1explicit.Time")) : RevokedCertificate.timeClass,REVOCATION_TIME,false), 
       new AsnMember(RevokedCertificate.extensionsClass == null ? (RevokedCertificate.extensionsClass=loadClass("com.pribenix.pkix.pkix1explicit.Extensions")) : RevokedCertificate.extensionsClass,EXTENSIONS,true)
    };
    /**
     * These fields have no initializers, so the values cached while info is built are not
     * overwritten.
     */
    static Class asnIntegerClass;
    static Class timeClass;
    static Class extensionsClass;

    public RevokedCertificate() {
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
