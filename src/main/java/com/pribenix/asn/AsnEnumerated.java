package com.pribenix.asn;

import com.pribenix.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Abstract representation of ASN Enumerated type
 */
public abstract class AsnEnumerated
   extends
      AsnPrimitive
{
    /**
     * contains the strings ids to 'integer' objects
     */
	protected Hashtable vals;
    /**
     * contains the 'integers' to mapped string values
     */
    protected Hashtable ids;
    /**
     * The current value of the enumeration
     */
	protected int val;    

    /**
     * Creates an <code>AsnEnumerated</code> with the given identifiers and 
     * parallel values as well as the initial value.
     * @param ids the identifiers for the choices available for this element, which
     * are used to fill the enumeration.  Parallel to the values array.  None of the ids 
     * may be null.
     * @param vals the values for the choices available for this element, which
     * are used to fill the enumeration.  Parallel to the ids array.
     * Duplicate identifiers or duplicate values cause an exception to be thrown.
     * @param initialValue the initial value to give the <code>AsnEnumeration</code>,
     * which must be one of the ints already loaded with the <code>vals</code>.  Note:
     * the value itself, NOT the corresponding index in the array is used.
     * 
     */
    protected AsnEnumerated(String[] ids, int[] vals, int initialValue)
    {
        // The tag is fixed to Enumerated whatever the subclass.
        super(AsnTag.TagEnumerated);
        if (ids == null)
        {
            throw new NullPointerException(AsnLogFacility.getString("Asn_Exception61"));
        }
        if (vals == null)
        {
            throw new NullPointerException(AsnLogFacility.getString("Asn_Exception62"));
        }
        if (ids.length != vals.length)
        {
            throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception63", new Object[] {new Integer(ids.length), new Integer(vals.length)}));
        }
        // Two tables are kept in step: identifier to value, and value to identifier. Each lookup
        // direction is one hash lookup.
        this.ids = new Hashtable();
        this.vals = new Hashtable();
        int i;
        Integer newval;
        for (i=0; i<vals.length; i++)
        {
        	newval = new Integer(vals[i]);
        	// Hashtable.put returns the previous mapping, so a non-null result means the
        	// identifier repeats. A null identifier makes put throw NullPointerException. Tables
        	// partly filled before a throw are discarded with the failed object.
        	if (this.vals.put(ids[i], newval) != null)
        	{
        		throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception64", new Object[] {ids[i]}));
        	}
        	// Same check in the reverse table, so two identifiers sharing one value are rejected.
        	// Example: ids {"a","b"} with vals {1,1} fails on "b".
        	if (this.ids.put(newval, ids[i]) != null)
        	{
        		throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception65", new Object[] {newval}));
        	}
        }
        // The initial value goes through setValue, so one that is absent from vals is rejected
        // here.
        setValue(initialValue);
    }
    
    /**
     * Same as {@link #AsnEnumerated(String[],int[],int) this(ids, vals, vals[0])}.
     */    
    protected AsnEnumerated(String[] ids, int[] vals)
    {
    	// vals[0] is read before the null check in the main constructor runs. A null vals
    	// therefore throws NullPointerException without the custom message, and an empty array
    	// throws ArrayIndexOutOfBoundsException.
    	this(ids,vals,vals[0]);
    }
    
    /*
     * Decodes the contents as a signed integer of at most four bytes.
     */
    protected long decodeContents(InputStream in, AsnTag bertag, AsnLen len, int depth) throws IOException
    {
        // Contents longer than four bytes cannot fit an int and are rejected before reading.
        if (len.length() > 4)
        {
            throw new AsnException(AsnLogFacility.getString("Asn_Exception12"));
        }

        byte[] vbuf = new byte[(int)len.length()];
        StreamUtils.readFully(in, vbuf);
        // Two's-complement big-endian: bytes FF FE give -2, and 00 80 gives 128. A zero length
        // gives an empty array, which BigInteger rejects with NumberFormatException.
        BigInteger bi = new BigInteger(vbuf);
        // The decoded value is stored directly, bypassing setValue. It may not be one of the
        // enumeration's values, and getValueIdentifier then returns null.
        val = bi.intValue();
        return len.length();
    }

	long encodeContents(OutputStream out, int limit)
		throws IOException
	{
		// Encoding is delegated to AsnInteger so the contents use the same minimal
		// two's-complement form as INTEGER.
		return (new AsnInteger(BigInteger.valueOf(val))).encodeContents(out, limit);
	}
	
	/**
	 * Must stay consistent with encodeContents, since both build the same AsnInteger.
	 */
	public long contentsLength(int limit)
		throws AsnException
	{
		return (new AsnInteger(BigInteger.valueOf(val))).contentsLength(limit);
	}

    /**
     * Returns the value currently populating this <code>AsnEnumerated</code>, which
     * will correspond to the <code>int</code> that was mapped to the identifier this.getValueIdentifier(),
     * or the initial value if it was never set.
     */
    public int getValue()
    {
    	return val;
    }
    
    /**
     * Sets the int mapping for this enumeration.
     * @throws IllegalArgumentException if <code>val</code> is not
     * one of the current enumeration's values
     */
    public void setValue(int val)
    {
    	// Only values registered at construction are accepted; the object is left unchanged on
    	// failure.
    	if (!ids.containsKey(new Integer(val)))
    	{
    		throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception67", new Object[] {new Integer(val)}));
    	}
    	this.val = val;
    }
    
    /**
     * Returns the corresponding enumeration identifer for this <code>AsnEnumerated</code>,
     * or the identifier for the initial value if it was never set.
     */
    public String getValueIdentifier()
    {
    	return (String)ids.get(new Integer(val));
    }
    
    /**
     * Sets the mapping for this enumeration by providing the identifer.
     * @throws NullPointerException if the identifer provided is null
     * @throws IllegalArgumentException if <code>identifier</code> is not
     * one of the current enumeration's identifiers
     */
    public void setValue(String identifier)
    {
    	// Hashtable.get throws NullPointerException on a null identifier, as documented above.
    	Integer val = (Integer)vals.get(identifier);
    	if(val == null)
    	{
    		throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception68", new Object[] {identifier}));
    	}
    	this.val = val.intValue();
    }

    /**
     * Returns a snapshot (i.e. the returned array is not linked to this structure) of all of
     * the currently valid identifiers that can be populated to this
     * <code>AsnEnumerated</code>.
     */
    public String[] getIdentifiers()
    {
    	// Order follows the hashtable's iteration, not the constructor's arrays. getValues walks
    	// the same key set, so while the tables are unchanged, index i of both arrays refers to
    	// the same pair.
    	String[] idarr = new String[vals.size()];
    	int i=0;
    	Enumeration e = vals.keys();
    	while (e.hasMoreElements())
    	{
    		idarr[i++] = (String)e.nextElement();
    	}
    	return idarr;
    }

    /**
     * Returns a snapshot (i.e. the returned array is not linked to this structure) of all of
     * the <code>int</code> mappings to identifiers that can be assigned to this
     * <code>AsnEnumerated</code>.
     */
    public int[] getValues()
    {
    	int[] valarr = new int[ids.size()];
    	int i=0;
    	// Iterates identifiers and looks up each value, which keeps the order parallel to
    	// getIdentifiers.
    	Enumeration e = vals.keys();
    	while (e.hasMoreElements())
    	{
    		valarr[i++] = ((Integer)vals.get(e.nextElement())).intValue(); 
    	}
    	return valarr;
    }

    public String toString(int tagnum)
    {
        String s = AsnTag.TagEnumerated.toString(tagnum);
			return s + "(" + this.getValueIdentifier() + "(" + val + "))";
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof AsnEnumerated))
        {
            return false;
        }

        return equals((AsnEnumerated) obj);
    }

    public boolean equals(AsnEnumerated obj)
    {
        // Objects are equal only when they have the same concrete class and value. Two enumeration
        // types that share the number 1 are not equal.
        return getClass() == obj.getClass() && val == obj.val;
    }

    public int hashCode()
    {
        // Mixes in the class so that equal values of different enumeration types tend to hash
        // apart, consistent with equals.
        return getClass().hashCode()*71 + val;
    }
    
}
