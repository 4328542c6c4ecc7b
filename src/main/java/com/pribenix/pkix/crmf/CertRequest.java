/*
 * Models a CertRequest SEQUENCE: an INTEGER request ID, a CertTemplate, and optional Controls. The
 * order of the member table gives their slots 0, 1 and 2. Only the empty constructor is provided,
 * and the member classes are resolved once and cached in static fields.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

/**
   CertRequest ::= SEQUENCE {
         certReqId      INTEGER,          -- ID for matching request and reply
         certTemplate   CertTemplate,     -- Selected fields of cert to be issued
         controls       Controls OPTIONAL } -- Attributes affecting issuance
**/

public class CertRequest extends AsnSequence {
    public static final String REQUEST_ID    = "Request Identifier";
    public static final String TEMPLATE      = "Certificate Template";
    public static final String CONTROLS      =  "Controls";

    /**
     * Only the third entry, Controls, is marked optional (true). The request ID and the template
     * are required.
     */
    private static AsnMember[] info = {
	new AsnMember(CertRequest.asnIntegerClass == null ? (asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")) : CertRequest.asnIntegerClass, REQUEST_ID, false),
	new AsnMember(CertRequest.certTemplateClass == null ? (certTemplateClass = classForName("com.pribenix.pkix.crmf.CertTemplate")) : CertRequest.certTemplateClass, TEMPLATE, false),
	new AsnMember(CertRequest.controlsClass == null ? (controlsClass = classForName("com.pribenix.pkix.crmf.Controls")) : CertRequest.controlsClass, CONTROLS, true)
    };

    /**
     * These fields have no initializers, so the class objects assigned during the build of info
     * remain set after class initialization.
     */
    static Class asnIntegerClass;
    static Class certTemplateClass;
    static Class controlsClass;

    public CertRequest() {
	super(info);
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
