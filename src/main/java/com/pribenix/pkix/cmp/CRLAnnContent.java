package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class CRLAnnContent extends AsnSequenceOf 
{
	public static final String VALUE = "Certificate List";

	/**
	 * Each element of the sequence-of is a CertificateList.
	 */
	private static AsnMember info 		= new AsnMember(CRLAnnContent.certificateListClass==null?
								   (CRLAnnContent.certificateListClass=loadClass("com.pribenix.pkix.pkix1explicit.CertificateList")) 
								   : CRLAnnContent.certificateListClass, VALUE, false);

    /**
     * Instantiate a new object of type CRLAnnContent.
     */
    public CRLAnnContent()
	{
		super(info);
	}
	
	/*
	 * Helper methods for the class
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing CertificateList class surfaces as NoClassDefFoundError during static
			// initialisation.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	/**
	 * Class of the sequence-of members, loaded on first use.
	 */
	static Class certificateListClass;
}
