/*
 * Builds a set of ExtendedCertificateOrCertificate elements, whose single element description is
 * created in the static block.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.pkix.pkix1explicit.Certificate;

public class ExtendedCertificatesAndCertificates extends AsnSetOf {

    public static final String VALUE = "Extended Certificate or Certificate";

    private static AsnMember info;

    static {
	// extendedCertificateOrCertificateClass is declared below without an initializer, so the value
	// cached here survives class initialization.
	info = new AsnMember(ExtendedCertificatesAndCertificates.extendedCertificateOrCertificateClass == null ?
		      (ExtendedCertificatesAndCertificates.extendedCertificateOrCertificateClass = loadClass("com.pribenix.pkcs.pkcs7.ExtendedCertificateOrCertificate")) : ExtendedCertificatesAndCertificates.extendedCertificateOrCertificateClass,
		      VALUE, false);
    }

    // class for loading
    static Class extendedCertificateOrCertificateClass;

    public ExtendedCertificatesAndCertificates()
    {
	super(info);
    }

    public ExtendedCertificatesAndCertificates(Certificate[] certs)
    {
	super(info);
	// Null entries are skipped, so the set may hold fewer items than certs; each kept certificate
	// is wrapped as the X.509 alternative.
	for (int i=0; i<certs.length; i++) {
	    if (certs[i] != null) {
		addValue(new ExtendedCertificateOrCertificate(certs[i]));
	    }
	}
    }

    static Class loadClass(String str) {
	try {
	    return Class.forName(str);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
