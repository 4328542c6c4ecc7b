package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnTag;

/**
 * The class CertOrEncCert implements the ASN CertOrEncCert type.
 */

public class CertOrEncCert extends AsnChoice
{

    public static final String CERTIFICATE 				= "Certificate";
    public static final String ENCODED_CERTIFICATE 		= "Encoded Certificate";
	public static final String CERTIFICATE_URL 			= "Certificate URL";
    public static final String WTLS_CERTIFICATE 		= "WTLS Certificate";


	/**
	 * Each alternative has its own context tag 0 to 3, which is what selects the member on decode.
	 */
	public static final AsnTag tagCert 					= new AsnTag(0, true);
	public static final AsnTag tagEncCert 				= new AsnTag(1, true);
	public static final AsnTag tagCertURL 				= new AsnTag(2, true);
	public static final AsnTag tagWTLSCert 				= new AsnTag(3, true);
	
	/**
	 * The AsnMember array that declares the choices for this CertOrEncCert.
	 */

	protected static AsnMember[] info = 
    {
		new AsnMember(CertOrEncCert.certificateClass==null? (CertOrEncCert.certificateClass=loadClass("com.pribenix.pkix.pkix1explicit.Certificate")) : CertOrEncCert.certificateClass, CERTIFICATE, tagCert, false),
		new AsnMember(CertOrEncCert.encryptedValueClass==null? (CertOrEncCert.encryptedValueClass=loadClass("com.pribenix.pkix.crmf.EncryptedValue")) : CertOrEncCert.encryptedValueClass, ENCODED_CERTIFICATE, tagEncCert, false),
		new AsnMember(CertOrEncCert.asnIA5StringClass==null? (CertOrEncCert.asnIA5StringClass=loadClass("com.pribenix.asn.AsnIA5String")) : CertOrEncCert.asnIA5StringClass, CERTIFICATE_URL, tagCertURL, false),
		new AsnMember(CertOrEncCert.asnOctetStringClass==null? (CertOrEncCert.asnOctetStringClass=loadClass("com.pribenix.asn.AsnOctetString")) : CertOrEncCert.asnOctetStringClass, WTLS_CERTIFICATE, tagWTLSCert, false)
	};
    /**
     * Instantiate a new object of type CertOrEncCert.
     */
    public CertOrEncCert()
	{
		super(info);	
	}

    /**
     * Instantiate a new object of type CertOrEncCert.
     * <p>
     * @param  tag  	 The AsnTag about to be set.
     * @param  anyValue  The AsnObject value of this choice.
     */
    public CertOrEncCert(AsnTag tag, AsnObject anyValue)
	{
		super(info, tag, anyValue);	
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
	 * Classes of the choice members, loaded on first use.
	 */
	static Class certificateClass;
	static Class encryptedValueClass;
	/**
	 * IA5String carries the certificate URL alternative.
	 */
	static Class asnIA5StringClass;
	static Class asnOctetStringClass;
}
