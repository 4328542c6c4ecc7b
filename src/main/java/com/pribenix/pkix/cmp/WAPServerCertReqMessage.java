/*
 * Pairs a PKCS#10 CertificationRequest, held in slot 0, with a CertRequestInfos, held in slot 1,
 * as an AsnSequence. The member table resolves both classes once and caches them in static fields.
 * The two-argument constructor stores the given objects in those slots, and the getters cast each
 * slot back to its type.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkcs.pkcs10.CertificationRequest;

/**
ServerCertReq ::= SEQUENCE {
      PKCS10Request       CertificationRequest,
      CertReqInfo         CertRequestInfos
}
**/

public class WAPServerCertReqMessage extends AsnSequence {

    public static final String PKCS10_REQUEST        = "PKCS10 Request";
    public static final String CERT_REQUEST_INFOS    = "Certificate Request Information";

    /**
     * The getters read by position, not by name, so reordering these entries would also require
     * changing the indexes used in the getters.
     */
    private static AsnMember info[] = {
	new AsnMember(WAPServerCertReqMessage.certificationRequestClass == null ? 
		      (certificationRequestClass = classForName("com.pribenix.pkcs.pkcs10.CertificationRequest")) : WAPServerCertReqMessage.certificationRequestClass, PKCS10_REQUEST, false),
	new AsnMember(WAPServerCertReqMessage.certRequestInfosClass == null ? 
		      (certRequestInfosClass = classForName("com.pribenix.pkix.cmp.CertRequestInfos")) : WAPServerCertReqMessage.certRequestInfosClass, CERT_REQUEST_INFOS, false)
    };

    /**
     * These fields have no initializers, so the class objects assigned while info is built are
     * kept after class initialization.
     */
    static Class  certificationRequestClass;
    static Class  certRequestInfosClass;


    public WAPServerCertReqMessage() {
	super(info);
    }

    public WAPServerCertReqMessage(CertificationRequest cr, CertRequestInfos certReqInfo) {
	this();
	setValue(0, cr);
	setValue(1, certReqInfo);
    }



    public CertRequestInfos
    getCertRequestInfos()
    {
	// Returns slot 1. The cast fails if that slot holds anything other than a CertRequestInfos.
	return (CertRequestInfos)getValue(1);
    }



    public CertificationRequest
    getPKCS10Request() 
    {
	return (CertificationRequest)getValue(0);
    }


    /**
     * Rethrows the checked ClassNotFoundException as NoClassDefFoundError, which is what lets it
     * run inside the static initializer of info.
     */
    static Class
    classForName(String name)
    {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException x) {
	    throw new NoClassDefFoundError(x.getMessage());
	}
    }



}
