/*
 * Models a sequence-of certificate lists that must not be empty. Both constructors share one
 * member table describing each element, and the size check rejects an object with no lists.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.pkix.pkix1explicit.CertificateList;

public class CRLS extends AsnSequenceOf 
{
	public static final String VALUE = "Certificate List";

	private static AsnMember info 		= new AsnMember(CRLS.certificateListClass==null?
								   (CRLS.certificateListClass=loadClass("com.pribenix.pkix.pkix1explicit.CertificateList")) 
								   : CRLS.certificateListClass, VALUE, false);
	
    /**
     * Instantiate a new object of type CRLS.
     */
    public CRLS()
	{
		super(info);	
	}

	/**
	 * A CRLS with zero lists fails with a message from the CMP log facility, so a
	 * default-constructed object needs at least one list added first.
	 */
	protected void checkConstraint() throws AsnException {
		if (size() < 1) {
			throw new AsnException (CMPLogFacility.getString("CMP_NoCertList"));
		}

	}

	public CRLS(CertificateList certList)
	{
		super(info);
		// Index 0 holds the given list, which gives the object the single entry the size check
		// requires.
		setValue(0,certList);	
	}

	
	/*
	 * Helper methods for the class
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	/**
	 * Class of the sequence-of members, loaded on first use.
	 */
	static Class certificateListClass;
}
