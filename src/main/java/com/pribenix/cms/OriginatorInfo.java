package com.pribenix.cms;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/**
 * OriginatorInfo identifies any certificates and certificate revocation
 * lists associated with the originator
 *
 * <pre>
 *       OriginatorInfo ::= SEQUENCE {
 *         certs [0] IMPLICIT CertificateSet OPTIONAL,
 *         crls [1] IMPLICIT CertificateRevocationLists OPTIONAL }
 * </pre>
 *
 */
public class OriginatorInfo extends AsnSequence {

    /**
     * Member names for the two optional fields; note the certs name is "cert".
     */
    public static final String CERTS = "cert";
    public static final String CRLS = "crls";
    /**
     * Context tags [0] and [1]; both members are optional, so either may be absent when encoding.
     */
    public static final AsnTag certsTag = new AsnTag(0L, false);
    public static final AsnTag crlsTag = new AsnTag(1L, false);

    private static AsnMember[] info = {
	new AsnMember(OriginatorInfo.certificateSetClass == null ?
	(OriginatorInfo.certificateSetClass =  loadClass("com.pribenix.cms.CertificateSet"))
			    :
		      OriginatorInfo.certificateSetClass,
		      CERTS, certsTag, true),

	new AsnMember(OriginatorInfo.certificateRevocationListsClass == null ?
		      (OriginatorInfo.certificateRevocationListsClass =
		       loadClass("com.pribenix.cms.CertificateRevocationLists"))
		      : OriginatorInfo.certificateRevocationListsClass,
		      CRLS, crlsTag, true)
    };

    
    /**
     * Filled lazily by the info initializer above.
     */
    static Class certificateSetClass;
    static Class	certificateRevocationListsClass;


    /**
     * Create an empty originator info
     */
    public OriginatorInfo() {
	super(info);
    }


    /**
     * Create an originator info object
     */
    public OriginatorInfo(CertificateSet certSet,
			  CertificateRevocationLists crls) {
	super(info);
	// Null arguments leave that member unset, so it is left out when encoding.
	if (null != certSet) {
	    setValue(0, certSet);
	}

	if (null != crls) {
	    setValue(1, crls);
	}
    }


    /**
     * get the Certificates - if present
     */
    public CertificateSet getCerts() {
	// Null when no certificates were set or decoded.
	return (CertificateSet) getValue(0);
    }


    /**
     * get the certificate revocation lists
     */
    public CertificateRevocationLists getCrls() {
	// Null when no CRLs are present.
	return (CertificateRevocationLists) getValue(1);
    }

    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}

    }
}
