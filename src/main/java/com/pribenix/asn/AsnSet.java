package com.pribenix.asn;

import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** 
 * The superclass of all classes that represent an ASN.1 SET.
 * Objects of type <CODE>AsnSet</CODE>, or any of its 
 * subclasses should not be created directly. Use one of its subclasses 
 * instead.
 * <P>
 * Subclasses of <CODE>AsnSet</CODE> must implement the abstract methods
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
public abstract class AsnSet extends AsnStructured
{
    /** A list of all member definitions which subclasses use to identify the set of members
        they represent and to identify valid contents of more general member classifications.
    */
    protected AsnMember[] info;
    /** A table in which member objects are stored so they can be quickly and easily retrieved. */
    protected Hashtable members;

	/**
	 * Set by startDecodingMembers and filled by handleNextMember; finishDecodingMembers reads it,
	 * so decoding must start before members are handled or finished.
	 */
	boolean[] present = null;
	
	/**
	 * Returns the explicit tag of member i, or failing that the universal tag of its member class;
	 * a member with neither cannot be looked up in the table and raises an exception.
	 */
	private AsnTag getMemberTag(int i) throws AsnException
	{
		AsnTag ret = info[i].getTag();
		if (ret == null)
			ret = AsnClass.getTag(info[i].getMemberClass());
		if (ret == null)
			throw new AsnException(AsnLogFacility.getString("Asn_Exception47"));
		return ret;			
	}
	
	/**
	 * Linear search over the definitions in declaration order, so the first definition whose tag
	 * matches wins when two could match.
	 */
	private int getIndex(AsnTag tag) throws AsnException
	{
		for (int i = 0; i < info.length; i++)
			if (matchTag(tag, info[i], i))
				return i;
		throw new AsnException(AsnLogFacility.getString("Asn_Exception44",
									new Object[] {tag, getClass().getName()}));
	}
	
	/**
	 * Retrieve the object pointed to be the ObjectIdentifier
	 * used to identify this member
	 */
	protected AsnObject getDefinedBy(AsnMember member) throws AsnException
	{
		// A negative index means this member names no identifying member, so there is nothing to
		// look up.
		int idby = member.getIdentifiedBy();
		if (idby < 0)
			throw new AsnException(AsnLogFacility.getString("Asn_Exception40",
																		new Object[] {getClass().getName()}));
		// Members are keyed by tag, so the identifying member's index is turned back into its tag
		// before the table lookup; the result is null when that member has no value.
		AsnTag tag = getMemberTag(idby);
		return (AsnObject)members.get(tag);
	}
	
    /**
     * Constructor for the <CODE>AsnSet</CODE> object; creates a 
     * new <CODE>AsnSet</CODE> object with the given member definitions,
     * holding only their default values.
     * This constructor is protected so that it can only be invoked from
     * subclass constructors.
     *
     * <br />Common causes of <CODE>NullPointerException</CODE>:
     * <ul>
     *   <li>class definition parameter is null</li>
     * </ul>
     *
     * @param	objClassDef the class definition array to use for inner memeber validation
     * @exception	NullPointerException the <CODE>objClassDef</CODE>
     * 									parameter is null		 
     */
    protected AsnSet(AsnMember[] objClassDef)
	{
		// Every instance carries the SET tag regardless of subclass.
		super(AsnTag.TagSet);
		
        if (objClassDef == null)
            throw new NullPointerException(AsnLogFacility.getString("Asn_Exception43"));
		info = objClassDef;
		// Members are stored by tag, so each definition must yield a distinct tag or later values
		// replace earlier ones.
		members = new Hashtable();
		// set default values
		for (int i = 0; i < objClassDef.length; i++)
		{
			AsnObject def = objClassDef[i].getDefaultValue();
			if (def != null)
			{
				// A member with no explicit tag is keyed by its default value's own tag, matching
				// how decoded values are keyed in handleNextMember.
				AsnTag tag = objClassDef[i].getTag();
				if (tag == null)
					tag = def.getTag();
				members.put(tag, def);
			}
		}	
	}
    /**
     * Decoding contents in decoding algorithm will call this method at begining of decoding value
     * 
     *
     * @exception AsnException anything goes wrong
     */
    protected void startDecodingMembers() throws AsnException
	{
		// A fresh array per decode, so presence from an earlier decode never carries over;
		// clearing the table also drops the constructor's defaults until finishDecodingMembers
		// restores them.
		present = new boolean[info.length];
        members.clear();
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
		// Throws when the tag matches no definition, so unexpected members fail the decode here.
		int i = getIndex(tag);
		return info[i];	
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
		// Keyed the same way as in the constructor: explicit tag first, else the tag of the
		// decoded value.
		AsnTag tag = member.getTag();
		if (tag == null)
			tag = value.getTag();			
        members.put(tag, value);
		// The index is found from the key tag, so an untagged member is only marked present if its
		// value's tag matches its definition.
		int index = getIndex(tag);			
		present[index] = true;				// mark it as present
	}
    /** 
	 * Decoding contents in decoding algorithm will call this method after the part of contents was decoded.
     *
     * @exception AsnException anything goes wrong
     */
	protected void finishDecodingMembers() throws AsnException
	{
		// Optional members without a value stay absent; only mandatory members are checked here.
		for (int i = 0; i < info.length; i++)
		{	// if we found a non-optional field that was not present, 
			// and a default value was specified, insert the default value
			// if no default value, throw an exception
			if (!info[i].isOptional() && !present[i])
			{
				if (info[i].getDefaultValue() == null)
					throw new AsnException(AsnLogFacility.getString("Asn_Exception41",
																		new Object[] {info[i].getMemberClass().getName(), 						
																	  	getClass().getName()}));
				// Defaults are keyed the same way as decoded values so getValue finds them by the
				// same tag.
				AsnTag tag = info[i].getTag();
				if (tag == null)
					tag = info[i].getDefaultValue().getTag();				
				members.put(tag, info[i].getDefaultValue());
			}
		}
	}
    /**
     * Encode the content of each member.
     *
     * <p />If validation information is specified for each of the
     * member class definitions, this method uses that information to validate each of
     * the members as they are being encoded.
     * 
     * @param 	dos The output stream for encoded bytes
     * @param 	algorithm The encoding rule/algorithm
     *
     * @exception AsnException anything goes wrong
     * @exception IOException anything goes wrong
     */
    long encodeContents(OutputStream dos, int algorithm) throws IOException
	{
        // Members are encoded into a buffer first so the byte count can be returned after the
        // whole set is written.
        ByteArrayOutputStream cos = new ByteArrayOutputStream();
		// first, sort the members so DER encoding works
		// and in doing so, find the index for each member
		Vector tags = new Vector();
		Vector objects = new Vector();
		Vector infoo = new Vector();
		// Local array that shadows the field, so checking for encoding leaves the decoding state
		// alone.
		boolean[] present = new boolean[info.length];
		Enumeration mems = members.keys();
        while (mems.hasMoreElements())
        {
			AsnTag tag = (AsnTag)mems.nextElement();
			
			// Every stored key must map to a definition; an unknown tag makes getIndex throw.
			int pos = getIndex(tag);
			objects.addElement(members.get(tag));
			tags.addElement(tag);
			infoo.addElement(info[pos]);
			present[pos] = true;	// optimizing... avoid an unnecesarry loop
		}
		// A mandatory member with neither a value nor a default stops the encoding before any byte
		// is written.
		for (int i = 0; i < info.length; i++)
			if (!info[i].isOptional() && !present[i])
				throw new AsnException(AsnLogFacility.getString("Asn_Exception41",
																	new Object[] {
																		info[i].getMemberClass().getName(),
																		getClass().getName()
																	}));
		// Scheme 2 needs members ordered by tag; other schemes keep the hash table's order, which
		// is not stable.
		if (algorithm == 2)
		{	// sort and compare tag info
            boolean done = false;
            // Bubble sort that keeps the three vectors in step: each swap moves tag, value and
            // definition together so encodeMember gets matching pairs.
            while (!done)
            {
            	done = true;
            	// The bound is size - 1 so the loop runs zero times for sets of zero or one
            	// member.
            	for (int x = 0; x < objects.size() - 1; x++)
            	{
            		AsnTag fa = (AsnTag)tags.elementAt(x);
					AsnObject farr = (AsnObject)objects.elementAt(x);
					AsnMember fai = (AsnMember)infoo.elementAt(x);            		
            		
            		AsnTag sa = (AsnTag)tags.elementAt(x + 1);
					AsnObject sarr = (AsnObject)objects.elementAt(x + 1);
					AsnMember sai = (AsnMember)infoo.elementAt(x + 1);            		
            		
            		if (fa.compare(sa) > 0)
            		{	// need to reverse them
						tags.setElementAt(sa, x);
						tags.setElementAt(fa, x + 1);
						objects.setElementAt(sarr, x);
						objects.setElementAt(farr, x + 1);
						infoo.setElementAt(sai, x);
						infoo.setElementAt(fai, x + 1);						
            			done = false;
            		}
            	}	
            }
		}
		
		// Encoded in the order left by the sort, so the output is tag ordered only for scheme 2.
		for (int i = 0; i < objects.size(); i++)
			encodeMember((AsnObject)objects.elementAt(i),
						 (AsnMember)infoo.elementAt(i),
						 cos, algorithm);
			
        byte[] value = cos.toByteArray();
        dos.write(value);
        return value.length;
	}
	
    /**
     * For each member, validate and then 
     * determine the lengths of each of the objects 
     * added to this set.
     * 
     * @exception AsnException anything goes wrong
     */
	public long contentsLength(int algorithm) throws AsnException
	{
		// Walks the same keys as encodeContents, so the sum matches the bytes that method writes.
		long len = 0;
		Enumeration mems = members.keys();
    	while (mems.hasMoreElements())
    	{	// find each tag, and determine the contents length
    		AsnTag tag = (AsnTag)mems.nextElement();
    		long nl = memberEncodedLength(info[getIndex(tag)], (AsnObject)members.get(tag),
											algorithm);
			// A negative member length means it cannot be known ahead of time, so the whole set
			// reports -1 rather than a partial sum.
			if (nl < 0L)
				return -1L;
			len += nl;			
    	}		
		return len;
	}
	
	/**
	 * Retrieve an <CODE>AsnObject</CODE> instance from this <CODE>AsnObject</CODE> set, 
	 * as specified by its unique <CODE>AsnTag</CODE>.
	 *
	 * <p />NOTE: This method returns objects that already exist within this <CODE>AsnObject</CODE>
	 * instance, and are not copies. Therefore, any changes made to the returned object are
	 * directly reflected into this <CODE>AsnObject</CODE> instance. You must call
	 * <CODE>setValue</CODE> to add new objects to this <CODE>AsnObject</CODE>
	 * set prior to calling the <CODE>encode</CODE> method.
	 * 
	 * <br /> Common causes of <CODE>IllegalArgumentException</CODE>:
	 * <ul>
	 *   <li>the <CODE>tag</CODE> parameter does not correspond to the tag of a member of this set.</li>
	 * </ul>
	 *
	 * @param	tag the tag to find
	 * @return the object specified by the tag; may return null	 		
	 * @exception	IllegalArgumentException the <CODE>tag</CODE>
	 * 							 parameter does not correspond to a member of
	 *							 this set		
	 */
	public AsnObject getValue(AsnTag tag)
	{	// return the default value (if it exists) if it is not present
		// An absent member falls back to its definition's default; null is returned only when
		// there is neither a value nor a default.
		AsnObject ret = (AsnObject)members.get(tag);
		if (ret == null)
		{
			try {
				// getIndex throws for a tag that belongs to no member, turned here into the
				// IllegalArgumentException the method documents.
				ret = info[getIndex(tag)].getDefaultValue();
			}
			catch (IOException e)
			{
				throw new IllegalArgumentException(e.toString());
			}
		}
		return ret;
	}

	/**
	 * Assign an <CODE>AsnObject</CODE> value to the specified 
	 * member object as specified by its unique <CODE>AsnTag</CODE>.
	 * Doing this will cause validation of the <CODE>obj</CODE> parameter
	 * against the member set definition. If you specify a null value,
	 * then it is the same as deleting the value of the member, thereby
	 * causing any previous values for that member to be discarded.
	 *
	 * <br /> Common causes of <CODE>IllegalArgumentException</CODE>:
	 * <ul>
	 *   <li>the <CODE>tag</CODE> parameter does not correspond to the tag of a member of this set.</li>
	 *   <li>parameter <CODE>obj</CODE> does not match member set definition</li>
	 * </ul>
	 *
	 *
	 * @param	tag the tag of the object to set
	 * @param	obj the object to apply to the specified tag
	 * @exception	IllegalArgumentException the <CODE>tag</CODE>
	 * 							 parameter does not correspond to a member of
	 *							 this set
	 * @see #getValue getValue		
	 * @see #deleteValue(AsnTag) deleteValue(AsnTag)				 							 	
	 */
	public void setValue(AsnTag tag, AsnObject obj)
	{
		try {
			int pos = getIndex(tag);

			// An ANY member is checked against the map table entry picked by its identifying
			// member, so that member must be set first.
			if (AsnClass.isAny(info[pos].getMemberClass()))
			{
				// Note the table name in the message comes from getTableName(pos), while the check
				// uses the identifying member's index.
				AsnObject oid = (AsnObject)members.get(getMemberTag(info[pos].getIdentifiedBy()));
				if (oid == null)
					throw new IllegalArgumentException(AsnLogFacility.getString("Asn_NoOIdSet",
																	new Object[] {new Integer(info[pos].getIdentifiedBy())}));
				// search through map table and verify it's contents
				if (!checkAny(getTableName(info[pos].getIdentifiedBy()), oid, obj))
					throw new IllegalArgumentException(AsnLogFacility.getString("Asn_SetAnyError",
																	new Object[] {obj.getClass().getName(),
																		AsnIdentifierMap.getClass(getTableName(pos), (AsnObjectId)oid)}));
			}
			else if (obj != null && !AsnClass.isInstance(info[pos].getMemberClass(), obj))
				throw new IllegalArgumentException(AsnLogFacility.getString("Asn_SetAnyError",
																	new Object[] {obj.getClass().getName(),
																		info[pos].getMemberClass().getName()}));
						
			// Null does not leave a hole: deleteValue puts back the default when there is one.
			if (obj == null)
				deleteValue(tag);
			else
        		members.put(tag, obj);
        }
        catch (AsnException ex)
        {
			throw new IllegalArgumentException(ex.toString());
		}
	}

	/**
	 * Remove the <CODE>AsnObject</CODE> member object specified
	 * by its unique <CODE>AsnTag</CODE>.
	 * 
	 * <br /> Common causes of <CODE>IllegalArgumentException</CODE>:
	 * <ul>
	 *   <li>the <CODE>tag</CODE> parameter does not correspond to a member of
	 *							 this set</li>
	 * </ul>
	 *
	 * @param 	tag the tag of the object to delete
	 * @exception IllegalArgumentException the <CODE>tag</CODE>
	 * 							 parameter does not correspond to a member of
	 *							 this set
	 * @see #setValue setValue
	 */
	public void deleteValue(AsnTag tag)
	{
		int pos;
		try {
			pos = getIndex(tag);
		}
		catch (AsnException e)
		{
			throw new IllegalArgumentException(e.toString());
		}
		// look for default value
		AsnObject ret = info[pos].getDefaultValue();
		// A member with a default never becomes absent, so getValue and encoding still see it.
		if (ret != null)
        	members.put(tag, ret);				// replace it
        else
        	members.remove(tag);			// it can not be replaced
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
        // Members are printed in definition order, not table order, so the output is stable.
        String ret = Indent.indent(indent) + AsnTag.TagSet.toString().trim() + " "+getClassString() + "{" + lineSeparator;
		// display each one...
		for (int i = 0; i < info.length; i++)
		{
			AsnObject obj;
			try {
				// A definition with no tag to look up is treated as a broken class definition and
				// raised as an Error after logging.
				obj = (AsnObject)members.get(getMemberTag(i));
			}
			catch (AsnException e) {
				StaticLog.write(AsnLogFacility.getFacility(), 2, e);
				throw new Error(e.toString());
			}
			if (obj != null)
			{
				ret += Indent.indent(indent + 2);
				if (info[i].getTag() != null)
					ret = ret + info[i].getTag();
				// The member's own indentation is cut off because the line already carries it
				// after the tag.
				ret = ret + obj.toString(indent + 2).substring(indent + 2) + lineSeparator;
			}
		}
		return ret + Indent.indent(indent) + "}";
	}
     
    /**
     * Return indication on whether an object represents
     * the same set of objects as this one.
     */
    public boolean equals(Object obj)
	{
		if (!(obj instanceof AsnSet))
			return false;
		return equals((AsnSet)obj);
	}
     
    /**
     * Return indication on whether an object represents
     * the same set of objects as this one.
     */
    public boolean equals(AsnSet obj)
	{
		// Definitions are compared as sets: each must appear somewhere in the other array,
		// whatever the order.
		if (info.length != obj.info.length)
			return false;
		for (int i = 0; i < info.length; i++)
		{
			boolean found = false;
			for (int j = 0; j < obj.info.length; j++)
				if (info[i].equals(obj.info[j]))
				{
					found = true;
					break;
				}
			if (!found)
				return false;
		}
		if (members.size() != obj.members.size())
			return false;
		
		Enumeration mems = members.keys();
        while (mems.hasMoreElements())
        {
			AsnTag key = (AsnTag)mems.nextElement();
			// Assumes both tables use the same tag keys; a missing key passes null to the member's
			// equals.
			if (!((AsnObject)members.get(key)).equals((AsnObject)obj.members.get(key)))
				return false;
		}
		return true;	
	}
     
    /**
     * Generate a hash code for this element.
     */
	public int hashCode()
	{
        // A plain sum does not depend on the hash table's order, so equal sets give equal codes.
        int val = 0;
        // for this, we'll sum up all of the values returned by the hashCode
        // functions of our members...
        Enumeration mems = members.elements();
        while (mems.hasMoreElements())
            val += ((AsnObject)mems.nextElement()).hashCode();
        return val;
    }

    /**
     * Return the array of <CODE>AsnMember</CODE> object that
     * describe the members of this set.
     */        
	public AsnMember[] getMemberInfo()
	{
		return info;
	}	
	
    /**
     * Perform a deep copy.
     * Note: No calls will be made to setMemberClass, so member information
     * is not reset as with it would if we de-encode/re-encode
     */
	public Object clone()
    {	
        AsnSet ret = (AsnSet)super.clone();
		// Presized to the member count, or to 10 when empty, since a zero capacity is not useful.
		ret.members = new Hashtable((members.size() > 0) ? members.size() : 10);

        Enumeration mems = members.keys();
        while (mems.hasMoreElements())
        {
        	Object key = mems.nextElement();
			// Keys are shared, values are cloned, so changing a member of the copy leaves the
			// original alone.
			ret.members.put(key, ((AsnObject)members.get(key)).clone());
		}
		
		// Definitions are also cloned one by one, so later changes to a copy's member classes do
		// not reach the original.
		ret.info = (AsnMember[])info.clone();
		// we want a deep copy, 
		for (int i = 0; i < info.length; i++)
			ret.info[i] = (AsnMember)info[i].clone();
		
		return ret;
    }
    
    /**
     * Return an iterator over the members and their definitions,
     * sorted by tag when the encoding scheme requires it.
     * @exception AsnException a mandatory member is missing or a tag is unknown
     */
	protected MembersIterator iterateMembers() throws AsnException
	{
		Vector tags = new Vector();
		Vector objects = new Vector();
		Vector infoo = new Vector();
		// Same collecting, checking and sorting steps as encodeContents, but ordered by the stored
		// scheme field, not an argument.
		boolean[] present = new boolean[info.length];
		Enumeration mems = members.keys();
        while (mems.hasMoreElements())
        {
			AsnTag tag = (AsnTag)mems.nextElement();
			
			int pos = getIndex(tag);
			objects.addElement(members.get(tag));
			tags.addElement(tag);
			infoo.addElement(info[pos]);
			present[pos] = true;	// optimizing... avoid an unnecesarry loop
		}
		for (int i = 0; i < info.length; i++)
			if (!info[i].isOptional() && !present[i])
				throw new AsnException(AsnLogFacility.getString("Asn_Exception41",
																	new Object[] {
																		info[i].getMemberClass().getName(),
																		getClass().getName()
																	}));
		if (scheme == 2)
		{	// sort and compare tag info
            boolean done = false;
            while (!done)
            {
            	done = true;
            	for (int x = 0; x < objects.size() - 1; x++)
            	{
            		AsnTag fa = (AsnTag)tags.elementAt(x);
					AsnObject farr = (AsnObject)objects.elementAt(x);
					AsnMember fai = (AsnMember)infoo.elementAt(x);            		
            		
            		AsnTag sa = (AsnTag)tags.elementAt(x + 1);
					AsnObject sarr = (AsnObject)objects.elementAt(x + 1);
					AsnMember sai = (AsnMember)infoo.elementAt(x + 1);            		
            		
            		if (fa.compare(sa) > 0)
            		{	// need to reverse them
						tags.setElementAt(sa, x);
						tags.setElementAt(fa, x + 1);
						objects.setElementAt(sarr, x);
						objects.setElementAt(farr, x + 1);
						infoo.setElementAt(sai, x);
						infoo.setElementAt(fai, x + 1);						
            			done = false;
            		}
            	}	
            }
		}

		// The values and their definitions are handed out as two parallel enumerations in the same
		// order.
		return new SimpleMembersIterator(objects.elements(), infoo.elements());
	}

}
