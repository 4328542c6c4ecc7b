package com.pribenix.asn;

import com.pribenix.utils.Indent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * SEQUENCE OF type.  All elements must be the same type.
 * Contents are kept in a vector.
 */
public abstract class AsnSequenceOf extends AsnStructured 
{
  /** Base meta-information. */
  protected AsnMember info;
    
  /** Other members kept in a vector. */
  protected Vector members;

  /** Construct a sequence of.  For use by subclasses. */
  protected AsnSequenceOf(AsnMember info) 
  {
    super(AsnTag.TagSequenceOf);
    
    if(info == null)
    {
      throw new NullPointerException(AsnLogFacility.getString("Asn_Exception43"));
    }
    
    this.info = info;
    members  = new Vector();
  }

  /**
   * Handles assignment of a single member.  This implementation
   * just adds the element to the vector.
   */
  protected void handleNextMember(AsnMember mi, AsnObject obj) 
  throws AsnException 
  { 
    members.addElement(obj); 
  }

  /**
   * Finish decoding.
   */
  protected void finishDecodingMembers() 
  throws AsnException
  { }

  /** 
   * Initialize decoding.
   */
  protected void startDecodingMembers() 
  throws AsnException 
  { 
    members.removeAllElements(); 
  }

  /**
   * Used in decoding.
   */
  protected AsnMember getNextMember(AsnTag t) 
  throws AsnException 
  {
    // Every element shares the same single metadata entry, so position 0 is always the one
    // checked.
    if (matchTag(t, info, 0))
    {
      return info;
    }
    else
    {
      throw new AsnException(AsnLogFacility.getString("Asn_Exception44", 
        new Object[] {t, this.getClass().getName()}));
    }
  }
  
  /**
   * Used in encoding.
   */
  long encodeContents(OutputStream out, int stopAt) throws IOException 
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    for (Enumeration e = members.elements(); e.hasMoreElements();)
    {
      AsnObject member = (AsnObject)e.nextElement();
      // Elements are encoded in list order, and none are skipped.
      encodeMember(member, info, bytes, stopAt);
    }
    
    byte[] barray = bytes.toByteArray();
    out.write(barray);
    return barray.length;
  }

  /**
   * Retrieve the encoded length of the contents of this object, or -1
   * if any member's length is unknown.
   * Public for use by other package members.  Do not use otherwise.
   */
  public long contentsLength(int stopAt) 
  throws AsnException 
  {
    long retval = 0;
    for (Enumeration e = members.elements(); e.hasMoreElements();)
    {
      AsnObject obj = (AsnObject)e.nextElement();
      long tmp = memberEncodedLength(info, obj, stopAt);
      if (tmp < 0)
      {
        return -1;
      }
      retval += tmp;
    }
    return retval;
  }
  
  /**
   * Returns the number of elements in this SEQUENCE OF object
   */
  public int size() 
  {
    return members.size();
  }
  
  /**
   * Retrieve a member of this SEQUENCE OF object.
   */
  public AsnObject getValue(int indx) 
  {
    return (AsnObject)members.elementAt(indx);
  }

  /**
   * Sets a member value for this SEQUENCE OF object.
   * If indx is greater than the current size of the vector,
   * an IllegalArgumentException is thrown.
   */
  public void setValue(int indx, AsnObject newMemb) 
  {
    if (newMemb == null) 
    {
      throw new NullPointerException(AsnLogFacility.getString("Asn_Exception29"));
    }

		// The class check is bypassed when the declared member class is AsnAny or a subclass of
		// it, so an ANY list accepts any AsnObject.
		if (! info.getMemberClass().isInstance(newMemb) &&
          ! (anyClass==null ? anyClass = classForName("com.pribenix.asn.AsnAny") : anyClass).isAssignableFrom(info.getMemberClass()))
		{
			throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception42", 
				new Object[] { newMemb.getClass().getName(), info.getMemberClass().getName() }));
		}

    int size = members.size();

    // Indices are 0 through size. Using indx equal to size appends, so the list can only grow one
    // element at a time.
    if (indx > size) 
    {
      throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception45"));
    }
    else if (indx == size)
    {
      members.addElement(newMemb);
    }
    else
    {
      members.setElementAt(newMemb, indx);
    }
  }
  
  /**
   * Appends a value to the end of the list.
   */
  public void addValue(AsnObject newMemb) 
  {
    if (newMemb == null) 
    {
      throw new NullPointerException(AsnLogFacility.getString("Asn_Exception29"));
    }

	if (! info.getMemberClass().isInstance(newMemb) &&
        (!(anyClass==null ? anyClass = classForName("com.pribenix.asn.AsnAny") : anyClass).isAssignableFrom(info.getMemberClass()))) {

			throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception42", 
				new Object[] { newMemb.getClass().getName(), info.getMemberClass().getName() }));
	}
    
    members.addElement(newMemb);
  }
  
  /**
   * Removes (resets) a member in the vector.
   */
  public void deleteValue(int indx) 
  {
    // Removes the element, which shifts every later element down by one, instead of resetting it
    // to a default.
    members.removeElementAt(indx);
  }

  /**
   * Output string for this type.
   */
  public String toString(int indent) 
  {
    String retval = Indent.indent(indent) 
                  + AsnTag.TagSequenceOf.toString().trim()
                  + " " + getClassString() + "{\n";

    for (Enumeration e = members.elements(); e.hasMoreElements();)
    {
      AsnObject obj = (AsnObject)e.nextElement();
      retval += obj.toString(indent+2) + "\n";
    }

    retval += Indent.indent(indent) + "}";
    return retval;
  }

  /**
   * Equality test.
   */
  public boolean equals(Object o) 
  {
    if (! (o instanceof AsnSequenceOf))
    {
      return false;
    }
    return equals((AsnSequenceOf)o);
  }
  
  /**
   * Equality test.
   */
  public boolean equals(AsnSequenceOf seqOf) 
  {
    if(! info.equals(seqOf.info))
    {
      return false;
    }

    if(members.size() != seqOf.members.size())
    {
      return false;
    }

    Enumeration it   = members.elements();
    Enumeration that = seqOf.members.elements();
    while(it.hasMoreElements())
    {
      AsnObject m1 = (AsnObject)it.nextElement();
      AsnObject m2 = (AsnObject)that.nextElement();
      // Elements are compared in order, so the same values in a different order are not equal.
      if(! m1.equals(m2))
      {
        return false;
      }
    }
    return true;
  }
  
  /**
   * The hashCode method.
   */
  public int hashCode() 
  {
    int retval = 0;
    for (Enumeration e = members.elements(); e.hasMoreElements();)
    {
      retval += ((AsnObject)e.nextElement()).hashCode();
    }
    return retval;
  }

  /**
   * This method is used to retrieve the member info specific
   * to this type of SEQUENCE OF (i.e. the M of the spec).
   */
  public AsnMember getMemberInfo() 
  {
    return info;
  }

  /**
   * Clones this AsnSequenceOf object.
   */
  public Object clone() 
  {
    AsnSequenceOf obj = (AsnSequenceOf)super.clone();
    obj.members = (Vector)members.clone();
    for (int i=0;i< members.size();i++) 
    {
      if(members.elementAt(i)!=null) 
      {
        obj.members.setElementAt(((AsnObject)members.elementAt(i)).clone(), i);
      }
    }
    obj.info = (AsnMember)info.clone();
    return obj;
  }

  /**
   * @see AsnStructured 
   */
  protected MembersIterator iterateMembers() 
  {
    return new SimpleMembersIterator(members.elements());
  }

  // Lazily resolved AsnAny class.
  private static Class anyClass;

  /**
   * Any failure to load the class is thrown as an error, so callers never get null back.
   */
  static Class classForName(String name)
  {
    Class a=null;
    try{
      a=Class.forName(name);
    }catch(ClassNotFoundException e){
      throw new NoClassDefFoundError(e.getMessage());
    }
    return a;
  }

}
