package com.pribenix.asn;

/**
 * The class representing a constraint on the size of
 * structured and string ASN.1 types.
 * An object of this type can be used to limit the size of
 * an object based on the number of items that one of these
 * objects contains.
 *
 */
public class AsnSizeConstraint implements AsnConstraint
{
	/**
	 * Both bounds are inclusive; MAX stands for an open upper bound.
	 */
	private int minimum, maximum;
	/** The maximum value that can be specified as the upper size limit. */
	public static int MAX = Integer.MAX_VALUE;
 
	/** Create a constraint for a particular size. 
     * @param min the minimum number of items that can be in a structured object
     * @param max the maximum number of items that can be in a structured object
     */
    public AsnSizeConstraint(int min, int max)
	{
		minimum = min;
		maximum = max;
	}
     
    /**
     * Return indication on whether an object represents the
     * same constraint.
     */
    public boolean equals(Object obj)
	{
		if (!(obj instanceof AsnSizeConstraint))
			return false;
		return equals((AsnSizeConstraint)obj);
	}
    /**
     * Return indication on whether an object represents the
     * same constraint.
     */
    public boolean equals(AsnSizeConstraint obj)
	{
		return minimum == obj.minimum && maximum == obj.maximum;
	}
	/** 
     * Check the constraint against an object.
     *
     * <P>
     * In order to pass this test, the specified object must be an object of
     * type <CODE>AsnSequenceOf</CODE>, <CODE>AsnSetOf</CODE>,
     * <CODE>AsnBitString</CODE>, <CODE>AsnOctetString</CODE>, or any
     * of the common string types.
     *
     * <P>
     * If this object contains items, the size of the object is computed
     * by the number of items in the structured objects, or the number
     * of octets or bits that are in the string or bit string.
     *
     * <br />Common causes of <CODE>AsnException</CODE>:
     * <ul>
     *   <li> the <CODE>obj</CODE> parameter is of an unsupported structured or
     *			simple type</li>
     *	 <li> the number of items within the <CODE>obj</CODE> parameter object
     *          is outside the range of the minimum and maximum number of items that
     *			must be contained in this type as specified by this constraint</li>
     *	 </ul>
     *
     * @param obj the object to check for constraint conformance
     * @exception AsnException a problem occured constraining the 
     *				object
     */
    public void check(AsnObject obj) throws AsnException
	{
		int cnt;
		// The count is the number of members for SEQUENCE OF and SET OF, the number of octets for
		// octet strings, the value of getLength for bit strings and the string length for other
		// strings.
		if (obj instanceof AsnSequenceOf)
			cnt = ((AsnSequenceOf)obj).size();
		else if (obj instanceof AsnSetOf)
			cnt = ((AsnSetOf)obj).size();
		else if (obj instanceof AsnOctetString)
			cnt = ((AsnOctetString)obj).getValue().length;
		else if (obj instanceof AsnBitString)
			cnt = (int)(((AsnBitString)obj).getLength());
		else if (obj instanceof AsnString)
			cnt = ((AsnString)obj).getValue().length();
		else
			throw new AsnException(AsnLogFacility.getString("Asn_Exception58",
																	new Object[] {obj.toString()}));
		// Both ends are inclusive: with min 1 and max 4, counts 1 to 4 pass and 0 or 5 fail.
		if (cnt < minimum || cnt > maximum)
			throw new AsnException(AsnLogFacility.getString("Asn_Exception59",
																	new Object[] {new Integer(minimum), new Integer(cnt), new Integer(maximum)}));
	}
     
    /**
     * Create a deep copy.
     */
	public Object clone()
	{
		try {
        	// The fields are plain ints, so the shallow copy from Object.clone is already a full
        	// copy.
        	return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
			throw new Error(e.toString());
        }	
	}
}
