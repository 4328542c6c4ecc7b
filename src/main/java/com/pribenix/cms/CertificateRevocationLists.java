/*
 * Encodes and decodes a SET OF CertificateList. The one member descriptor gives the base set the
 * element class that every entry decodes into.
 */
package com.pribenix.cms;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.pkix.pkix1explicit.CertificateList;

/**
 * CertificateRevocationLists ::= SET OF CertificateList
 */
public class CertificateRevocationLists extends AsnSetOf {

    private static AsnMember info = new AsnMember(CertificateList.class,
	"Certificate Revocation List", false);

    /** Creates an empty set. */
    public CertificateRevocationLists() {
	super(info);
    }
}
