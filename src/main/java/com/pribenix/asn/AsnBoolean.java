package com.pribenix.asn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An ASN.1 BOOLEAN, describes a boolean type.  Accessed via {@link AsnBuilder}.
 *
 * @note No Java equivalent of this type provided because java.lang.Boolean
 * matches it.
 */
public class AsnBoolean extends AsnPrimitive {

    /** The value of the boolean that we're describing. */
    protected boolean val;

    /**
     * 0xff is the only octet scheme 2 (DER) accepts for TRUE, and it is always the octet written
     * for true.
     */
    static final int BOOLEAN_DER = 255;

    /**
     * Construct a generic, un-set AsnBoolean, and set the tag to be a
     * BOOLEAN tag.
     *
     * @see com.pribenix.asn.AsnBuilder
     */
    public AsnBoolean() { super(AsnTag.TagBoolean); }

    /**
     * Construct an AsnBoolean whose value has been explicitly set.
     *
     * @param val The boolean value to set this boolean to.
     *
     * @see com.pribenix.asn.AsnBuilder
     */
    public AsnBoolean(boolean val) { this(); this.val = val; }

    /**
     * Construct an AsnBoolean whose value has been explicitly set.
     *
     * @param val The Java Boolean value to set this buildin boolean to.
     *
     * @see com.pribenix.asn.AsnBuilder
     */
    public AsnBoolean(Boolean val) { this(); this.val = val.booleanValue(); }

    /**
     * Decode the boolean value, given the tag and length already decoded from
     * the InputStream <code>in</code>.
     *
     * @param in The InputStream to read from.
     * @param tag The tag that was already decoded from the InputStream.
     * @param len The length that was already decoded from the InputStream.
     * @param scheme The decoding scheme used during decoding.  Certain schemes
     * impose restrictions on what encodings are allowed.
     *
     * @exception IOException On an error reading the stream.
     * @exception com.pribenix.asn.AsnException Thrown on a violation of the
     * binary encoding rules.
     *
     * @return The total number of octets read from the input stream.
     */
    protected long decodeContents(InputStream in, AsnTag tag,
					AsnLen len, int scheme)
	throws IOException
    {
	// Zero, indefinite (negative) and multi-octet lengths all fail this check.
	if (len.length() != 1)
	    /* Booleans should be exactly one octet in length */
	    throw new AsnException(AsnLogFacility.getString("Asn_Exception5"));

	// read() returns -1 at the end of the stream, otherwise a value from 0 to 255.
	int i = in.read();
	if (i == -1)
	    throw new AsnException(AsnLogFacility.getString("Asn_PrematureEOF"));
	/* Set to translation of the data just read */
	this.val = (i != 0);
	// Any nonzero octet decodes as true. Only scheme 2 further requires it to be exactly 0xff, and
	// false (0) is accepted under every scheme.
	if (this.val)
	    /* True */
	    if (i != BOOLEAN_DER && scheme == 2)
		/* DER says true must be represented by a 0xff, not some other number */
		throw new AsnException(AsnLogFacility.getString("Asn_Exception6"));

	/* We read 1 octet */
	return 1;
    }

    /**
     * Encode the boolean value to the OutputStream, using the specified
     * encoding scheme.
     *
     * @param out The OutputStream to write data to.
     * @param scheme The encoding scheme to be used when encoding the boolean.
     *
     * @return The number of bytes written to the OutputStream.
     *
     * @exception IOException when <code>out.write</code> throws an
     * IOException.
     */
    long encodeContents(OutputStream out, int scheme)
	throws IOException
    {
	/*
	 * A boolean is always 1 octet long, and is encoded as one octet,
	 * whose bits are not all set iff the boolean is false
	 */
	out.write( this.val ? BOOLEAN_DER : 0 );
	// This must stay equal to contentsLength, which always returns 1.
	return 1;
    }

    /**
     * Get the length of the contents octets of this AsnBoolean.
     *
     * @param scheme The encoding scheme to be used when encoding the AsnBoolean.
     *
     * @return The length of the boolean in octets; always 1.
     * @see #encodeContents
     */
    public long contentsLength(int scheme) throws AsnException {
	return 1;
    }

    /**
     * Get the value of this AsnBoolean.
     *
     * @return The Value of this boolean object.
     */
    public boolean getValue() { return this.val; }

    /**
     * Set the boolean value of this AsnBoolean.
     *
     * @param val The boolean value to set the value of this AsnBoolean to.
     */
    public void setValue(boolean val) { this.val = val; }

    /**
     * Get a String description of this boolean, with a specified
     * number of spaces to indent the line.
     *
     * @param depth The number of spaces to indent the line with.
     *
     * @return A String describing the AsnBoolean.
     */
    public String toString(int depth) {
	String result = AsnTag.TagBoolean.toString(depth);
	return result + "(" + this.val + ")";
    }

    /**
     * Determine if this boolean is equal to some other object.
     *
     * @param o The object to compare this boolean with.
     *
     * @return true if this boolean object is the same, false otherwise.
     *
     * @note This method handles being passed <code>null</code>, or an
     * object which isn't a boolean properly, and will just return false.
     */
    public boolean equals(final Object o) {
	if (o instanceof AsnBoolean )
	    return equals((AsnBoolean) o);
	else
	    return false;
    }

    /**
     * Determine if this boolean is equal to some other AsnBoolean object.
     *
     * @param that The object to compare this boolean with.
     *
     * @return true if this boolean object is the same, false otherwise.
     */
    public boolean equals(AsnBoolean that) {
	return this.val == that.val;
    }

    /** Compute a hashcode for this boolean. */
    public int hashCode() {
	// True hashes to 1 and false to 0, which is consistent with equals comparing only val.
	return this.val ? 1 : 0;
    }

}
