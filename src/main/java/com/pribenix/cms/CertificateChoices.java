package com.pribenix.cms;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs6.ExtendedCertificate;
import com.pribenix.pkcs.pkcs6.ExtendedCertificateInfo;
import com.pribenix.pkix.attributecertificate.AttributeCertificate;
import com.pribenix.pkix.pkix1explicit.Certificate;

/**
 * CMS CertificateChoices.
 * <PRE>
 * CertificateChoices ::= CHOICE {
 *   certificate Certificate,
 *   extendedCertificate [0] IMPLICIT ExtendedCertificate,
 *   v2AttrCert [2] IMPLICIT AttributeCertificateV2
 * }
 * </PRE>
 */
public class CertificateChoices extends AsnChoice {

    /** Tag of the extended certificate alternative. */
    public static final AsnTag tagExtended = new AsnTag(0L, false);
    /** Tag of the attribute certificate alternative. */
    public static final AsnTag tagAttrCert = new AsnTag(2L, false);

    /**
     * The alternatives are told apart by tag; only the plain certificate uses its own tag.
     */
    private static AsnMember[] info = {
	new AsnMember(Certificate.class, "Certificate", false),
	new AsnMember(ExtendedCertificate.class, "Extended Certificate", tagExtended, false),
	new AsnMember(AttributeCertificate.class, "Attribute Certificate", tagAttrCert, false)
    };

    /** Creates an empty choice for decoding. */
    public CertificateChoices() {
	super(info);
    }

    /** Holds an X.509 certificate. */
    public CertificateChoices(Certificate cert) {
	// Keys the choice on the certificate's own tag so the first alternative is chosen. A null cert
	// throws NullPointerException.
	super(info, cert.getTag(), cert);
    }

    /** Holds an attribute certificate. */
    public CertificateChoices(AttributeCertificate cert) {
	super(info, tagAttrCert, cert);
    }

    /**
     * @return true if this holds an attribute certificate.
     */
    public boolean isAttrCert() {
	// defaultTag tells which alternative is held.
	return defaultTag.equals(tagAttrCert);
    }

    /**
     * @return the X.509 certificate, also the one inside an extended certificate; null for an
     * attribute certificate.
     */
    public Certificate getCertificate() {
	if (isAttrCert()) return null;
	// An extended certificate yields the certificate inside its ExtendedCertificateInfo, so both
	// certificate forms return non-null here.
	if (defaultTag.equals(tagExtended))
	    return ((ExtendedCertificateInfo)((ExtendedCertificate)getChoice()).getValue(0)).getCertificate();
	return (Certificate)getChoice();
    }
}
