package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

/**
 * The class CertResponse implements the CertResponse type.
 * <p>
 * <h3>Specification</h3>
 * 
 * <pre> 
 *  CertResponse ::= Sequence {
 *     certReqId            INTEGER, 
 *     status               PKIStatusInfo,
 *     certifiedKeyPair     CertifiedKeyPair OPTIONAL,
 *     rspInfo              OCTET STRING OPTIONAL       
 *  } 
 * </pre>
 */

public class CertResponse extends AsnSequence
{
	public static final String ID 				= "Identifier";
	public static final String STATUS 			= "Status";
	public static final String KEY_PAIR 		= "Key Pair";
	public static final String RESPONSE_INFO 	= "Response Information";

	/**
	 * The AsnMember array that declares the constraints for this CertResponse.
	 */
	private static AsnMember[] info	= 
    {
		new AsnMember(CertResponse.asnIntegerClass==null? (CertResponse.asnIntegerClass=loadClass("com.pribenix.asn.AsnInteger")) : CertResponse.asnIntegerClass, ID, false),
		new AsnMember(CertResponse.pkiStatusInfoClass==null? (CertResponse.pkiStatusInfoClass=loadClass("com.pribenix.pkix.cmp.PKIStatusInfo")) : CertResponse.pkiStatusInfoClass, STATUS, false),
		new AsnMember(CertResponse.certifiedKeyPairClass==null? (CertResponse.certifiedKeyPairClass=loadClass("com.pribenix.pkix.cmp.CertifiedKeyPair")) : CertResponse.certifiedKeyPairClass, KEY_PAIR, true),
		new AsnMember(CertResponse.asnOctetStringClass==null? (CertResponse.asnOctetStringClass=loadClass("com.pribenix.asn.AsnOctetString")) : CertResponse.asnOctetStringClass, RESPONSE_INFO, true)
	};
	
    /**
     * Instantiate a new object of type CertResponse.
     */
    public CertResponse()
	{
		// Members start unset; identifier and status are required before encoding.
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
	static Class asnIntegerClass;
	static Class pkiStatusInfoClass;
	static Class certifiedKeyPairClass;
	static Class asnOctetStringClass;
}
