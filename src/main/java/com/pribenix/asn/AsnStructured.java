/*
 * Encodes and decodes ASN.1 constructed values member by member, leaving it to subclasses to
 * supply the members (iterateMembers), choose the member for each tag read (getNextMember), store
 * each decoded member (handleNextMember) and finish up (finishDecodingMembers). Decoding runs
 * either in one blocking pass (decodeContents) or as a resumable state machine (startDecodingData,
 * then repeated proceedWithDecodingData). The state machine keeps its progress in the decoding
 * fields between calls. Each member is created through createMember and wrapped in an AsnEnvelope
 * carrying its AsnMember info. ANY members are resolved through a DEFINED BY value and an
 * identifier table, either before decoding (resolveAnyEarly) or after it (convertAny).
 */
package com.pribenix.asn;

import com.pribenix.utils.CreatorException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**<P>All of the ASN.1 structured types (except SET OF and 
  SEQUENCE OF, which require special handling) extend this class.
  In order to accomplish this, this class builds richly on AsnObject
  by implementing much of the basic encoding and decoding logic.</P>
  <P>Since the ASN.1 SEQUENCE, SET, etc. all allow a mixture of 
  mandatory, optional and default members, this class provides
  support for these.</P>
*/
public abstract class AsnStructured extends AsnObject {
  /**
   * Set by startEncodingData; proceedWithEncodingData pulls members from it one at a time.
   */
  MembersIterator membersIterator; /* used during encoding */
  /**
   * Member currently being encoded across calls to proceedWithEncodingData; null between members.
   */
  AsnObject currentMember;
  protected long serialVersionUID;
  /**
   * States of the resumable decoder: read a member tag, decode that member, consume the rest of an
   * EOC, finished.
   */
  private static final int STATE_DEC_MEMBER_TAG = 1;
  private static final int STATE_DEC_MEMBER = 2;
  private static final int STATE_DEC_EOC = 3;
  private static final int STATE_DEC_DONE = 4;
  private int memberDecodingState; /* used during decoding only */
  private AsnTag memberTag; /* used during decoding only */
  private AsnTagDecoder tagDecoder;
  /**
   * Member being decoded across calls, usually still inside its envelope; null between members,
   * which proceedWithDecodingData requires before it can finish.
   */
  private AsnObject candidateMember; 
  private AsnMember candidateMemberInfo; 
  /**
   * Never changed here, so proceedWithDecodingData always performs one tag, member or EOC step per
   * call.
   */
  private boolean loopsDisabled = true; // doesn't allow the loop to do more than one member per pass
    
  /** The constructor for this class.
    @param tag The tag for this element
   */
  AsnStructured(AsnTag tag)
  {
    // The tag is cloned before setConstructed so the caller's tag object is not marked
    // constructed.
    super((AsnTag)tag.clone());
    defaultTag.setConstructed(true);
    membersIterator = null;
    currentMember = null;
  }

  /**
   * Checks a tag in this order: a tag on the member info must match exactly; an ANY member accepts
   * any tag; an AsnMatchTag member class decides through a fresh instance; otherwise the class's
   * own tag must match. A class with no tag accepts any tag.
   */
  boolean matchTag(AsnTag tagFound,
                   AsnMember memberInfo,
                   int scheme) throws AsnException {
    AsnTag memberTag = memberInfo.getTag();
    if (memberTag != null)
      // @manual tag attached
      return tagFound.equals(memberTag);
    else if (AsnClass.isAny(memberInfo.getMemberClass()))
      // @any
      return true;
    else if (AsnClass.isType(memberInfo.getMemberClass(), matchTagClass == null ? (matchTagClass = classForName("com.pribenix.asn.AsnMatchTag")) : matchTagClass)) {
      // @matchTag
      try {
        AsnMatchTag asnMatchTag = (AsnMatchTag)memberInfo.instance();
        return asnMatchTag.isTag(tagFound);
      } catch (CreatorException ce) {
        throw new AsnException(ce.toString());
      }
    } else {
      AsnTag classTag = AsnClass.getTag(memberInfo.getMemberClass());
      if (classTag == null)
        return true;
      return tagFound.equals(classTag);
    }
  }

  /**
   * Class objects looked up by name on first use and cached in these static fields.
   */
  static Class matchTagClass;
  static Class anyClass;
  
  /**
   * Builds an empty member for a tag just read and always returns it wrapped in an AsnEnvelope.
   * AsnAny classes are first replaced by the class the identifier table gives. A tag mismatch
   * throws before anything is instantiated.
   */
  protected AsnObject createMember(AsnMember memberInfo, AsnTag tagFound) 
    throws AsnException {
    // The DEFINED BY value must already have been decoded, since resolveAnyEarly reads it through
    // getDefinedBy.
    if ((anyClass == null ? (anyClass = classForName("com.pribenix.asn.AsnAny")) : anyClass).isAssignableFrom(memberInfo.getMemberClass()))
      memberInfo = resolveAnyEarly(memberInfo);
    if (!matchTag(tagFound, memberInfo, 0)) {
      throw new AsnException("Unexpected tag found. Expected " + memberInfo.getMemberClass().getName() + "; Found " + tagFound);
    }
    AsnObject result;
    try {
      result = (AsnObject)memberInfo.instance();
    } catch (CreatorException ce) {
      throw new AsnException(AsnLogFacility.getString("Asn_Exception49", new Object[] { memberInfo.getMemberClass().getName(), getClass().getName(), ce.toString() }));
    }
    if (result instanceof AsnAnyContainer)
    {
      AsnAnyContainer anyContainer = (AsnAnyContainer)result;
      // An ANY container cannot be decoded without knowing which earlier member identifies it, so
      // a negative idBy is rejected.
      int idBy = memberInfo.getIdentifiedBy();
      if (idBy < 0) throw new AsnException("Must have defined by for each ANY!");
      // For an OID the table lacks, the whole member is read as one ANY (its constraint is the
      // container's), which decodeMember hands to convertAny.
      if (AsnIdentifierMap.getClass(getTableName(idBy), (AsnObjectId)getDefinedBy(memberInfo)) == null) {
        memberInfo = new AsnMember(AsnAny.class, memberInfo.getName(), memberInfo.getTag(), memberInfo.isOptional(), null, idBy);
        result = new AsnAny();
      } else
        anyContainer.setIdBy(getDefinedBy(memberInfo), getTableName(idBy));
    }
    AsnEnvelope envelope = new AsnEnvelope(memberInfo);
    envelope.setMember(result);
    return envelope;
  }

  /**
   * Decodes one member whose tag has already been read. The bytes read after the tag are returned
   * through numRead[0], and decodeContents subtracts them from the remaining length.
   */
  AsnObject decodeMember(AsnMember memberInfo,
                         AsnTag tagFound,
                         int nestingLevel,
                         InputStream in,
                         int scheme,
                         long[] numRead) 
    throws IOException {
    AsnObject result = createMember(memberInfo, tagFound);
    numRead[0] = result.checkedDecode(in, tagFound, scheme);
    // @manual
    if (result instanceof AsnEnvelope) { /* strip the envelope */
      result = ((AsnEnvelope)result).getMember();
    }
    // The member constraint is not checked on this path; the value goes through convertAny
    // instead.
    if (result instanceof AsnAnyInterface) // an ANY left unresolved by createMember
      return convertAny(memberInfo, (AsnAnyInterface)result, scheme);
    AsnConstraint c = memberInfo.getConstraint();
    if (c != null) {
      c.check(result);
    }
    // @logging
    if (AsnCompliancePolicy.getCurrentPolicy().logEncodingDiscrepancies()) {
      if (result.equals(memberInfo.getDefaultValue())) {
        AsnLogger.getCurrentLogger().logEvent(2, this, "I just read in data that IS the default - this should NOT happen");
      }
    }
    return result;
  }
  /**
   * Returns the number of bytes written. A member equal to its default writes nothing and returns
   * 0 unless the member info is flagged isEncodeBad.
   */
  long encodeMember(AsnObject element,
                    AsnMember memberInfo,
                    OutputStream out,
                    int scheme) throws IOException {
    AsnConstraint c = memberInfo.getConstraint();
    if (c != null) {
      c.check(element);
    }
    AsnObject defaultValue = memberInfo.getDefaultValue();
    if (defaultValue != null && 
        !memberInfo.isEncodeBad() && 
        element.equals(defaultValue))
      return 0L;
    long result;
    AsnTag tag = memberInfo.getTag();
    AsnTag elementTag = element.getTagForEncoding();
    // A member with its own tag is written under that tag. The tag is cloned before being marked
    // constructed so the shared member info is not changed.
    if (tag != null) {
      if (elementTag.isConstructed()) {
        tag = (AsnTag)tag.clone();
        tag.setConstructed(true);
      }
      // @explicit
      if (tag.isExplicit() || AsnClass.isChoice(memberInfo.getMemberClass()))
        result = AsnExplicit.encode(element, tag, out, scheme);
      else
        result = element.checkedEncode(out, tag, scheme);
    } else {
      // @default
      result = element.encode(out, scheme);
    }
    return result;
  }

  /**
   * Must follow the same branches as encodeMember, including omitting defaults; otherwise the
   * length computed for the enclosing value would not match the bytes written.
   */
  long memberEncodedLength(AsnMember memberInfo, 
                           AsnObject member,
                           int scheme) throws AsnException {
    if (member == null) return 0L; // member not there, terminal branch in AsnChoice
    AsnObject defaultValue = memberInfo.getDefaultValue();
    if (defaultValue != null && 
        !memberInfo.isEncodeBad() && /* @badAsn1 */
        member.equals(defaultValue))
      return 0L;
    if (memberInfo.getTag() != null && (memberInfo.getTag().isExplicit() ||
                                        AsnClass.isChoice(memberInfo.getMemberClass()))) {
      return AsnExplicit.encodedLength(member, memberInfo.getTag(), scheme);
    } else {
      return member.encodedLength(memberInfo.getTag(), scheme);
    }
  }


    /**
     * Checks that ANY data is an instance of the class the table maps the DEFINED BY OID to. For
     * SEQUENCE OF ANY or SET OF ANY only element 0 is checked. Absent data passes only when the
     * table marks the parameter as not mandatory, and any exception yields false.
     */
    boolean checkAny(String tableName, AsnObject definedBy, AsnObject data)
    {
        try
        {
        if (data instanceof AsnSequenceOfAny)
            data = ((AsnSequenceOf)data).getValue(0);
        else if (data instanceof AsnSetOfAny)
            data = ((AsnSetOf)data).getValue(0);

        if (data == null)
            return !AsnIdentifierMap.isParameterMandatory(tableName, (AsnObjectId)definedBy);

        // class mapping support
        Class anyClass = Class.forName(AsnIdentifierMap.getClass(tableName, (AsnObjectId)definedBy));
        return anyClass.isInstance(data);
        }
        catch (Exception e) { return false; }
    }

    /**
     * The base version always throws, so every subclass that has ANY members must override it to
     * name the table for each idBy.
     */
    public String getTableName(int idBy) // uses idBy value from AsnMember info
    {
        throw new NullPointerException(AsnLogFacility.getString("Asn_TableNameNull"));
    }

    /**
     * Hook for subclasses; the base version ignores idBy and lets the ANY convert itself from the
     * DEFINED BY value and table.
     */
    protected AsnObject resolveAny(AsnAnyInterface anyClass, int idBy, AsnObject definedBy, String tableName, int scheme) throws AsnException
    {
        return anyClass.convert(definedBy, tableName, scheme); // class mapping support
    }

    /**
     * Converts an ANY left unresolved after decoding, using the same idBy, DEFINED BY and table
     * lookups as createMember.
     */
    protected AsnObject convertAny(AsnMember memberInfo, AsnAnyInterface anyClass, int scheme)
        throws AsnException
    {
        int idBy = memberInfo.getIdentifiedBy();
        if (idBy < 0)
        {
            throw new AsnException(AsnLogFacility.getString("Asn_Exception40", new Object[] { getClass().getName() }));
        }

        return resolveAny(anyClass, idBy, getDefinedBy(memberInfo), getTableName(idBy), scheme);
    }
    
    
  /** @manual DEFINED BY not supported in this class - method in subclass
   */
  protected AsnObject getDefinedBy(AsnMember memberInfo)
    throws AsnException {
    throw new AsnException("DEFINED BY is not implemented by this class - " + getClass().getName());
  }

  /** Returns an object which allows iteration through the members of this
    structured object. This is called by startEncoding.
   */
  protected abstract MembersIterator iterateMembers() throws AsnException;

  /**
   * The members iterator is created only after the superclass setup, so proceedWithEncodingData
   * always has one to pull from.
   */
  protected void startEncodingData() throws IOException, AsnException {
    super.startEncodingData();
    membersIterator = iterateMembers();
  }

  /**
   * Each pass either starts the next member or advances the current one. EL_NO marks the data
   * done, and EL_NODATA ends the inner search so the outer loop can poll again while readState
   * allows.
   */
  public void proceedWithEncodingData() 
    throws IOException, AsnException {
    if (isDataEncodingDone()) return;
    while (readState.keepReading() && !isDataEncodingDone()) {
      if (currentMember == null) {
        // Iterate to next member
        int e = MembersIterator.EL_YES;
        while (currentMember == null && e == MembersIterator.EL_YES) {
          e = membersIterator.hasMoreElements();
          switch (e) {
          case MembersIterator.EL_YES:
            currentMember = membersIterator.nextElement();
            // A null element is a skipped member, such as one equal to its default, so the start
            // and end hooks are both called with null and nothing is encoded.
            if (currentMember == null) {
              onStartEncode(null);
              onEndEncode(null);
            }
            else {
              onStartEncode(currentMember);
              currentMember.startEncoding(out, null /*attachedTag*/,
                                          scheme, readState, false /*allowChain*/);
            }
            break;
          case MembersIterator.EL_NO:
            setDataEncodingDone();
            break;
          default:
            break; // no data yet, continue
          }
        }
      } else {
        currentMember.proceedWithEncoding();
        if (currentMember.isDone()) {
          onEndEncode(currentMember);
          currentMember = null;
        }
      }
    }
  }

  /**
   * Returns a clone of the member info with the class taken from the table, leaving the original
   * untouched. With no table entry it returns the info unchanged, so the ANY is resolved later by
   * convertAny.
   */
  private AsnMember resolveAnyEarly(AsnMember memberSequence)
    throws AsnException {
      int idBy = memberSequence.getIdentifiedBy();
      if (idBy < 0)
      {
        throw new AsnException("Cannot get idBy information");
      }
      
      AsnObject definedBy = getDefinedBy(memberSequence);
      if (definedBy == null || !(definedBy instanceof AsnObjectId))
      {
        throw new AsnException("Cannot get DEFINED BY information");
      }

      String table = getTableName(idBy);
      String otherClass = AsnIdentifierMap.getClass(table, (AsnObjectId)definedBy);

      if (otherClass == null) // left an ANY, for convertAny
        return memberSequence;
      AsnMember newMember = (AsnMember)memberSequence.clone();
      try {
        newMember.setMemberClass(Class.forName(otherClass));
      } catch (ClassNotFoundException e) {
        throw new AsnException("Could not create " + otherClass);
      }
      return newMember;
    }
    
    
  /**
   * Blocking decode of all members. Example with definite length 6: a 1-byte tag leaves 5, a
   * member reporting 2 leaves 3, a second tag and member leave 0 and the loop ends. A member
   * reporting 3 would take it to -1 and throw the overrun error.
   */
  protected long decodeContents(InputStream in, 
                                AsnTag detectedTag,
                                AsnLen detectedLen,
                                int scheme)
    throws IOException {
    InputStream workin;
    long totalRead = 0L;
    try {
      workin = AsnLogger.getCurrentLogger().startLogging(in, this);
    this.scheme = scheme;

    // indefinite length is not allowed in DER
    if ((detectedLen.length() == -1L) && (scheme == 2)) {
      AsnException ce = new AsnException(AsnLogFacility.getString("Asn_Exception22"));
      AsnLogger.getCurrentLogger().logProblem(1, this, null, ce, null);
      throw ce;
    }
    long remainingData = detectedLen.length();
    // Indefinite length is signalled by a negative length, and such a loop ends only at an EOC tag
    // followed by a zero length byte.
    boolean indefinite = (detectedLen.length() < 0);

    startDecodingMembers();
    long[] numRead = new long[1];

    while (true) {
      if (indefinite == false) {
        if (remainingData == 0)
          break;
        if (remainingData < 0) {
          // @logging
          AsnException ce = new AsnException(AsnLogFacility.getString("Asn_DecodeOverrun"));
          AsnLogger.getCurrentLogger().logProblem(1, this, null, ce, null);
          throw ce;
        }
      }
      // In a definite-length value the tag bytes count against the remaining length. The EOC
      // length bytes below are added only to totalRead, since they occur only in indefinite form.
      AsnTag tag = new AsnTag(workin);
      totalRead += tag.numRead();
      remainingData -= tag.numRead();
      // check for EOC tag
      if (tag.equals(AsnTag.TagEOC)) { 
        if (indefinite) {
          AsnLen eocLen = new AsnLen(workin, scheme);
          totalRead += eocLen.numRead();
          if (eocLen.length() != 0) {
            // @logging
            AsnException ce = new AsnException(AsnLogFacility.getString("Asn_InvLenEOC", new Object[] { new Long(eocLen.length()) }));
            AsnLogger.getCurrentLogger().logProblem(1, this, null, ce, null);
            throw ce;
          }
          break;
        } else {
          // @logging
          AsnException ce = new AsnException(AsnLogFacility.getString("Asn_SpuriousEOC"));
          AsnLogger.getCurrentLogger().logProblem(1, this, null, ce, null);
          throw ce;
        }
      }
      // The subclass chooses the member info from the tag and then receives the decoded value, so
      // it sees the members in input order.
      AsnMember nextMember = getNextMember(tag);
      AsnObject resultingMember = decodeMember(nextMember,
                                               tag,
                                               0,
                                               workin,
                                               scheme,
                                               numRead);
      remainingData -= numRead[0];
      totalRead += numRead[0];
      handleNextMember(nextMember, resultingMember);
    }
    finishDecodingMembers();
    AsnLogger.getCurrentLogger().endLogging(this);
    return totalRead;
    } catch (IOException ioex) {
          // @logging
      AsnLogger.getCurrentLogger().logProblem(1, this, null, ioex, null);
      throw(ioex);
    }
  }
  protected void startDecodingMembers() throws AsnException {
    // does nothing by default; subclasses may override
  }
  protected abstract AsnMember getNextMember(AsnTag nextTagObtained)
    throws AsnException;

  protected abstract void handleNextMember(AsnMember decodedMember,
                                           AsnObject newMember)
    throws AsnException;
  protected abstract void finishDecodingMembers() throws AsnException;
  
  /**
   * The same indefinite-length check as decodeContents. A definite length is added as a constraint
   * on the stream so member decoders cannot read past this value; it is removed again when
   * decoding finishes.
   */
  public void startDecodingData() throws IOException, AsnException {
    super.startDecodingData();
    memberDecodingState = STATE_DEC_MEMBER_TAG;
    if (decodedLen.length() == -1L &&
        scheme == 2) {
      // @logging
      throw new AsnException(AsnLogFacility.getString("Asn_Exception22"));
    }
    if (decodedLen.length() > 0) {
      /* Definite length object, set the appropriate
         limits */
      in.addConstraint((int)decodedLen.length());
    }
    startDecodingMembers();
  }

  /**
   * Returns the bytes consumed by this call. Decoding completes when dataLeft reaches 0 or the EOC
   * has been consumed, but only when no member is half decoded.
   */
  public int proceedWithDecodingData() 
    throws AsnException, IOException {
    int numRead = 0, numConsumed = 1;
    if (isDone()) 
      return 0;
    while (readState.keepReading() && memberDecodingState != STATE_DEC_DONE) {
      switch (memberDecodingState) {
      case STATE_DEC_MEMBER_TAG:
        numConsumed = proceedWithDecodingTag();
        break;
      case STATE_DEC_MEMBER:
        numConsumed = proceedWithDecodingMember();
        break;
      case STATE_DEC_EOC:
        numConsumed = proceedWithDecodingEOC();
        break;
      default:
        break;
      }

      if (numConsumed > 0) {
        numRead += numConsumed;
        dataLeft -= numConsumed;
      }
      if (loopsDisabled) break; // only one member step per call
    }
    if (dataLeft == 0 || memberDecodingState == STATE_DEC_DONE) {
      // This handles the case where we got to EOC, did data end there?
      if (candidateMember == null) {
        finishDecodingMembers();
        if (decodedLen.length() > 0) {
          in.removeLastConstraint();
        }
        setDone();
      }
    }
    
    return numRead;
  }

  /**
   * Consumes the single byte that follows the EOC tag. A zero-byte read means no data is available
   * yet: readState is told, and the state stays at EOC so a later call retries.
   */
  private int proceedWithDecodingEOC()
    throws AsnException, IOException {

    int numRead;
    byte[] temp = new byte[1];
    switch (numRead = in.read(temp)) {
    case -1:
      throw new AsnException("Unexpected EOF while decoding EOC");
    case 0:
      readState.readFailed();
      return 0;
    case 1:
      memberDecodingState = STATE_DEC_DONE;
      return 1;
    default:
      throw new AsnException("Unexpected return code from read while decoding EOC - " + numRead);
    }
  }
  /** A hook for subclasses to do something before each X.680 member is decoded.
    This method will give you the yet unintialized member that is about to be
    decoded. Note, that the member may be an envelope in the case where some
    implicit tagging has been done.
   */
  protected void onStartDecode(AsnObject member)
    throws AsnException {
  }
  /** A hook for subclasses to do something before each X.680 member
    is encoded. The parameter is null when the members iterator returned
    no member for this step; in that case onEndEncode is called with null
    right afterwards.
   */
  protected void onStartEncode(AsnObject member)
    throws AsnException {
  }
  /*
    A hook for subclasses to do something after each X.680 member
    has been encoded.
   */
  protected void onEndEncode(AsnObject member)
    throws AsnException {
  }
  
  /**
   * The tag decoder is kept across calls because a tag may arrive in several pieces. It is dropped
   * once a tag is complete, so each member starts with a fresh decoder.
   */
  private int proceedWithDecodingTag()
    throws AsnException, IOException {
    int numRead = 0, tempRead;
    if (tagDecoder == null) {
      tagDecoder = new AsnTagDecoder(in);
      tagDecoder.start();
    }
    if (!tagDecoder.isDone()) {
      tempRead = tagDecoder.proceed();
      if (tempRead > 0) numRead += tempRead;
    }
    if (tagDecoder.isDone()) {
      memberTag = tagDecoder.getTag();
      if (memberTag.equals(AsnTag.TagEOC)) {
        // An EOC tag can only end an indefinite-length value.
        if (decodedLen.length() > 0)
          throw new AsnException("Unexpected EOC tag while decoding definite length object");
        memberDecodingState = STATE_DEC_EOC;
      } else {
        memberDecodingState = STATE_DEC_MEMBER;
        candidateMemberInfo = getNextMember(memberTag);
        candidateMember = createMember(candidateMemberInfo, memberTag);
        candidateMember.startDecoding(in, memberTag, null, readState, 
                                      scheme, false, bufSize);
        // The hook receives the unwrapped member through getCurrentMember, not the envelope.
        onStartDecode(getCurrentMember());
      }
      tagDecoder = null;
    }
    return numRead;
  }

  /**
   * Once the member finishes, its envelope is removed and the value is either converted as an ANY
   * or checked against its constraint. It is then handed to handleNextMember, and the state
   * returns to reading a tag.
   */
  private int proceedWithDecodingMember()
    throws AsnException, IOException {
    int numRead = 0;
    int tempRead;
    tempRead = candidateMember.proceedWithDecoding();
    numRead = 0;
    if (tempRead > 0) numRead += tempRead;
    if (candidateMember.isOpDone()) {
      if (candidateMember instanceof AsnEnvelope) { /* @manual */
        candidateMember = ((AsnEnvelope)candidateMember).getMember();
      }
      AsnConstraint constraint;
      if (candidateMember instanceof AsnAnyInterface) // as in decodeMember
        candidateMember = convertAny(candidateMemberInfo, (AsnAnyInterface)candidateMember, scheme);
      else if ((constraint = candidateMemberInfo.getConstraint()) != null) {
        constraint.check(candidateMember);
      }
      handleNextMember(candidateMemberInfo, candidateMember);
      candidateMember = null;
      memberDecodingState = STATE_DEC_MEMBER_TAG;
    }
    return numRead;
  }
  
  /**
   * Null between members; otherwise the member being decoded, with any envelope removed.
   */
  public AsnObject getCurrentMember() {
    if (candidateMember == null) return null;
    if (candidateMember instanceof AsnEnvelope)
      return ((AsnEnvelope)candidateMember).getMember();
    else return candidateMember;
  }

  /**
   * hasMoreElements is three-valued: EL_YES, EL_NO, or EL_NODATA when the answer is not yet
   * available.
   */
  protected interface MembersIterator {
    static final int EL_YES = 1;
    static final int EL_NO = 2;
    static final int EL_NODATA = 3;
    public int hasMoreElements() throws AsnException, IOException;
    public AsnObject nextElement() throws AsnException, IOException;
  }

  /**
   * Turns a missing class into an Error, so the cached lookups above need no checked exception
   * handling.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Walks two parallel enumerations, the member values and, optionally, their AsnMember info. Each
   * nextElement advances both, so they must hold the same number of elements in the same order.
   */
  protected class SimpleMembersIterator implements MembersIterator {
    Enumeration members;
    Enumeration info;

    public SimpleMembersIterator(Enumeration members, Enumeration info) {
      this.members = members;
      this.info = info;
    }

    public SimpleMembersIterator(Enumeration memberArray) {
      this(memberArray, null);
    }

    public int hasMoreElements() {
      return members.hasMoreElements() ? EL_YES : EL_NO;
    }

    public AsnObject nextElement() {
      AsnObject rawMember = (AsnObject)members.nextElement();
      AsnMember rawInfo = null;
      if (info != null) {
        rawInfo = (AsnMember)info.nextElement();
      }
      // With no info the raw value is returned without default checks or an envelope, so it is
      // encoded under its own tag.
      if (rawMember == null) return null;
      if (rawInfo == null) return rawMember;
      AsnObject def = rawInfo.getDefaultValue();
      // Returning null makes proceedWithEncodingData skip a member equal to its default.
      if (def != null && rawMember.equals(def)) {
        return null;
      } else if (rawMember instanceof AsnObjectId) {
        // encode a copy so the original object identifier is not shared
        rawMember = (AsnObject)((AsnObjectId)rawMember).clone();
      }
      AsnEnvelope env = new AsnEnvelope(rawInfo);
      env.setMember(rawMember);
      return env;
    }
  }
}
