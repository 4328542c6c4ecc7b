package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

/**
 * The class CertRepMessage implements the CertRepMessage type.
 * <p>
 * <h3>Specification</h3>
 * 
 * <pre>
 * CertRepMessage ::= Sequence {
 *    caPubs          [1] SEQUENCE SIZE (1..MAX) OF CMPCertificate OPTIONAL,
 *    response        Sequence OF CertResponse 
 * } 
 * </pre>
 */

public class CertRepMessage extends AsnSequence
{

    public static final String CA_CERTIFICATES 	= "CA Certificates";
	public static final String RESPONSE 		= "Response";

    /**
     * Context tag 1 marks the optional CA certificates member.
     */
    public static final AsnTag tagCertificate 	= new AsnTag(1, true);
	
	/**
	 * The AsnMember array that declares the constraints for this CertRepMessage.
	 */

	private static AsnMember[] info	= 
    {
		new AsnMember(CertRepMessage.certificatesClass==null? (CertRepMessage.certificatesClass=loadClass("com.pribenix.pkix.cmp.Certificates")) : CertRepMessage.certificatesClass, CA_CERTIFICATES, tagCertificate, true, new AsnSizeConstraint(1,AsnSizeConstraint.MAX)),
		new AsnMember(CertRepMessage.certResponsesClass==null? (CertRepMessage.certResponsesClass=loadClass("com.pribenix.pkix.cmp.CertResponses")) : CertRepMessage.certResponsesClass, RESPONSE, false)
	};
	
    /**
     * Instantiate a new object of type CertRepMessage.
     */
    public CertRepMessage()
	{
		super(info);	
	}

	/*
	 *	Helper method 
	 */
	static Class loadClass(String className) 
	{
		try 
		{
			return Class.forName(className);
		} 
		catch (ClassNotFoundException e) 
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Classes of the sequence members, loaded on first use.
	 */
	static Class certificatesClass;
	static Class certResponsesClass;
}
