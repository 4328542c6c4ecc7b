package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class CertResponses extends AsnSequenceOf 
{
	public static final String VALUE = "Certificate Response";

	/**
	 * Each element is a CertResponse.
	 */
	private static AsnMember info 	= new AsnMember(CertResponses.certResponseClass==null?
								   (CertResponses.certResponseClass=loadClass("com.pribenix.pkix.cmp.CertResponse")) 
								   : CertResponses.certResponseClass, VALUE, false);

    /**
     * Instantiate a new object of type CertResponses.
     */
    public CertResponses()
	{
		super(info);	
	}

	/**
	 * Starts the sequence with one response at index 0.
	 */
	public CertResponses(CertResponse certResponse)
	{
		super(info);
		setValue(0, certResponse);
	}
	/**
	 * Helper method of the class
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	/**
	 * CertResponse is the only one member in the sequence-of
	 */
	static Class certResponseClass;
}
