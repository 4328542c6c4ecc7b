/*
 * Holds a choice between an X.509 certificate and a PKCS#6 extended certificate, the latter under
 * the tag built from 0. Each constructor selects one alternative together with its tag. isExtended
 * tells the alternatives apart by comparing the inherited defaultTag with tagExtended, and both
 * getters use that test to unwrap the held value.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs6.ExtendedCertificate;
import com.pribenix.pkcs.pkcs6.ExtendedCertificateInfo;
import com.pribenix.pkix.pkix1explicit.Certificate;

public class ExtendedCertificateOrCertificate extends AsnChoice {

    public static final String X509 = "X509 Certificate";
    public static final String EXTENDED = "Extended Certificate";

    public static final AsnTag tagExtended = new AsnTag(0L, false);

    protected static AsnMember[] info =
    {
	new AsnMember(ExtendedCertificateOrCertificate.certificateClass == null ?
	(ExtendedCertificateOrCertificate.certificateClass = loadClass("com.pribenix.pkix.pkix1explicit.Certificate")) : ExtendedCertificateOrCertificate.certificateClass,
		      X509, false),

	new AsnMember(ExtendedCertificateOrCertificate.extendedCertificateClass == null ?
		      (ExtendedCertificateOrCertificate.extendedCertificateClass = loadClass("com.pribenix.pkcs.pkcs6.ExtendedCertificate")) : ExtendedCertificateOrCertificate.extendedCertificateClass,
		      EXTENDED, tagExtended, false)
    };

    // class for loading
    static Class certificateClass;
    static Class extendedCertificateClass;

    public ExtendedCertificateOrCertificate()
    {
	super(info);
    }

    public ExtendedCertificateOrCertificate(Certificate cert)
    {
	// An X.509 certificate keeps its own tag, so this alternative is written as the plain
	// certificate.
	super(info, cert.getTag(), cert);
    }

    public ExtendedCertificateOrCertificate(ExtendedCertificate cert)
    {
	super(info, tagExtended, cert);
    }

    /**
	@return true if this is extended certificate, false if X509 certificate
    */
    public boolean isExtended()
    {
	return defaultTag.equals(tagExtended);
    }

    /**
	@return certificate
    */
    public Certificate getCertificate()
    {
	if (isExtended()) {
	    // An extended certificate carries its certificate inside the ExtendedCertificateInfo at
	    // member 0, so either alternative yields a certificate here.
	    return ((ExtendedCertificateInfo) ((ExtendedCertificate)getChoice()).getValue(0)).getCertificate();
	} else {
	    return (Certificate)getChoice();
	}
    }

    /**
	@return extended certificate, return null if this object holds X509 certificate
    */
    public ExtendedCertificate getExtendedCertificate()
    {
	if (isExtended()) {
	    return (ExtendedCertificate)getChoice();
	} else {
	    return null;
	}
    }

    /**
     * A missing class surfaces as NoClassDefFoundError while info is built.
     */
    static Class loadClass(String str) {
	try {
	    return Class.forName(str);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
