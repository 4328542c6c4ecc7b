package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * The class CertRequestInfos implements the CertRequestInfos type.
 * <p>
 * <h3>Specification</h3>
 * 
 * <pre>
 * CertRequestInfos ::= SEQUENCE OF 
 *			 certRequestInfo NameValue Pair
 * </pre>
 */

public class CertRequestInfos extends AsnSequenceOf
{
	// Constants representing the constraints
    public static final String CERT_REQUEST_INFO 	= "Name Value Pair";

	/**
	 * The AsnMember array that declares the constraints for this CertRequestInfos.
	 */
	
	protected static AsnMember info = new AsnMember(CertRequestInfos.nameValuePairClass==null? (CertRequestInfos.nameValuePairClass=loadClass("com.pribenix.pkix.cmp.NameValuePair")) : CertRequestInfos.nameValuePairClass, CERT_REQUEST_INFO, false);
		
    /**
     * Instantiate a new object of type CertRequestInfos.
     */
    public CertRequestInfos()
	{
		super(info);	
	}

	/**
     * Instantiate a new object of type CertRequestInfos with a given value
     * <p> 
     * @param  pair - The NameValuePair
     */
	public CertRequestInfos(NameValuePair pair) 
	{
		// Null yields an empty sequence-of instead of an exception.
		this();
		// do nothing, if value is NULL
		if (pair == null)
			return;
		else
			setValue(0,pair);
	}

	/**
     * Instantiate a new object of type CertRequestInfos with a given value
     * <p> 
     * @param  pairs - Array of NameValuePairs
     */
	public CertRequestInfos(NameValuePair pairs[])
	{
		// A null array leaves the sequence empty; elements are set at indices 0 to length-1 in
		// array order.
		this();
		// do nothing, if value is NULL
		if (pairs == null)
			return;
		else
		{
			for (int i=0; i < pairs.length; i++)
				setValue(i,pairs[i]);
		}
	}
	
	/**
	 * Add an additional CertRequestInfo
	 */
	public void addCertRequestInfo(NameValuePair pair)
	{
		// Appends after the existing entries.
		addValue(pair);
	}

	/** 
	 * Get particular CertRequestInfo..index specifies the particular CertRequestInfo
	 */
	public NameValuePair getCertRequestInfo(int index)
	{
		// Index must refer to an existing entry; the cast assumes every entry is a NameValuePair.
		return((NameValuePair)getValue(index));
	}
	
	/**
	 * Helper method 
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
     * Class of the sequence-of members, loaded on first use.
     */
	static Class nameValuePairClass;
}
