package com.pribenix.asn;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Indent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/** 
 * The superclass of all classes that represent an ASN.1 SET OF.
 * Objects of type <CODE>AsnSetOf</CODE>, or any of its subclasses should not be created directly. 
 * Use one of its subclasses instead.
 * 
 * <P>
 * Subclasses of <CODE>AsnSetOf</CODE> must implement the abstract methods
 * <CODE>getNextMember</CODE>, <CODE>startuDecodingMembers</CODE>,
 * and <CODE>finishDecodingMembers</CODE> in order to implement custom
 * decoding algorithms or decoding algorithm filters. In contrast,
 * the <CODE>decodeContents</CODE> method, used to actually invoke 
 * the decoding algorithm, MUST be defined by the primitive or 
 * constructed type that a class represents. However, in most cases,
 * you can safely call <CODE>super.decodeContents</CODE> to invoke
 * the decoding algorithm specified by the decoding scheme of the
 * <CODE>AsnDecoder</CODE> class that is invoking the <CODE>decodeContents</CODE> method.
 * 
 */
 
public abstract class AsnSetOf extends AsnStructured
{
    /** The member object specification from which this instance may make clones. */
    protected AsnMember info;
    /** An ordered set of all member objects currently contained by this instance. */
    protected Vector members;

    /**
     * Default constructor for the <CODE>AsnSetOf</CODE> object; 
     * creates an <CODE>AsnSetOf</CODE> object without any members.     
     * This constructor is protected so that it can only be
     * invoked from subclasses.
     *
     * <P>
     * <br />Common causes of <CODE>NullPointerException</CODE>:
     * <ul>
     *   <li>the <CODE>baseClass</CODE> parameter is null</li>
     *	</ul>
	 *
	 * @param	baseClass the AsnMember instance within which information of all members is stored and member lengh is contraint specifed. 
	 * @exception	NullPointerException an argument is null
	 *@see com.pribenix.asn.AsnMember
	 */     
    protected AsnSetOf(AsnMember baseClass)
	{
		// Every instance carries the SET OF tag; all members share the single definition given
		// here.
		super(AsnTag.TagSetOf);
		
        if (baseClass == null)
            throw new NullPointerException(AsnLogFacility.getString("Asn_Exception43"));
		info = baseClass;
		members = new Vector();
	}
	
    /**
     * Decoding contents in decoding algorithm will call this method at begining of decoding value
     * 
     */
    protected void startDecodingMembers() throws AsnException
	{
        // Previous members are dropped so decoding into a reused object does not append to old
        // data.
        members.removeAllElements();
	}

    /**
     * Decoding contents in decoding algorithm will call this method after TAG was decoded.
     * <P>
     * @return the AsnMember instance
     * @param tag the TAG object from encoded data stream
     * @exception AsnException anything goes wrong
     */
    protected AsnMember getNextMember(AsnTag tag) throws AsnException
	{
		// Every member must match the one definition, index 0; any other tag fails the decode.
		if (!matchTag(tag, info, 0))
			throw new AsnException(AsnLogFacility.getString("Asn_Exception44",
												new Object[] {tag, getClass().getName()}));
		return info;	
	}

    /**
     * Decoding contents in decoding algorithm will call this method after member instance was successfully created
     *        and then decoded successfully
     * <P>
     * @param 	member AsnMember instance which contains information of this member
     * @param 	value the object created and decoded successfully for this member
     * @exception AsnException anything goes wrong
     */
    protected void handleNextMember(AsnMember member, AsnObject value) throws AsnException
	{
        // Members are kept in decode order; sorting happens only when encoding.
        members.addElement(value);
	}
    /** 
	 * Decoding contents in decoding algorithm will call this method after the part of contents was decoded.
     *
     * @exception AsnException anything goes wrong
     */
	protected void finishDecodingMembers() throws AsnException
	{
		// nothing to do; subclass may override
	}
			
	/**
	 * Each member is encoded on its own so the encodings can be sorted as whole byte strings.
	 */
	long encodeContents(OutputStream dos, int algorithm) throws IOException
	{	
		Enumeration mems = members.elements();
		Vector arr = new Vector();

		int len = 0;
		// first thing to do... encode each member
        // pay attention to order requirements for DER
        while (mems.hasMoreElements())
        {
			ByteArrayOutputStream encbuf = new ByteArrayOutputStream();		// encoded buffer (value)
			Object obj = mems.nextElement();
			encodeMember((AsnObject)obj, info, encbuf, algorithm);
			byte[] tmp = encbuf.toByteArray();
			len += tmp.length;
			arr.addElement(tmp);
		}
		
		// Scheme 2 orders members by comparing their full encodings with ArrayUtils.order; other
		// schemes keep insertion order.
		if (algorithm == 2)
		{
			boolean reordered;
			// Bubble sort: repeat while a pass made a swap. The flag is true when the pass made no
			// change.
			do {
				reordered = true;
				for (int i = 0; i < arr.size() - 1; i++)
				{
					byte[] a1 = (byte[])arr.elementAt(i);
					byte[] a2 = (byte[])arr.elementAt(i + 1);
					if (ArrayUtils.order(a1, a2) > 0)
					{
						arr.setElementAt(a2, i);
						arr.setElementAt(a1, i + 1);
						reordered = false;
					}
				}
			} while (!reordered);
		}
		// Counted again over what was written so the return value matches the bytes sent to the
		// stream.
		len = 0;
		mems = arr.elements();
		// now, iterate through each component, and write it 
		while (mems.hasMoreElements())
		{	// encode the item
			byte[] temp = (byte[])mems.nextElement();	
			dos.write(temp);
			len += temp.length;
		}
        return len;
	}
	/**
	 * Sums each member's length; one unknown (negative) length makes the whole result -1.
	 */
	public long contentsLength(int algorithm) throws AsnException
	{
		long len = 0;
		Enumeration mems = members.elements();
        while (mems.hasMoreElements())
        {
			AsnObject obj = (AsnObject)mems.nextElement();
			
			// need class info first...
			long nl = memberEncodedLength(info, obj, algorithm);
			if (nl < 0L)
				return -1;
			len += nl;			
		}
		return len;
	}
	
	/**
	 * Return the number of components within this set.
	 * 
	 * @return The number of components currently contained in this set.
	 */
	public int size()
	{
		return members.size();
	}

	/**
	 * Retrieve an <CODE>AsnObject</CODE> instance from this <CODE>AsnObject</CODE> set, 
	 * as specified by its position index within the set.
	 *
	 * <p />NOTE: This method returns objects that already exist within this 
	 * <CODE>AsnObject</CODE>
	 * instance, and are not copies. Therefore, any changes made to the returned object are
	 * directly reflected into this <CODE>AsnObject</CODE> instance. You must call
	 * <CODE>setValue</CODE> to add new objects to this <CODE>AsnObject</CODE>
	 * set prior to calling the <CODE>encode</CODE> method.
	 * 
	 * <br /> Common causes of <CODE>ArrayIndexOutOfBoundsException</CODE>:
	 * <ul>
	 *   <li>the <CODE>pos</CODE> parameter does not represent a valid index of this list of objects.</li>
	 * </ul>
	 *
	 * @param	pos the position to get the object from
	 * @return the object located at index <CODE>pos</CODE>	 		
	 * @exception	ArrayIndexOutOfBoundsException the <CODE>pos</CODE>
	 * 							 parameter does not correspond to a valid index
	 *							 within this set		
	 */
	public AsnObject getValue(int pos)
	{
		return (AsnObject)members.elementAt(pos);
	}

	/**
	 * Assign an <CODE>AsnObject</CODE> value to the specified 
	 * pos index.
	 * Doing this will cause validation of the object that is being put 
	 * against this object's member specification (<CODE>AsnMember</CODE> instance. 
	 * You can specify the position <CODE>pos</CODE> to be
	 * the current size of this set to cause the object to be put
	 * at the end of the list; if you specify a <CODE>pos</CODE>
	 * greater than the size of this set, an exception is raised.
	 *
	 * <br /> Common causes of <CODE>IllegalArgumentException</CODE>:
	 * <ul>
	 *   <li>the value of <CODE>pos</CODE> is greater than the current size of the set</li>
	 *   <li>the object specified does not match the component type</li>
	 * </ul>
	 *
	 * @param	pos the position to get the object from
	 * @param	obj the object to be used
	 * @exception	ArrayIndexOutOfBoundsException the value of
	 * 							 <CODE>pos</CODE> does not correspond to a valid index within this
	 *							 <CODE>AsnObject</CODE> set.
	 * @see #getValue getValue		
	 * @see #deleteValue(int) deleteValue(int)				 							 	
	 */
	public void setValue(int pos, AsnObject obj)
	{
		// A value of the wrong class is refused unless the member class is AsnAny or a subclass,
		// which takes any object. Null passes the check and is stored.
		if (obj != null &&
			 !info.getMemberClass().isInstance(obj) &&
			 !(asnAnyClass == null ? (asnAnyClass = classForName("com.pribenix.asn.AsnAny")) :
					asnAnyClass).isAssignableFrom(info.getMemberClass()))
				throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception42",
																	new Object[] {obj.getClass().getName(),
																		info.getMemberClass().getName()}));
		int len = members.size();
        // pos equal to the size appends, so the list can grow by one at a time but has no gaps.
        if (pos > len)
			throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception45"));        
        if (pos == len)
			members.addElement(obj);
		else
        	members.setElementAt(obj, pos);
	}

	/**
	 * Add an <CODE>AsnObject</CODE> to the end of this set.
	 * Doing this will cause validation of the <CODE>obj</CODE> parameter
	 * against the member set definition.
	 *
	 * <br /> Common causes of <CODE>IllegalArgumentException</CODE>:
	 * <ul>
	 *   <li>the object <CODE>obj</CODE> does not meet the criteria
	 *       of the member set definition</li>
	 * </ul>
	 *
	 * @param	obj the object to be added
	 * @exception	IllegalArgumentException the <CODE>obj</CODE>
	 * 							 parameter does not meet the criteria
	 *							 of the member set definition				 							 				 							 	
	 */
	public void addValue(AsnObject obj)
	{
		// Same type rule as setValue; null is not refused and is added as a member.
		if (obj != null && !info.getMemberClass().isInstance(obj) &&
			 !(asnAnyClass == null ? (asnAnyClass = classForName("com.pribenix.asn.AsnAny")) :
									asnAnyClass).isAssignableFrom(info.getMemberClass()))
			throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception42",
																	new Object[] {obj.getClass().getName(),
																		info.getMemberClass().getName()}));
		members.addElement(obj);
	}

	/**
	 * Remove the <CODE>AsnObject</CODE> member object specified
	 * by position
	 * 
	 * <br /> Common causes of <CODE>ArrayIndexOutOfBoundsException</CODE>:
	 * <ul>
	 *   <li>the <CODE>pos</CODE> parameter does not correspond to a valid
	 *								  index of this set</li>
	 * </ul>
	 *
	 * @param 	pos the position of the object to remove from this set.
	 * @exception ArrayIndexOutOfBoundsException the <CODE>pos</CODE>
	 * 							 parameter does not correspond to a valid
	 *								  index of this set
	 * @see #setValue setValue
	 */
	public void deleteValue(int pos)
	{
		members.removeElementAt(pos);
	}
	 
	/**
     * Get a string representation of this set.
     *
     * <P>
     * This method is called by the <CODE>toString</CODE>, which
     * is inherited from the <CODE>java.lang.Object</CODE>. Usually, 
     * you should use the following code to generate a printable
     * form of objects that inherit from class <CODE>AsnObject</CODE>.	
     *
     * <P>
     *      <BLOCKQUOTE>
     *      System.out.println(&quot;MySpeciallyNamedAsnObject = &quot; + inst.toString()); 
     *      </BLOCKQUOTE>
     *
     * @param indent the number of spaces the member object 
     *          printable form should be indented
     */
    public String toString(int indent)
	{
        String ret = Indent.indent(indent) + AsnTag.TagSetOf.toString().trim() + " "+getClassString() + "{" + lineSeparator;
		// display each one...
		Enumeration mems = members.elements();
		while (mems.hasMoreElements())
		{
			AsnObject obj = (AsnObject)mems.nextElement();
			
			ret += obj.toString(indent + 2) + lineSeparator;
		}
		return ret + Indent.indent(indent) + "}";
	}
     
    /**
     * Return indication on whether an object represents
     * the same set as the one represented by this set.
     */
    public boolean equals(Object obj)
	{
		if (!(obj instanceof AsnSetOf))
			return false;
		return equals((AsnSetOf)obj);
	}

    /**
     * Return indication on whether an object represents
     * the same set as the one represented by this set.
     */
    public boolean equals(AsnSetOf obj)
	{
		if (!info.equals(obj.info))
			return false;
		if (members.size() != obj.members.size())
			return false;
			
		// Marks the other set's members already matched, so duplicates must appear the same number
		// of times in both. Order is ignored, and the search costs n squared.
		boolean[] order = new boolean[members.size()];
		for (int i = 0; i < order.length; i++)
		{
			boolean found = false;
			for (int j = 0; j < order.length; j++)
			{
				if (order[j])
					continue;			// already been used
				// Calls equals on the other set's member, so a null there throws
				// NullPointerException.
				if (obj.members.elementAt(j).equals(members.elementAt(i)))
				{
					found = true;
					order[j] = true;	// so, another doesn't get in who is already compared
					break;
				}
			}
			if (!found)
				return false;			
		} 
		return true;		
	}
     
    /**
     * Generate a hash code for this set.
     */
	public int hashCode()
	{
        // A plain sum matches equals, which ignores order.
        int val = 0;
        // for this, we'll sum up all of the values returned by the hashCode
        // functions of our members...
        Enumeration mems = members.elements();
        while (mems.hasMoreElements())
        {
            val += ((AsnObject)mems.nextElement()).hashCode();
        }
        return val;
    }

    /**
     * Return the <CODE>AsnMember</CODE> object that
     * describe the member of this set.
     */        
	public AsnMember getMemberInfo()
	{
		return info;
	}

    /**
     * Perform a deep copy of this set.
     */    
	public Object clone()
	{
        AsnSetOf ret = (AsnSetOf)super.clone();
		// The cloned Vector shares elements, so each non-null one is replaced with its own clone.
		ret.members = (Vector)members.clone();
		for (int i = 0; i < members.size(); i++)
			if (members.elementAt(i) != null)
				ret.members.setElementAt(((AsnObject)members.elementAt(i)).clone(), i);
		
		ret.info = (AsnMember)info.clone();
		return ret;
    }

    /**
     * Return an iterator over the members of this set.
     */
	protected MembersIterator iterateMembers()
	{
		return new SimpleMembersIterator(members.elements());
	}

	/**
	 * Loaded lazily on first use by the type checks; the class is looked up by name.
	 */
	private static Class asnAnyClass;
	
	static Class classForName(String cn)
	{
			try
			{
				// A missing class is raised as an Error, not a checked exception, since it means
				// the library itself is incomplete.
				return Class.forName(cn);
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
	}

}
