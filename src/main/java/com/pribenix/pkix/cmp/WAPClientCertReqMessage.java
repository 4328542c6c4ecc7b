package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

/**
ClientCertReq ::= SEQUENCE {
      CertReqInfo         CertRequestInfos
}
The client's key is made on its side, so the request carries only name/value pairs.
**/

public class WAPClientCertReqMessage extends AsnSequence {

    public static final String CERT_REQUEST_INFOS    = "Certificate Request Information";

    /**
     * One member table shared by all instances; getCertRequestInfos reads position 0.
     */
    private static AsnMember info[] = {
	new AsnMember(CertRequestInfos.class, CERT_REQUEST_INFOS, false)
    };

    public WAPClientCertReqMessage() {
	super(info);
    }

    public WAPClientCertReqMessage(CertRequestInfos certReqInfo) {
	// this() sets up the member table before the value is stored at position 0.
	this();
	setValue(0, certReqInfo);
    }

    public CertRequestInfos
    getCertRequestInfos()
    {
	return (CertRequestInfos)getValue(0);
    }
}
