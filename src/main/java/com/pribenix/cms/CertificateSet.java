package com.pribenix.cms;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.pkix.pkix1explicit.Certificate;

import java.util.Vector;

/**
 * CertificateSet ::= SET OF CertificateChoices
 */
public class CertificateSet extends AsnSetOf {

    private static AsnMember info = new AsnMember(CertificateChoices.class,
	"Certificate Choices", false);

    /** Creates an empty set. */
    public CertificateSet() {
	super(info);
    }

    /**
     * Creates a set holding the given certificates; null entries are skipped.
     */
    public CertificateSet(Certificate[] certs) {
	super(info);
	// A null array throws NullPointerException. Skipped nulls can leave the set shorter than the
	// array.
	for (int i = 0; i < certs.length; i++)
	    if (certs[i] != null) addValue(new CertificateChoices(certs[i]));
    }

    /**
     * @return the X.509 certificates of the set, without the attribute certificates.
     */
    public Certificate[] getPubKeyCerts() {
	Vector v = new Vector();
	for (int i = 0; i < size(); i++) {
	    // Attribute certificates give null and are dropped; extended certificates contribute their
	    // inner certificate.
	    Certificate c = ((CertificateChoices)getValue(i)).getCertificate();
	    if (c != null) v.add(c);
	}
	// Returns an empty array, never null, when nothing qualifies.
	return (Certificate[])v.toArray(new Certificate[v.size()]);
    }
}
