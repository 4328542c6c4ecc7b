package com.pribenix.asn;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import lombok.SneakyThrows;

/**
 * An ASN.1 BIT STRING. Accessed via {@link AsnBuilder}.
 *
 * @note This class differs from other ASN.1 data types in that it stores
 * its data not as Java objects, but as raw bits in a byte array.  The
 * first bit in the bit string resides in the MSB of the first byte in
 * the byte array, the second bit resides in the second MSB, etc...  The
 * last bit in the bit string resides in the least significant
 * <em>unused</em> bit of the last byte in the byte array.  (An "unused"
 * bit is a bit which is not required in order to contain the
 * bit string; a bit string of any length will use a whole number of
 * bytes to store the bits in the bit string.  Otherwise, there may be
 * trailing unused bits in the last byte.
 * <p>
 * Hopefully that doesn't sound more confusing than it really is.  It may
 * help to consider a concrete example.  If there is a BIT STRING of
 * length 11, with bits numbered 0 to 10, the bits would be stored as follows:
 * </p>
 * <table align="center" border="1">
 * <tr><td></td><td colspan="11" align="center">Bits</td></tr>
 * <tr><td>Byte #</td><td>7</td><td>6</td><td>5</td><td>4</td><td>3</td><td>2</td><td>1</td><td>0</td><td>7</td><td>6</td><td>5</td><td>4</td></tr>
 * <tr><td>0</td><td>0</td><td>1</td><td>2</td><td>3</td><td>4</td><td>5</td><td>6</td><td>7</td><td>-</td><td>-</td><td>-</td><td>-</td></tr>
 * <tr><td>1</td><td>8</td><td>9</td><td>10</td><td>-</td><td>-</td><td>-</td><td>-</td><td>-</td><td>-</td><td>-</td><td>-</td><td>-</td></tr>
 * </table>
 * <p>
 * If DER (Distinguished Encoding Rules) are to be used to encode the
 * bit string (see documentation for {@link BuilderScheme}), then the unused
 * bits at the end (represented by <em>-</em> above) need to be clear-ed.
 * They are cleared in the byte array when encoding with DER or CER, and
 * rejected when set while decoding with DER.
 * </p>
 */
public class AsnBitString extends AsnPrimitive {

    protected byte[]	rawBits;
    protected long		rawLength;

    /**
     * The maximum length (in <em>bits</em>) of the bit string.  This is the Java max
     * size limit for a byte array (Integer.MAX_VALUE) times the number of bits
     * in it (8).
     */
    private static final long MAX_LEN = ((long) Integer.MAX_VALUE) * 8L;

    /**
     * An array of bit masks used to clear the unused bits in the last byte of
     * a bit string.
     */
    private static byte[] unUsedMask = {
	(byte) 0x00, (byte) 0x01, (byte) 0x03, (byte) 0x07,
	(byte) 0x0f, (byte) 0x1f, (byte) 0x3f, (byte) 0x7f,
	(byte) 0xff
    };

    /**
     * Create an empty bitstring.
     * @see com.pribenix.asn.AsnBuilder
     */
    public AsnBitString() {
	super(AsnTag.TagBitString);
    }

    /**
     * Create a bitstring from an array of bits, and the length of the
     * bitstring that we're creating.
     * @param bits An array containing the bits for this bitstring.
     * @param length The number of bits in the bitstring to be created.
     * @note If there isn't enough data in the passed byte <code>bits</code>
     * to support a bit length of <code>length</code>, then the bit array
     * is zero-extended to support it.<br>
     * If there are too many bytes in the passed array <code>bits</code>, to
     * support a bit length of <code>length</code>, then the array is
     * truncated to fit.
     * @see com.pribenix.asn.AsnBuilder
     */
    public AsnBitString(byte[] bits, long length) {
	super(AsnTag.TagBitString);
	/* Make sure that the in-memory bit string isn't too large */
	if (length > MAX_LEN)
	    throw new IllegalArgumentException(
                AsnLogFacility.getString("Asn_BitLengthTooLarge",
                new Object[] { new Long(length), new Long(MAX_LEN) }));
        if (length < 0)
            throw new IllegalArgumentException(
                AsnLogFacility.getString("Asn_NegativeBitLength",
                new Object[] { new Long(length) }));

	/* Allocate space for the bit string to match the requested size */
	int size = ((int) length + 7) >>> 3;
	if (bits.length != size) {
	    this.rawBits = new byte[ size ];
	    if (bits.length < size)
		System.arraycopy(bits, 0, this.rawBits, 0, bits.length);
	    else
		System.arraycopy(bits, 0, this.rawBits, 0, size);
	}
	else
	    this.rawBits = bits;
	this.rawLength = length;
    }

    /**
     * Create a bit string from a raw byte array, and assume that all bits
     * are used.
     * @param bits The array of bits that should comprise the bit string.
     * @see com.pribenix.asn.AsnBuilder
     */
    public AsnBitString(byte[] bits) {
	super(AsnTag.TagBitString);
	this.rawBits = bits;
	this.rawLength = (long) bits.length << 3;
    }

    /**
     * Decode an AsnBitString, given the tag and length already decoded from
     * the InputStream <code>in</code>.
     * @param in The InputStream to read from.
     * @param tag The tag that was already decoded from the InputStream.
     * @param len The length that was already decoded from the InputStream.
     * @param scheme The decoding scheme used during decoding.  Certain schemes
     * impose restrictions on what encodings are allowed.
     * @exception IOException thrown by the input stream.
     * @exception com.pribenix.asn.AsnException Thrown on a violation of the
     * binary encoding rules.
     */
    protected long decodeContents(InputStream in, AsnTag tag,
					AsnLen len, int scheme)
    throws IOException {
	byte[][] out = new byte[1][];
	long[] outLen = new long[2];
	long totalRead =
	    decodeFormat(in, tag, len, scheme, out, outLen, AsnTag.TagBitString);
	long lenOctets = outLen[0];
	int unUsed = (int) outLen[1];
	byte[] bits = out[0];

	/* Check for bits which aren't zeroed out (DER) */
	if (lenOctets > 0 && scheme == 2) {
	    if ((lenOctets > 0) && ((bits[ (int) lenOctets - 1] &
		unUsedMask[unUsed]) != 0)) {
		throw new AsnException(AsnLogFacility.getString("Asn_Exception4"));
	    }
	}

	/* Trim the bit string to be the right length, and set its length */
	this.rawBits = ArrayUtils.trim(bits, (int) lenOctets);
	this.rawLength = (lenOctets << 3) - unUsed;

	return totalRead;
    }

    /**
     * Decode the format of the bit string.  This is designed to be called by
     * other Asn*String decoding classes as well.
     * @param in The InputStream to read data from.
     * @param tag The tag that was already decoded from the InputStream.
     * @param len The length that was already decoded from the InputStream.
     * @param scheme The decoding scheme to be used when decoding the bit string.
     * @param out A one-element array in which will be placed a pointer to the
     * byte array that holds the bit string's encoded bits.  It is up to this
     * routine to allocated this byte array.
     * @param outLen Information on how long the decoded data is.  Two-element
     * array of longs, first element is length (in bytes) of the byte array
     * pointed to by <code>out</code>; second element is number of bits not
     * used in the <i>last byte</i> of the byte array.
     * @param s The tag that this bit string uses.
     * @return The total number of bytes read from the input stream <code>in</code>.
     * @exception IOException Thrown when <code>in.read</code> throws an IOException.
     * @exception com.pribenix.asn.AsnException Thrown if some format error occurs
     * with the data in the InputStream, or there's a problem with the decoding
     * scheme used.
     * @see com.pribenix.asn.AsnBitString
     */
    protected final static long decodeFormat(InputStream in, AsnTag tag,
	AsnLen len, int scheme, byte[][] out, long[] outLen, AsnTag s)
    throws IOException {

	if (tag.equals(AsnTag.TagEOC)) {
	    /*
	     * A zero-length EOC terminator with no data, just return -1.  
	     */
	    if (len.length() != 0)
                throw new AsnException(AsnLogFacility.getString("Asn_InvLenEOC",
                                       new Object[] { new Long(len.length()) }));
	    return -1;
	}
	else if (tag.isConstructed()) {
	    /*
	     * This bit string is a constructed string made up of many small
	     * bit strings strung together.  We need to read the small blobs
	     * into our buffer.
	     */
	    /* First, make sure that we can do this in the current scheme (not DER) */
	    if (scheme == 2)
		throw new AsnException(AsnLogFacility.getString("Asn_Exception2"));

	    /* Set things up for this constructed string */
            long totalRead = 0, totalLenLeft = len.length();
	    boolean isInfinite = (len.length() < 0);

            if (out[0] == null) {
                int arrayLen = 2048;
                if (isInfinite) {
                    // Because of the way bit strings an strings work,
                    // we can never read any of it in unless we can be
                    // sure we can read at least one entire bit string.
                    // "available()" is how we figure out the size of
                    // which we can be sure.
                    if (in.available() > 0)
                            arrayLen = in.available();
                }
                else {
                    // The buffer grows as each blob is read, so the
                    // declared length only serves as a starting size.
                    arrayLen = (int) Math.min(len.length(), (long) arrayLen);
                }
                out[0] = new byte[ arrayLen ];
            }

	    /* This loop decodes blobs one at a time until the period is done */
	    do {
                /* Get the type */
                AsnTag newTag = new AsnTag(in);

                /* Make sure this is some sort of beast we know how to parse */
                if (!newTag.equals(s) && !newTag.equals(AsnTag.TagEOC))
			throw new AsnException(AsnLogFacility.getString("Asn_InvTag",
                            new Object[] { newTag.toString(), s.toString() }));

                /* Get the length */
                AsnLen newLen = new AsnLen(in);

                /* Decode the blob */
                long lenToRead =
                    decodeFormat(in, newTag, newLen, scheme, out, outLen, s);

                /* Keep track of the total length read */
                if (lenToRead >= 0) {
                    totalLenLeft -= (lenToRead + newTag.numRead() + newLen.numRead());
                    totalRead += (lenToRead + newTag.numRead() + newLen.numRead());
                    if (!isInfinite && totalLenLeft < 0)
                        throw new AsnException(AsnLogFacility.getString("Asn_DecodeOverrun"));
                }
                else {
                    /* EOC */
                    if (!isInfinite)
                        throw new AsnException(AsnLogFacility.getString("Asn_PrematureEOF"));
                    totalRead += newTag.numRead() + newLen.numRead();
                    break;
                }
            } while (
                (!isInfinite && totalLenLeft != 0) ||
                /*
                 * Continue until an EOC if indefinite,
                 * or until the length has totally been read if finite
                 */
                (isInfinite));

	    /* We know how many bytes we read, return result of decoding */
	    return totalRead;
	}

	/*
	 * If we're here, then this bit string is a little blob of
	 * bits we can read in whole.
	 */
	/* Make sure that the length is not infinite, since primitives
	 * can't have an indefinite length.
	 */
	if (len.length() == 0)
            throw new AsnException(AsnLogFacility.getString("Asn_InvLen"));
	else if (len.length() < 0)
	    throw new AsnException(AsnLogFacility.getString("Asn_PrimCantUseIndef"));
	int i = in.read();
	if (i == -1)
	    throw new AsnException(AsnLogFacility.getString("Asn_PrematureEOF"));
	else if (i > 8)
	    throw new AsnException(AsnLogFacility.getString("Asn_Exception3"));

	/* Grow the output array */
	outLen[1] = i; /* Number of unused bits */
	out[0] = ArrayUtils.expand(out[0], (int) (outLen[0] +
                      len.length() - 1));

        /* Read the bits */
        StreamUtils.readFully(
            in /* file to read */,
            out[0] /* array to read to */, (int) outLen[0] /* start index */,
            (int) (len.length() - 1) /* len of array to read */);

	/* Update byte offset after reading in */
	outLen[0] += /* 1 octet for unused bits */ len.length() - 1;
	return len.length();
    }

    /**
     * Encode the bit string contents to the OutputStream, using the specified
     * encoding scheme.
     * @param out The OutputStream to write data to.
     * @param scheme The encoding scheme to be used when encoding the bit string.
     * @return The number of bytes written to the OutputStream.
     * @exception IOException when <code>out.write</code> throws an
     * IOException.
     */
    long encodeContents(OutputStream out, int scheme)
    throws IOException {
	/* First byte is the number of unused bits */
	int unUsed = 8 - (int) (rawLength & 0x7) & 0x7;
	/*
	 * Clear out the last byte, if necessary, and
	 * if a DER or CER encoding scheme is being used.
	 */
	if ((scheme == 2 || scheme == 3) && rawLength > 0) {
	    /* Make sure that the desired bits at the end are zeroed out */
	    rawBits[rawBits.length - 1] &= ~((1 << unUsed) - 1);
	}
	out.write(unUsed); /* Number of unused bits */

	/* Write the rest of the data out */
	out.write(rawBits);

	return 1 /* unused bits octet */ + rawBits.length /* Number of bytes left to write */;
    }

    /**
     * Get the length of the contents of this BitString.
     * @param scheme The encoding scheme to be used when encoding the bit string.
     * @return The number of bytes that will be necessary to encode this
     * BitString.
     * @see #encodeContents
     */
    public long contentsLength(int scheme) throws AsnException {
	return (1 /* # of unused bits */ + (rawLength + 7 >> 3));
    }

    /**
     * Get the bits that comprise this bit string.
     * @return A byte array with the bits that comprise this bit string.
     */
    public byte[] getRawValue() {
	return rawBits;
    }

    /**
     * Set the value of this bit string, specifying raw bits and the
     * length of the bit string.
     * @param bits The array of bits that should comprise the bit string.
     * @param len The number of bits in the bit string.
     * @see com.pribenix.asn.AsnBitString#AsnBitString(byte [], long)
     */
    public void setValue(byte[] bits, long len) {
	int size = (int) ((len + 7) >>> 3);
	this.rawBits = (bits.length == size) ? bits : Arrays.copyOf(bits, size);
	this.rawLength = len;
    }

    /**
     * Get the length of this bit string.
     * @return The length (in bits) of this bit string.
     */
    public long getLength() {
	return rawLength;
    }

    /**
     * Get a String description of this bit string, with a specified
     * number of spaces to indent the line.
     * @param depth The number of spaces to indent the line with.
     * @return A String describing the bit string.
     */
    public String toString(int depth) {
	String result = AsnTag.TagBitString.toString(depth) + "(";
	result += ArrayUtils.toHex(depth + 2, rawBits) + lineSeparator;
	result += Indent.indent(depth) + ")";
	return result;
    }

    /**
     * Determine if this bit string is equal to some other object.
     * @param o The object to compare this bit string with.
     * @return true if this bit string object is the same, false otherwise.
     * @note This method handles being passed <code>null</code>, or an
     * object which isn't a bit string properly, and will just return false.
     */
    public boolean equals(final Object o) {
	if (o instanceof AsnBitString)
	    return equals((AsnBitString) o);
	return false;
    }

    /**
     * Determine if this bit string is equal to some other bit string.
     * @param bitstring The bitstring to compare this bit string with.
     * @return true on match, false on non-match.
     */
    public boolean equals(AsnBitString bitstring) {
        return (bitstring instanceof AsnNamedBitString) ? false :
	    (this.rawLength == bitstring.rawLength &&
	     ArrayUtils.areEqual(this.rawBits, bitstring.rawBits));
    }

    /**
     * Compute a hashcode for this bit string.  This is just a simple,
     * fast algorithm; it is <b>not</b> cryptographically secure at all.
     * It is designed for use when storing this bit string in data
     * structures (hash tables, etc...).
     * XOR a fixed seed with each byte in the array times the array
     * index plus one.
     */
    public int hashCode() {
	int result = 1234;
	for (int i = rawBits.length; --i >= 0; )
	    result ^= rawBits[ i ] * (i + 1);
	return result;
    }

    /**
     * Return an exact copy of this AsnBitString.
     */
    @SneakyThrows
    public Object clone() {
	AsnBitString result = (AsnBitString) super.clone();
	/* Clone mutable fields */
	if (this.rawBits != null)
	    result.rawBits = (byte[]) this.rawBits.clone();
	return result;
    }
}
