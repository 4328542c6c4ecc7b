package com.pribenix.asn;

import com.pribenix.utils.CreatorException;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

/**
 * An ASN.1 CHOICE, used to store one of one of a list of ASN.1 types
 * in a single entity.  This class is Abstract, as it creates a generic
 * base class which subclasses need to fill in. This is accomplished as
 * follows:
 * <li>Create an array of AsnMember objects, each of which contain a class
 * of the allowable type that can be contained within the object.
 *
 * @note A member is matched by its own tag if it has one, otherwise by the
 * tag of its member class, otherwise by asking an instance of the member
 * class, which then has to implement {@link com.pribenix.asn.AsnMatchTag}.
 */
public abstract class AsnChoice extends AsnObject implements AsnMatchTag {

	/**
	 * Get the index into the info[] array of the member matching a tag.
	 *
	 * @param tag The tag of the member that we'd like the index in the <code>info</code> array for.
	 *
	 * @return The index into the info array that the object with the specified tag
	 * should be decoded into, or -1 if the object does not fit.
	 */
	private final int getIndex(AsnTag tag) {

		/* First check for a tag match */
		for (int i = 0; i < info.length; i++) {
			/* Check if members can be counted */
	        if (info[i].isLegal() ||
		    	allowIllegalTag(info[i])) {
                // A member with its own tag is matched on that tag alone, with no fallback to its
                // class. Members are tried in info order and the first match wins, so order
                // matters when tags overlap.
                if (info[i].getTag() != null) {
                    if (tag.equals(info[i].getTag()))
                    /* Found a tag match, return with it */
                    return(i);
                }
				else {
					// AsnClass.getTag returns null when the member class has no tag of its own.
					// The AsnMatchTag test below then decides.
					AsnTag matchTag = AsnClass.getTag(info[i].getMemberClass());
					if (matchTag != null && matchTag.equals(tag)) {
						/*
						 * The tag matches the one that the current member
						 * is supposed to match.
						 */
						return i;
					}
					/* Test whether this member class is an AsnMatchTag */
					if (AsnClass.isType(info[i].getMemberClass(),
						(matchTagClass != null)
							? matchTagClass :
							(matchTagClass =
						    loadClass( "com.pribenix.asn.AsnMatchTag" )))) {
						// A fresh instance is created on every lookup. If creation fails, the
						// failure is logged and this member is skipped, so the other members are
						// still tried. matchTagClass is loaded on first use and cached in the
						// static field.
						try {
							/* Create an instance of the class */
							AsnMatchTag possible = (AsnMatchTag) info[i].instance();
							/* Use it to see if this tag is allowed */
							if (possible.isTag(tag))
								return i;
						}
						catch (CreatorException e) {
							/* Log this message */
							StaticLog.write(
								AsnLogFacility.getFacility(),
								2, e);
							/*
							 * When we cannot create the instance, skip
							 * this member and try the next one.
							 */
						}
					}
				}
			}
		}

		/* No tag match, return with failure */
		return -1;
	}

    /* Throws if no choice has been set yet. */
    private final void ensureChoiceSet() {
        // defaultTag stays null until setChoice or decoding records the chosen member's tag.
        if (this.defaultTag == null)
            throw new IllegalStateException(
                AsnLogFacility.getString(
                    "Asn_NoChoiceSet",
                    new Object[] { this.getClass().getName() }));
    }

    /**
     * The choice value, which has actual data stored into it.  The info for
     * this object can be accessed via getIndex( this.defaultTag ).
     */
    protected AsnObject choice;

    /**
     * An array of AsnMembers that are stored as the possible members of the
     * choice.
     */
    protected AsnMember info[];

    /*
     * Cached classes used for type checks
     */
    static Class matchTagClass = null;
    /**
     * This is loaded on first use in getTagForEncoding and cached, the same way as matchTagClass.
     */
    static Class structuredClass = null;

    /**
     * Create a generic AsnChoice object, that still needs to be configured.  It
     * is up to subclasses of this class to construct an array of AsnMember
     * objects describing each member of the CHOICE.
     *
     * @param info An array of AsnMember objects to build this choice of.
     */
    public AsnChoice(AsnMember info[]) {
		// A CHOICE has no tag of its own. Its tag comes from whichever member is chosen.
		super(null /* No Specified Tag (yet) */);
		// An empty array is accepted, but then no tag can ever match.
		if (info == null)
			throw new NullPointerException(
				AsnLogFacility.getString("Asn_Exception43"));
		// The array is stored without a copy, so it is shared with the caller. clone() makes
		// separate copies.
		this.info = info;
    }

    /**
     * Construct an AsnChoice object with a specified member set as what it
     * should be set to.
     *
     * @param info An array of AsnMember objects to build this choice of.
     * @param tag The tag to set this object to (must match one of the members in the info array).
     * @param member The member to set this object to (its tag must be present in the info array).
     *
     * @see com.pribenix.asn.AsnMember
     */
    public AsnChoice(AsnMember info[], AsnTag tag, AsnObject member) {
		this(info);
		// This throws IllegalArgumentException if the tag and member do not fit any entry in info.
		setChoice(tag, member);
    }

    /**
     * Decode the contents of the choice, given the tag and length already
     * decoded from the InputStream <code>in</code>.  Determines which member
     * the tag belongs to, creates an instance of that member's class, decodes
     * into it and sets it as the value of this AsnChoice object.
     *
     * @param in The InputStream to read from.
     * @param tag The tag that was already decoded from the InputStream.
     * @param length The length that was already decoded from the InputStream.
     * @param scheme The decoding scheme used during decoding.  Certain schemes
     * impose restrictions on what encodings are allowed.
     *
     * @exception IOException Thrown if there is a problem reading data from the
     * InputStream.
     * @exception com.pribenix.asn.AsnException Thrown if the tag matches no
     * member, the member cannot be created, or something goes wrong while
     * decoding the choice object's constituent parts.
     *
     * @return The total number of octets read from the input stream.
     */
    public long decodeContents(InputStream in, AsnTag tag,
				  AsnLen length, int scheme)
	throws AsnException, IOException
    {
		int index = getIndex(tag);

		/* First of all, make sure that this tag matches one that we
		 * should have gotten.
 		 */
		if (index == -1)
			throw new AsnException(
				AsnLogFacility.getString("Asn_Exception7",
                new Object[] { tag, this.getClass().getName() }));
		AsnMember member = info[index];
		// getIndex only returns an illegal member when allowIllegalTag accepts it. This check
		// additionally requires allowIllegalDecode, so both hooks must agree before an illegal
		// member is decoded.
		if (!member.isLegal() &&
			!allowIllegalDecode(tag, member)) {
			throw new AsnException(
				AsnLogFacility.getString("Asn_Exception7",
                new Object[] { tag, this.getClass().getName() }));
		}

		/* Get the correct class */
		try {
			// Every decode creates a new instance, replacing any previous choice.
			this.choice = member.instance();
		}
		catch (CreatorException e) {
			/* Log this message */
			StaticLog.write(AsnLogFacility.getFacility(), 2, e);
			throw new AsnException(AsnLogFacility.getString("Asn_Exception8",
				new Object[] { member.getMemberClass().getName(), e.toString() }));
		}

		long result;
		// For an explicit tag or a nested choice, the tag just read belongs to the wrapper. The
		// inner element's own tag and length follow inside the contents, and defaultTag is set
		// before they are read.
		if (member.getTag() != null &&
			(member.getTag().isExplicit() ||
			 AsnClass.isChoice(member.getMemberClass()))) {
			/*
			 * Explicit tags need to be decoded the same way as normal Asn
			 * objects, but with a default tag already set, so that
			 * EOC processing doesn't get confused.
			 */
			this.defaultTag = member.getTag();
			result = AsnExplicit.decodeContents(this.choice, in, length, scheme);
		}
		else {
			/*
			 * Implicit objects are decoded from their contents, using the
			 * tag and length already read.  The default tag is set after
			 * decoding: the member's tag if it has one, otherwise the tag
			 * of the decoded object.
			 */
			result = this.choice.checkedDecodeContents(in, tag, length, scheme);
			// Preferring the member's tag, then the decoded object's tag, stores a tag that
			// getIndex maps back to this same member when encoding.
			if (member.getTag() != null)
				this.defaultTag = member.getTag();
			else
				this.defaultTag = this.choice.getTag();
		}

		/* Do any constraint checking */
		AsnConstraint c = member.getConstraint();
		// The constraint is applied to the decoded value. A member without a constraint accepts
		// any value.
		if (c != null) {
			c.check(this.choice);
		}

		return result;
    }

    /**
     * Get the tag to encode this object with.  Get the correct tag, check
     * for legility.
     */
    protected AsnTag getTagForEncoding() throws AsnException {

		/* First, check if the choice has been set yet - if not, bad */
		ensureChoiceSet();

		// -1 means defaultTag no longer maps to a usable member, for example an illegal member
		// that allowIllegalTag rejects.
		int index = getIndex(this.defaultTag);
		if (index == -1)
			throw new AsnException(
				AsnLogFacility.getString("Asn_Exception10",
                new Object[] { this.defaultTag, this.getClass().getName() }));
		AsnMember member = info[index];

		// The tag object belongs to info. It is cloned before being marked constructed below,
		// because changing it in place would alter later matching and encoding for this member.
		AsnTag result = member.getTag();
		if (result == null)
			/*
			 * The member has no tag of its own, so use the tag of the
			 * chosen object.
			 */
			return this.choice.getTagForEncoding();
		else {
			/*
			 * Flag the tag as constructed, if it is explicit, a nested
			 * choice or an Asn Structured type.
			 */
			if (result.isExplicit() ||
				AsnClass.isChoice(member.getMemberClass()) ||
				(structuredClass != null ? structuredClass :
				(structuredClass = loadClass("com.pribenix.asn.AsnStructured")))
					.isAssignableFrom(member.getMemberClass())) {
				/* Make a clone of the result, as we're modifying it */
				result = (AsnTag) result.clone();
				/* Yeah, mark it as a constructed string */
				result.setConstructed(true);
			}
		}
		return result;
    }

    /**
     * Encode the Choice contents to the OutputStream, using the specified
     * encoding scheme.
     *
     * @param out The OutputStream to write data to.
     * @param scheme The encoding scheme to be used when encoding the choice.
     *
     * @return The number of bytes written to the OutputStream.
     *
     * @exception IOException when <code>out.write</code> throws an IOException.
     */
    public long encodeContents(OutputStream out, int scheme)
		throws IOException
    {
		// A wrapped member writes its own tag and length inside ours. Otherwise only its contents
		// are written, under the tag from getTagForEncoding. contentsLength must make the same
		// split.
		if (isExplicitTag())
			return this.choice.encode(out, scheme);
		else
			return this.choice.encodeContents(out, scheme);
    }

    /* Returns true if an explicit tag is needed for this member */
    private boolean isExplicitTag() throws AsnException {

		/* First, check if the choice has been set yet - if not, bad */
		ensureChoiceSet();

		int index = getIndex(this.defaultTag);
		if (index == -1)
			throw new AsnException(
				AsnLogFacility.getString("Asn_Exception10",
                new Object[] { this.defaultTag, this.getClass().getName() }));
		AsnMember member = info[index];

		/* Do any constraint checking */
		if (!isDecoding) {
			// Constraints are checked on every encode path that calls this method, but not while
			// decoding, because decodeContents has already checked them.
			AsnConstraint c = member.getConstraint();
			if (c != null) {
				c.check(this.choice);
			}
		}

		/*
		 * Explicit tags and nested choices need a tag of their own
		 * around the chosen object.
		 */
		AsnTag tag = member.getTag();
		// This must select the same members as the test in decodeContents, so that encoding and
		// decoding wrap the same members.
		if (tag != null &&
			(tag.isExplicit() ||
			AsnClass.isChoice(member.getMemberClass()))) {
			return true;
		}
		else
			return false;
    }

    /**
     * Get the length of the contents of this object (e.g. its corresponding
     * AsnXXXX object.  This is when encoded.
     *
     * @return The number of bytes that will be necessary to encode this
     * AsnXXXX object.
     *
     * @see #encodeContents
     */
    public long contentsLength(int scheme) throws AsnException {
		// encodedLength includes the inner element's tag and length, which the wrapped form
		// writes. contentsLength does not.
		if (isExplicitTag())
			return this.choice.encodedLength(scheme);
		else
			return this.choice.contentsLength(scheme);
    }

    /**
     * Start the process of decoding the constructed object.  This method is
     * overridden from {@link com.pribenix.asn.AsnObject} by this class,
     * because the type that we'll be decoding into is not known until later.
     *
     * @exception IOException when (if) the first read from the input stream
     * throws an exception, this is wrapped and passed up.
     * @exception com.pribenix.asn.AsnException thrown when there's a problem
     * with the tag or length, or if the class is set to do automatic checking,
     * and the read value is not allowable.
     *
     * @see com.pribenix.asn.AsnObject#startDecoding
     */
    protected void startDecodingData() throws IOException, AsnException {
		// The member is picked from the tag the streaming decoder has already read.
		int index = getIndex(this.decodedTag);
		if (index == -1)
			throw new AsnException(AsnLogFacility.getString("Asn_Exception7",
                new Object[] { this.decodedTag, this.getClass().getName() }));
		AsnMember member = info[index];

		/* Get the correct class */
		try {
			this.choice = member.instance();
		}
		catch (CreatorException e) {
			/* Log this message */
			StaticLog.write(AsnLogFacility.getFacility(),
				2, e);
			throw new AsnException(AsnLogFacility.getString("Asn_Exception8",
                new Object[] { member.getMemberClass().getName(), e.toString() }));
		}

		/* Now, set the default tag and start decoding */
		this.defaultTag = member.getTag();
		if (this.defaultTag == null)
			this.defaultTag = this.choice.getTag();
		// The fallbacks keep defaultTag non-null, which isExplicitTag needs. For wrapped members,
		// startDecoding gets no tag or length, so the inner element reads its own header.
		if (this.defaultTag == null)
			this.defaultTag = this.decodedTag;

		/*
		 * Explicit tags need to be decoded the same way as normal Asn
		 * objects, but with a default tag already set, so that
		 * EOC processing doesn't get confused.
		 */
		if (isExplicitTag())
			this.choice.startDecoding(
				this.in /* input stream */, null /* no tag */, null /* no length */,
				this.readState /* where to look for EOC */,
				this.scheme /* encoding scheme */,
				false /* bit filters are never turned on in AsnChoices */,
				this.bufSize /* Size of buffers */);
		else
			/* Otherwise, we're decoding normally */
			this.choice.startDecoding(
				this.in /* input stream */,
				this.decodedTag /* already decoded tag */,
				this.decodedLen /* already decoded len */,
				this.readState /* where to look for EOC */,
				this.scheme /* encoding scheme */,
				false /* bit filters are never turned on in AsnChoices */,
				this.bufSize /* Size of buffers */);
    }

    /**
     * Start the process of encoding the constructed object.
     *
     * @exception IOException when (if) the first write to the output stream
     * throws an exception, this is wrapped and passed up.
     * @exception com.pribenix.asn.AsnException thrown when there's a problem
     * with the tag or length, or if the class is set to do automatic checking,
     * and the value is not allowable.
     *
     * @see com.pribenix.asn.AsnObject#startEncoding
     */
    protected void startEncodingData() throws IOException, AsnException
    {
		// A wrapped member gets a null length, so the inner element works out and writes its own
		// length. Otherwise it reuses this object's encoded length.
		this.choice.startEncoding(
			this.out /* output stream */,
			isExplicitTag() ? null : this.encodedLen /* encoded length */,
			this.scheme /* encoding scheme */,
			this.readState /* where to look for EOC */,
			false /* bit filters are never turned on in AsnChoices */);
    }

    /**
     * Proceed with the process of encoding this object.
     *
     * @exception IOException when (if) the first write to the output stream
     * throws an exception, this is wrapped and passed up.
     * @exception com.pribenix.asn.AsnException Thrown when there's a problem
     * with the length, or the tag or the data object.
     *
     * @see com.pribenix.asn.AsnObject#proceedWithEncodingData
     */
    public void proceedWithEncodingData() throws IOException, AsnException
    {
	/* Get on with the encoding */
	this.choice.proceedWithEncoding();
	/* Done? */
	if (this.choice.isDone())
	    setDataEncodingDone();
    }

    /**
     * Proceed with the process of decoding this object.
     *
     * @exception IOException when (if) the first read from the input stream
     * throws an exception, this is wrapped and passed up.
     * @exception com.pribenix.asn.AsnException Thrown when there's a problem
     * with the length, or the tag or the data object.
     *
     * @see com.pribenix.asn.AsnObject#proceedWithDecodingData
     */
    protected int proceedWithDecodingData()
	throws IOException, AsnException
    {
	// This object is done exactly when the chosen object is done.
	int result = this.choice.proceedWithDecoding();
	/* Done, if the object is done */
	if (this.choice.isDone())
	    setDone();
	/* Return the result of the decoding */
	return result;
    }

    /**
     * Check whether a tag matches one of the members of this choice.
     *
     * @param tag The tag to check this object for.
     *
     * @return true if the tag matches a member of the AsnChoice,
     * false if it's the wrong type.
     */
    public boolean isTag(AsnTag tag) {
		if (getIndex(tag) >= 0)
			return true;
		else
			return false;
    }

    /**
     * Get the object that is currently set as the choice.
     */
    public AsnObject getChoice() { return this.choice; }

    /**
     * Set the object that is currently set as the choice.
     *
     * @param tag The tag value to set as being the default.
     * @param member The member that corresponds to that tag that is to be
     * set into the AsnChoice.  An exception is thrown by this method if
     * the member does not match that tag value in the info array.
     */
    public void setChoice(AsnTag tag, AsnObject member) {
		/* First check if the tag value is null */
		if (tag == null)
			throw new NullPointerException(AsnLogFacility.getString("Asn_Exception66"));

		/* Check if the member value is null */
		if (member == null)
			throw new NullPointerException(AsnLogFacility.getString("Asn_Exception29"));

		/* Find ourselves a match for the tag */
		for (int i = 0; i < info.length; i++) {
			/* Set the match tag to tag and start looking */
			AsnTag matchTag = info[i].getTag();
			// Unlike getIndex, legality is checked only after a tag match, and the member's class
			// must also be assignable from the given object.
			if (matchTag == null) {
				/* If no explicit tag, use the class info */
				matchTag = AsnClass.getTag(info[i].getMemberClass());
				if (matchTag == null) {
					/* Use more powerful mechanism */
					try {
						// For members without any tag, an instance is asked to match. Here a
						// creation failure throws, whereas getIndex skips that member.
						if (((AsnMatchTag) info[i].instance()).isTag(tag))
							/* Whee! Matched, force the path of execution... */
							matchTag = tag;
						else
							/* Not a match, go around loop again */
							continue;
					}
					catch (CreatorException e) {
						/* Log this message */
						StaticLog.write(
							AsnLogFacility.getFacility(),
							2, e);
						throw new IllegalArgumentException(
							AsnLogFacility.getString("Asn_ChoiceClassMismatch",
                            new Object[] { member, tag }));
					}
				}
			}
			// A tag match that has the wrong class or an illegal member falls through, so a later
			// member with the same tag can still accept the object.
			if (matchTag.equals(tag)) {
				/*
				 * Make sure that the instance first of all jives with the
				 * tag.
				 */
				if (info[i].isLegal() ||
					allowIllegalSet(info[i])) {
					/* Make sure the classes are assignable. */
					if (info[i].getMemberClass().isAssignableFrom(member.getClass())) {
						// The tag stored is the caller's tag, not the member entry's tag.
						this.defaultTag = tag;
						this.choice = member;
						return;
					}
				}
			}
		}
		/* No match anywhere */
		throw new IllegalArgumentException(
			AsnLogFacility.getString("Asn_ChoiceClassMismatch",
            new Object[] { member, tag }));
    }

    /**
     * Get a String description of this object, with a specified
     * number of spaces to indent the line
     *
     * @param depth The number of spaces to indent the line with.
     *
     * @return A string describing this class.
     */
    public String toString(int depth) {
	// getChoiceInfo throws IllegalStateException if no choice is set.
	AsnTag tag = getChoiceInfo().getTag();

	// The substring drops the inner object's leading indentation of depth + 2 characters, because
	// its text continues on the tag's line.
	StringBuffer result = new StringBuffer ()
                      .append(Indent.indent(depth))
	              .append( AsnLogFacility.getString("Asn_Choice") )
	              .append(" ").append(getClassString()).append(":").append(lineSeparator)
	    		  .append(Indent.indent(depth + 2))
	    		  .append((tag!=null)?tag.toString():"")
	              .append(this.choice.toString(depth + 2).substring(depth + 2));

	return result.toString();
    }

    /**
     * Check if this object is equal to another object.
     *
     * @param o The object to compare this class with.
     *
     * @return true if they are equal, false otherwise.
     */
    public boolean equals(final Object o) {
	if (o instanceof AsnChoice)
	    return equals((AsnChoice) o);
	return false;
    }

    /**
     * Check if this object is equal to another object of the same type,
     * comparing the chosen tag and the chosen object.
     *
     * @param choice The object to compare this class with.
     *
     * @return true if they are equal, false otherwise.
     */
    public boolean equals(AsnChoice choice) {
	ensureChoiceSet();
	// Only the chosen tag and the chosen object are compared. The info arrays are not compared.
	return this.defaultTag.equals(choice.defaultTag) &&
	    this.choice.equals(choice.choice);
    }

    /**
     * Compute a hashcode for this object.  The internally held object is used so
     * that structures storing these sorts of objects can compare them...
     */
    public int hashCode() { return choice.hashCode(); }

    /**
     * Get the member info array that constitutes this class.
     */
    public AsnMember[] getMemberInfo() { return info; }

    /**
     * Get the member info that describes the current value associated with
     * this choice. Does NOT return a reference to the member, it returns a
     * reference to the AsnMember object describing the member.
     *
     * @see com.pribenix.asn.AsnMember
     */
    public AsnMember getChoiceInfo() {
	ensureChoiceSet();
	return info[getIndex(this.defaultTag)];
    }

    /**
     * Return an exact copy of this AsnChoice.
     */
    @SneakyThrows
    public Object clone() {
		// The copy is deep: the info array, each AsnMember and the chosen object are all cloned,
		// so the copy shares no mutable state with this object.
		AsnChoice result = (AsnChoice) super.clone();
		/* Clone mutable fields */
		result.info = (AsnMember[]) this.info.clone();
		for (int i = 0; i < this.info.length; i++)
			result.info[ i ] = (AsnMember) this.info[ i ].clone();
		if (this.choice != null)
			result.choice = (AsnObject) this.choice.clone();
		return result;
    }

    /**
	 * Return true if it's okay to decode a value into a member that
	 * is not legal.
	 * @param tag The tag to be decoded
	 * @param matchArg The member to try and match this with
	 * @return false
	 */
	protected boolean allowIllegalDecode(AsnTag tag, AsnMember matchArg) throws AsnException {
		// This hook returns false by default. A subclass overrides it to allow decoding into a
		// member that is not legal.
		return false;
	}

	/**
	 * Return true if it's okay to set a value into a member that
	 * is not legal.
	 * @param match The member to try and match this with
	 * @return false
	 */
	protected boolean allowIllegalSet(AsnMember match) {
		// This hook returns false by default. A subclass overrides it to let setChoice accept a
		// member that is not legal.
		return false;
	}

	/**
	 * Return true if it's okay to match a tag against a member that
	 * is not legal.
	 * @param match The member to try and match this with
	 * @return false
	 */
	protected boolean allowIllegalTag(AsnMember match) {
		// This hook returns false by default. A subclass overrides it to let getIndex match a
		// member that is not legal.
		return false;
	}

    /*
     * Loads a class by name, turning a missing class into a
     * NoClassDefFoundError.
     */
    static Class loadClass(String className) {
    	try {
    		return Class.forName(className);
    	} catch (ClassNotFoundException e) {
    		// An Error is unchecked, so the lazy class lookups in getIndex and getTagForEncoding
    		// need no throws clause.
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }

}
