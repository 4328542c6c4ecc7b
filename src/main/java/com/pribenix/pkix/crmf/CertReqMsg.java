/*
 * Models a CertReqMsg SEQUENCE with three members: a required CertRequest, an optional
 * ProofOfPossession, and optional registration info typed as AttributeTypeAndValues under a size
 * constraint. Only the empty constructor exists, so members are filled through the inherited
 * AsnSequence API. The member classes are resolved once and cached in static fields.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSizeConstraint;

/**
   CertReqMsg ::= SEQUENCE {
         certReq   CertRequest,
         pop       ProofOfPossession  OPTIONAL,
         regInfo   SEQUENCE SIZE(1..MAX) OF AttributeTypeAndValues OPTIONAL
       }
**/

public class CertReqMsg extends AsnSequence {
    public static final String CERT_REQUEST = "Certificate Request";
    public static final String POP          = "Proof Of Possession";
    public static final String REG_INFO     = "Registration Information";


    /**
     * The boolean in each entry is the optional flag; only the certificate request entry is false.
     * The third entry also carries a constraint of at least one element, with the upper bound
     * given by AsnSizeConstraint.MAX.
     */
    private static AsnMember[] info = {
	new AsnMember(CertReqMsg.certRequestClass == null ? 
		      (certRequestClass = classForName("com.pribenix.pkix.crmf.CertRequest")) : CertReqMsg.certRequestClass, CERT_REQUEST, false),
	new AsnMember(CertReqMsg.proofOfPossessionClass == null ?
		      (proofOfPossessionClass   = classForName("com.pribenix.pkix.crmf.ProofOfPossession")) : CertReqMsg.proofOfPossessionClass, POP, true),
	new AsnMember(CertReqMsg.attributeTypeAndValuesClass == null ? 
		      (attributeTypeAndValuesClass = classForName("com.pribenix.pkix.pkix1explicit.AttributeTypeAndValues")) : CertReqMsg.attributeTypeAndValuesClass, REG_INFO, true, 
		      new AsnSizeConstraint(1, AsnSizeConstraint.MAX))
    };

    /**
     * These fields have no initializers, so the values assigned during the build of info are not
     * cleared afterwards.
     */
    static Class certRequestClass;
    static Class proofOfPossessionClass;
    static Class attributeTypeAndValuesClass;

    public CertReqMsg() {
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
