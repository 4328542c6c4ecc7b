package com.pribenix.asn;

import com.pribenix.utils.Indent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * A SEQUENCE.  This is a structured type with multiple members.  Note that
 * this specification doesn't require that the members of a SEQUENCE have
 * unique tags - so the decoding algorithm may be recursive.  Some sequence
 * elements may be optional.
 */
public class AsnSequence extends AsnStructured 
{
	private static final long serialVersionUID = 0L;

	/** Metadata about members of this type.  */
  protected AsnMember[] info;

  /** Vector of resolved AsnObjects. */
  protected Vector members;   // contains resolved members of this type

  /** Specifies that listeners will be called BEFORE each member is decoded */
  public static final int START_DEC = 0;

  /** Specifies that listeners will be called AFTER each member is decoded */
  public static final int END_DEC = 1;

  /** Specifies that listeners will be called BEFORE each member is encoded */
  public static final int START_ENC = 2;

  /** Specifies that listeners will be called AFTER each member is encoded */
  public static final int END_ENC = 3;

  /** Listeners for start_dec events.  Indexed by member number. */
  protected HashMap startDecListeners = new HashMap();

  /** Listeners for end_dec events.  Indexed by member number. */
  protected HashMap endDecListeners = new HashMap();

  /** Listeners for start_enc events.  Indexed by member number. */
  protected HashMap startEncListeners = new HashMap();

  /** Listeners for end_enc events.  Indexed by member number. */
  protected HashMap endEncListeners = new HashMap();

  private int nextCandidateMember = 0;  // Next member to decode.

  private int encCount = 0;   // Next member to encode.


  /**
   * Retrieves the member of this SEQUENCE that specifies the type of elem.
   * @param elem the member to check for a Definitive ID.
   * @throws AsnException if there is a problem.
   * @return AsnObject object specified by the definedBy field of elem.
   */
  protected AsnObject getDefinedBy(AsnMember elem) 
  throws AsnException
  {
    // A negative index means the member has no identifying field.
    int definedByIndex = elem.getIdentifiedBy();
    if (definedByIndex < 0)
      throw new AsnException(AsnLogFacility.getString("Asn_Exception40", 
            new Object[] {this.getClass().getName()}));
    
    // This is the already-decoded or already-set member at that index, usually the object id that
    // selects the ANY type.
    return (AsnObject)members.elementAt(definedByIndex);
  }


  /**
   * Constructor for a new SEQUENCE object.  
   * @param margs metadata for members of this SEQUENCE
   */
  protected AsnSequence(AsnMember[] margs) 
  {
    super(AsnTag.TagSequence);
    info = margs;
    members = new Vector();
  }


  /**
   * Install sequence metadata.  If the metadata needs modifying prior
   * to use, it must be set here.
   */
  protected void setInfo(AsnMember[] margs)
  {
    info = margs;
  }


  /**
   * Initializes components of a SEQUENCE if they are not present.
   * Sets all SEQUENCE component values to their specified defaults. 
   * Throws IllegalArgumentException if a member's identifying field
   * index lies outside the metadata.
   */
  protected void initMembers()
  {
    // Put in the defaults.
    if (info != null) 
    {
      for (int i = 0; i < info.length; i++) 
      {
        // The check only compares against the upper bound. The value -1 passes, since getDefinedBy
        // treats a negative value as having no identifying field.
        if (info[i].getIdentifiedBy() < info.length)
        {
          // Fills one slot per metadata entry, so that setValue and deleteValue can use
          // setElementAt at any index below info.length.
          members.addElement(info[i].getDefaultValue());
        }
        else
        {
          throw new IllegalArgumentException(AsnLogFacility.getString("Asn_IdentByOOB", 
                new Object[] {new Integer(info[i].getIdentifiedBy())}));
        }
      }
    }
  }


  /**
   * Appends a decoded member to this sequence object.
   * @param mInfo the AsnMember descriptor.
   * @param newObject the resolved AsnObject
   */
  protected void handleNextMember(AsnMember mInfo, AsnObject newObject) 
  throws AsnException 
  {
    members.addElement(newObject);
    
    // Notify listeners that this member has been decoded.
    onEvent(members.size() - 1, newObject, endDecListeners);
  }

    
  /**
   * Invoke listeners of the specified type.
   */
  protected void runListeners(int memberNum, AsnObject member, Vector v)
  throws AsnException
  {
    Enumeration e = v.elements();
    while (e.hasMoreElements())
    {
      AsnDecodeListener adl = (AsnDecodeListener)e.nextElement();
      adl.handle(memberNum, this, member);
    }
  }
  
  
  /**
   * Method called when an event occurs during encoding or decoding.
   * @param memberNum zero-based index of member in this sequence.
   * @param member resolved object that caused this event.
   * @param map map of listeners for this event type.
   * @throws AsnException if the listener detects errors during
   * encoding or decoding.
   */
  protected void onEvent(int memberNum, AsnObject member, HashMap map)
  throws AsnException
  {
    // Listeners registered for this exact member run first. Listeners registered under -1 (all
    // members) run after them.
    Vector v = (Vector)map.get(new Integer(memberNum));
    Vector defaultVec = (Vector)map.get(new Integer(-1));
    if (v != null)
    {
      runListeners(memberNum, member, v);
    }
    
    if (defaultVec != null)
    {
      runListeners(memberNum, member, defaultVec);
    }
  }

  
  /**
   * Signals that a field is beginning decoding.
   */
  protected void onStartDecode(AsnObject member)
  throws AsnException
  {
    // The member that is about to be decoded has index members.size(), because earlier members,
    // including skipped ones, are already appended.
    onEvent(members.size(), member, startDecListeners);
  }

    
  /**
   * Signals that a field is beginning encoding.
   */
  protected void onStartEncode(AsnObject member)
  throws AsnException
  {
    onEvent(encCount, member, startEncListeners);
  }

  
  /**
   * Signals that a field is done encoding.
   */
  protected void onEndEncode(AsnObject member)
  throws AsnException
  {
    // The counter advances only after the end event, so a start event and its end event report the
    // same member number. iterateMembers resets it to 0.
    onEvent(encCount++, member, endEncListeners);
  }
  
  
  /**
   * Returns true if the field at memberNum has already been decoded.
   */
  public boolean isFieldDecoded(int memberNum)
  {
    // Decoding appends in order, so memberNum below the current size means that slot has been
    // filled, even if it holds null for a skipped optional member.
    return (members.size() > memberNum);
  }
  
    
    
  /**
   * Used in decoding.
   * Must be called after the last member of a SEQUENCE type has been 
   * processed, and before any information in the object is used.
   * Specifically, this method is called after the last member remaining
   * in the byte input stream has been processed.  If there are any 
   * additional expected SEQUENCE elements, default values are used for
   * those elements.
   */
  protected void finishDecodingMembers()
  throws AsnException 
  {
    // If the sequence ends before all of the members have been
    // decoded or processed, fill in defaults or raise an exception.
    for (int i = nextCandidateMember; i < info.length; i++) 
    {
      AsnMember meminfo = info[i];
      if (meminfo.isOptional())
      {
        // Optional members missing at the end are stored as null, keeping members.size() equal to
        // info.length for iterateMembers.
        members.addElement(null);
      }
      else if (meminfo.getDefaultValue() == null)
      {
        throw new AsnException(AsnLogFacility.getString("Asn_Exception41", 
              new Object[] {meminfo.getMemberClass().getName(), 
                            this.getClass().getName()}));
      }
      else
      {
        members.addElement(meminfo.getDefaultValue());
      }
    }
  }
  
    
  /**
   * Used in decoding.
   */
  protected void startDecodingMembers()
  throws AsnException 
  {
    // Both of these must be reset together. getNextMember and onStartDecode take the position from
    // them, and a stale member list would misnumber every later member.
    members.removeAllElements();
    nextCandidateMember = 0;
  }
  
      
  /**
   * Used in decoding.
   * Skipped optional members are recorded as null, skipped members with
   * defaults get their default value.  The decoding position only advances
   * when a member matches the tag.
   */
  protected AsnMember getNextMember(AsnTag t)
  throws AsnException 
  {
    int lastChance = info.length;
    int candidate = nextCandidateMember;
    
    // There are more encoded elements than the metadata allows, for example a fourth element in a
    // three-member SEQUENCE.
    if (candidate >= info.length) 
    {
      throw new AsnException(AsnLogFacility.getString("Asn_ExtraMembers", 
          new Object[] {t.toString(), this.getClass().getName()}));
    }

    // Walks forward from the last matched slot, so a SEQUENCE with one required member and two
    // defaulted ones can still match a tag that belongs to the third member, filling the skipped
    // ones as it goes.
    do {
      AsnMember meminfo = info[candidate];

      // On a match the decode position moves just past this member. The caller is expected to
      // append the decoded value, so that members.size() stays equal to nextCandidateMember.
      if (matchTag(t, meminfo, candidate)) {
        nextCandidateMember = candidate + 1;
        return meminfo;
      }
      
      // A skipped optional member is recorded as null rather than left out, so that members stays
      // indexed by position in info.
      if (meminfo.isOptional()) {
        members.addElement(null);
      }
      else if (meminfo.getDefaultValue() == null) {
        // A skipped member that is neither optional nor defaulted means the input is missing a
        // required element, so decoding stops here.
        throw new AsnException(AsnLogFacility.getString("Asn_UnmatchedElement", 
              new Object[] {t.toString(), this.getClass().getName(), 
                            meminfo.getMemberClass().getName()}));
      }
      else {
        members.addElement(meminfo.getDefaultValue());
      }
      candidate++;

    } while (candidate < lastChance);
    
    // Reached only when every remaining candidate was optional or defaulted and none matched the
    // tag.
    throw new AsnException("Could not match tag "
       + t.toString() + " while decoding " + this.getClass().getName());
  }
  
    
  /**
   * Used in encoding.
   */
  long encodeContents(OutputStream out, int stopAt) 
  throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    
    // Members are encoded into a buffer first, so the returned length counts only what was written
    // for the contents.
    for (int i=0;i < info.length;i++) 
    {
      AsnMember meminfo = info[i];
      AsnObject member = (AsnObject)members.elementAt(i);

      // A null optional member is left out of the encoding entirely.
      if (member != null) 
      {
        encodeMember(member, meminfo, bytes, stopAt);
      } 
      else if (! meminfo.isOptional()) 
      {
        // Internal error.
        throw new AsnException(AsnLogFacility.getString("Asn_Exception41", 
            new Object[] {meminfo.getName(), this.getClass().getName()}));
      }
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

    for (int i=0; i < info.length; i++) 
    {
      AsnMember meminfo = info[i];
      AsnObject member = (AsnObject)members.elementAt(i);
      long tmp = memberEncodedLength(meminfo, member, stopAt);
      // One member of unknown length makes the whole contents length unknown.
      if (tmp < 0) return -1;
      retval += tmp;
    }
    return retval;
  }


  /**
   * Returns the number of elements in this SEQUENCE. 
   */
  public int size() 
  {
    return info.length;
  }

    
  /**
   * Retrieves the value of a member variable of this SEQUENCE type. 
   */
  public AsnObject getValue(int indx) 
  {
    AsnObject retval = null;
    // Before any decode or set, members is empty, so only defaults are returned. After that, indx
    // must be below info.length.
    if (members.size() > 0) 
    {
      retval = (AsnObject)members.elementAt(indx);
    }
    if (retval == null) 
    {
      retval = info[indx].getDefaultValue();
    }
    return retval;
  }

    
  /**
   * Sets a member variable of this SEQUENCE type.  
   */
  public void setValue(int indx, AsnObject mobj) 
  {
    int nmbrs = members.size();
    
	// If in unintialized state, fill in defaults first

    if (nmbrs == 0) 
    {
      initMembers();
    }

    // An ANY member can only be checked against the member that identifies it, so that member must
    // be set first.
    if (AsnClass.isAny(info[indx].getMemberClass()))
    {
      if (info[indx].getIdentifiedBy() >= 0)
      {
        AsnObject obj = (AsnObject)members.elementAt(info[indx].getIdentifiedBy());
        if (obj == null)
        {
          throw new IllegalArgumentException(AsnLogFacility.getString("Asn_NoOIdSet",
						new Object[] {new Integer(info[indx].getIdentifiedBy())}));
        }
        
        // checkAny decides whether mobj fits the class mapped from the identifying object. A null
        // mobj fails this check and counts as a missing required field.
        if (! checkAny(getTableName(info[indx].getIdentifiedBy()), obj, mobj))
        {
          if (mobj == null)
          {
            throw new IllegalArgumentException(AsnLogFacility.getString("Asn_RequiredField", 
                                    new Object[] {info[indx].getName()}));
          }
          else
          {
            String className = AsnIdentifierMap.getClass(getTableName(info[indx].getIdentifiedBy()), (AsnObjectId)obj);
            if (className == null)
            {
              throw new IllegalArgumentException(AsnLogFacility.getString("Asn_NoOidMapEntry", 
                                new Object[] {obj.toString(), 
                                              getTableName(info[indx].getIdentifiedBy())}));
            }
            else
            {
        			throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception42", 
									new Object[] {mobj.getClass().getName(), className}));
            }
            
          }
        }
      }
    }
    else if (mobj != null && ! mobj.getTag().equals(info[indx].getTag()))
    {
    	// Verify the class of this object against the MemberInfo class.
    	Class mclass = info[indx].getMemberClass();
    	if (! AsnClass.isInstance(mclass, mobj))
    	{
			throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception42", 
				new Object[] { mobj.getClass().getName(), mclass.getName() }));
    	}
    }

    // Setting null restores the member's default, which is itself null for members with no
    // default.
    if (mobj == null) 
    {
      members.setElementAt(info[indx].getDefaultValue(), indx);
    } 
    else 
    {
      // Object ids are cloned on set, so one id instance is never shared between two structures.
      if (mobj instanceof AsnObjectId) 
      {
        // Special case ObjectIds.
        // Clone it so it doesn't get aliased to more than one ASN structure.
        mobj = (AsnObject)((AsnObjectId)mobj).clone();
      }
      members.setElementAt(mobj, indx);
    }
  }

    
  /**
   * Removes (resets) an element.
   */
  public void deleteValue(int indx) 
  {
    members.setElementAt(info[indx].getDefaultValue(), indx);
  }

    
  /**
   * Output string for this type.
   */
  public String toString(int indent) 
  {
    String retval = Indent.indent(indent) 
                  + AsnTag.TagSequence.toString().trim()
                  + " " + getClassString() + "{" + lineSeparator;

    for (int i = 0; i < info.length; i++) 
    {
      AsnObject obj = (AsnObject)members.elementAt(i);
      if (obj != null) 
      {
        retval += Indent.indent(indent+2);
        if (info[i].getTag() != null) 
        {
          retval += info[i].getTag();
        }
        // The child output starts with its own indentation, so those characters are cut off
        // because the indent and tag were already written on this line.
        retval += obj.toString(indent+2).substring(indent+2) + lineSeparator;
      }
    }

    return (retval + Indent.indent(indent) + "}");
  }


  /**
   * Compares this SEQUENCE object to another.
   */
  public boolean equals(Object o) 
  {
    if (! (o instanceof AsnSequence)) {
      return false;
    }
    return equals((AsnSequence)o);
  }

    
  /**
   * Compares this SEQUENCE object to another.
   */
  public boolean equals(AsnSequence sequence) 
  {
    // Compare metadata.
    if(info.length!=sequence.info.length) 
    { 
      return false; 
    }
    for (int i=0;i<info.length;i++) 
    {
      if (!info[i].equals(sequence.info[i])) 
      { 
        return false; 
      }
    }

    // Compare sequence contents - must be in order of definition 
    if(members.size()!=sequence.members.size()) 
    { 
      return false; 
    }
    Enumeration thisContents = members.elements();
    Enumeration thatContents = sequence.members.elements();
    while(thisContents.hasMoreElements()) 
    {
      AsnObject thisElem = (AsnObject)thisContents.nextElement();
      AsnObject thatElem = (AsnObject)thatContents.nextElement();
      // Two null slots count as equal. A null slot and a non-null slot never do.
      if((thisElem != thatElem) &&
         (thisElem == null || thatElem == null || !thisElem.equals(thatElem))) 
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

    Enumeration mbrs = members.elements();
    while(mbrs.hasMoreElements()) 
    {
      AsnObject obj = (AsnObject)mbrs.nextElement();
      // Null slots add nothing, which is consistent with equals treating two nulls as equal.
      if(obj!=null) 
      { 
        retval += obj.hashCode(); 
      }
    }

    return retval;
  }

 
  /**
   * Retrieves metadata for members of this SEQUENCE object.
   */
  public AsnMember[] getMemberInfo() 
  {
    return info;
  }

    
  /**
   * Clones this AsnSequence object.
   */
  public Object clone() 
  {
    try 
    {
      AsnSequence obj = (AsnSequence)super.clone();

      // Makes a deep copy: each non-null member and each metadata entry is cloned, so changing the
      // clone leaves this object untouched.
      obj.members = (Vector)members.clone();
      for (int i=0;i< members.size();i++) 
      {
        if(members.elementAt(i)!=null) 
        {
          obj.members.setElementAt(((AsnObject)members.elementAt(i)).clone(), i);
        }
      }

      obj.info = (AsnMember[])info.clone();
      for (int i=0;i< info.length;i++) 
      {
        obj.info[i] = (AsnMember)info[i].clone();
      }

      return obj;
    } 
    catch (Throwable e) { throw e; }
  }


  /**
   * @see AsnStructured 
   */
  protected MembersIterator iterateMembers() 
  throws AsnException
  {
    // Encoding needs exactly one value per metadata entry, and a null value is allowed only where
    // the member is optional.
    if (members.size() != info.length)
			throw new AsnException("Inconsistent AsnSequence data: number of elements must be equal to number of metadata");
		
		Enumeration en = members.elements();
		for (int i = 0; en.hasMoreElements(); i++)
    {
      if (en.nextElement() == null && ! info[i].isOptional())
      {
				throw new AsnException("Inconsistent AsnSequence data: non-optional elements missing.");
      }
    }
    
    Vector members_m = new Vector(info.length);
    for (int i=0; i<info.length; i++)
      members_m.add(info[i]);
    
		// Resets the member number used by onStartEncode and onEndEncode for this encoding pass.
		encCount = 0;
    return new SimpleMembersIterator(members.elements(), members_m.elements());
  }

    
  /**
   * Adds a listener for specified event on the specified structure member.
   * @param memberNum zero-based member number to listen to.  If -1, then
   * the listener is called for all members.
   * @param eventType Any of <code>START_DEC</code>, <code>END_DEC</code>, 
   * <code>START_ENC</code>, or <code>END_ENC</code>.
   * @param listener AsnDecodeListener object to add.
   */
  public void addListener(int memberNum, int eventType, 
                          AsnDecodeListener listener) 
  throws AsnException
  {
    HashMap ht;
    
    switch (eventType) 
    {
      case START_DEC:
        ht = startDecListeners;
        break;
      case END_DEC:
        ht = endDecListeners;
        break;
      case START_ENC:
        ht = startEncListeners;
        break;
      case END_ENC:
        ht = endEncListeners;
        break;
      default:
        throw new AsnException("Unsupported event - " + eventType);
    }

    // One vector per member number. Listeners for the same member and event run in the order they
    // were added.
    Integer oNum = new Integer(memberNum);
    Vector v;
    if (ht.containsKey(oNum))
    {
      v = (Vector)ht.get(oNum);
    }
    else
    {
      v = new Vector();
      ht.put(new Integer(memberNum), v);
    }
    
    v.add(listener);
  }
}
