/*
 * Models a SEQUENCE OF CertReqMsg on AsnSequenceOf, with one shared member description. The
 * single-request constructor places the given message at index 0 using setValue.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
   CertReqMessages ::= SEQUENCE OF CertReqMsg
**/

public class CertReqMessages extends AsnSequenceOf {
    public static final String VALUE  = "Certificate Request Message";
    private static AsnMember info = 
	new AsnMember(CertReqMessages.certReqMsgClass == null ? 
		      (certReqMsgClass = classForName("com.pribenix.pkix.crmf.CertReqMsg")) : CertReqMessages.certReqMsgClass, VALUE, false);

    /**
     * This field has no initializer, so the class cached while info is built is kept.
     */
    static Class certReqMsgClass;


    public CertReqMessages() {
	super(info);
    } 

    public CertReqMessages(CertReqMsg certRequest) {
	super(info);
	setValue(0, certRequest);
    }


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
