/*
 * Pairs a certificate status with a certificate, with the status first and the certificate second,
 * matching the member table. The status is a private enumerated type whose four labels come from
 * the CMP log facility and whose numbers are the public STATUS constants. The table hands the
 * decoder a factory that creates empty status objects to fill.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnEnumerated;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectFactory;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1explicit.Certificate;

public class CertAndStatus extends AsnSequence
{
	public static final int STATUS_OK			= 0;
	public static final int STATUS_REVOKED		= 1;
	public static final int STATUS_ON_HOLD		= 2;
	public static final int STATUS_UNKNOWN		= 3;

	public static final String STATUS 			= "Status";
	public static final String CERTIFICATE 		= "Certificate";
	
	/**
	 * The status class is named in its binary form with a dollar sign because it is nested, and
	 * its entry carries the factory the decoder uses to create it.
	 */
	private static AsnMember[] info	= {
		new AsnMember(CertAndStatus.certStatusClass==null? (CertAndStatus.certStatusClass=loadClass("com.pribenix.pkix.cmp.CertAndStatus$CertStatus")) : CertAndStatus.certStatusClass, STATUS, false, new CertStatusFactory()),
		new AsnMember(CertAndStatus.certificateClass==null? (CertAndStatus.certificateClass=loadClass("com.pribenix.pkix.pkix1explicit.Certificate")) : CertAndStatus.certificateClass, CERTIFICATE, false)
	};
	
    /**
     * Instantiate a new object of type CertAndStatus.
     */
    public CertAndStatus()
	{
		super(info);	
	}
	
	public CertAndStatus(Certificate cert, int status)
	{
		super(info);
		// The indices follow the table order, status at 0 and certificate at 1, so swapping them
		// would put values in the wrong members.
		setValue(0,new CertStatus(status));
		setValue(1,cert);

	}
	
	/**
	 * Returns the Certificate.
	 */
	public Certificate getCertificate()
	{
		return ((Certificate)getValue(1));	
	}


	/**
	 * Returns the status.
	 */
	public int getStatus()
	{
		// Casts member 0 to the status type and returns its number, for example STATUS_REVOKED
		// gives 1.
		return ((CertStatus)getValue(0)).getValue();	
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
	
	private static class CertStatus extends AsnEnumerated
	{
		/**
		 * The labels run parallel to the values array by position, so the second label belongs to
		 * STATUS_REVOKED, which is 1.
		 */
		private static String[] identifiers = 
		{
			CMPLogFacility.getString("CMP_StsGood"), 
			CMPLogFacility.getString("CMP_StsRevoked"), 
			CMPLogFacility.getString("CMP_StsOnHold"), 
			CMPLogFacility.getString("CMP_StsUnknown")
		};
		
		private static int[] values = {STATUS_OK, STATUS_REVOKED, STATUS_ON_HOLD, STATUS_UNKNOWN};
		
		CertStatus()
		{
			super(identifiers, values);
		}
		
		CertStatus(int status)
		{
			super(identifiers, values, status);
		}
	}
	
	/**
	 * The Factory used by the decoder to create the CertStatus
	 */
	private static class CertStatusFactory implements AsnObjectFactory
	{
		public AsnObject createObject()
		{
			return new CertStatus();
		}
	}
	
	/**
	 * Classes of the sequence members, loaded on first use.
	 */
	static Class certStatusClass;
	static Class certificateClass;
}
