package com.pribenix.asn;

import com.pribenix.utils.SystemAccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
An AsnLen is the length field of a BER/DER encoding: the short form for lengths
below 128, the long form (0x80 | count, then the length octets, most significant
first) above, and the indefinite form (0x80) for a negative length.

@see	AsnTag
@module	ASN1
*/
public class AsnLen implements Serializable {

	/** Property that limits the definite lengths accepted when decoding; 0 or less is no limit. */
	public static final String MAX_LENGTH_PROPERTY = "pribenix.asn.maxDefiniteLength";

	/** The length; -1 when indefinite. */
	private long length;

	/** Number of bytes read when decoded from a stream. */
	private int read;

	/**
	Constructs a length; a negative value gives the indefinite form.

	@param length the contents length.
	*/
	public AsnLen(long length) {
		// Every negative value becomes -1, so the indefinite form has a single value.
		this.length = length < 0 ? -1 : length;
	}

	/**
	Reads a BER length from a stream.

	@param in the stream.
	@exception IOException if the length cannot be read.
	*/
	public AsnLen(InputStream in) throws IOException {
		this(in, 1);
	}

	/**
	Reads a length from a stream; with DER (scheme 2) only the minimal definite form is accepted.

	@param in the stream.
	@param scheme 1 for BER, 2 for DER.
	@exception IOException if the length cannot be read or is not allowed.
	*/
	public AsnLen(InputStream in, int scheme) throws IOException {
		int first = readByte(in);
		read = 1;
		// Short form: with the top bit clear, the byte itself is the length, 0 to 127.
		if ((first & 0x80) == 0) {
			length = first;
			return;
		}
		int count = first & 0x7f;
		// The lone byte 0x80 is the indefinite form, which DER does not allow.
		if (count == 0) {
			if (scheme == 2)
				throw new AsnException(AsnLogFacility.getString("Asn_Exception22"));
			length = -1;
			return;
		}
		// At most four length octets, so the value fits in 32 bits and stays non-negative as a
		// long.
		if (count > 4)
			throw new AsnException(AsnLogFacility.getString("Asn_BadLength"));
		length = 0;
		for (int i = 0; i < count; i++) {
			// Example: 82 01 F4 gives 0x01F4 = 500, with read = 3.
			length = (length << 8) | readByte(in);
			read++;
		}
		// DER needs the minimal form: a length below 128 must use the short form, and there must
		// be no leading zero octets. 81 05 is rejected, and so is 82 00 90, where size is 2 but
		// read is 3.
		if (scheme == 2 && (length < 0x80 || size(scheme) != read))
			throw new AsnException(AsnLogFacility.getString("Asn_BadLength"));
	}

	private static int readByte(InputStream in) throws IOException {
		int b = in.read();
		if (b == -1)
			throw new AsnException(AsnLogFacility.getString("Asn_PrematureEOF"));
		return b;
	}

	/**
	@return the length, -1 when indefinite.
	*/
	public long length() {
		return length;
	}

	/**
	@return the number of bytes read when decoded from a stream.
	*/
	public int numRead() {
		return read;
	}

	/**
	@return the number of bytes the length field takes when encoded.
	*/
	public int size(int scheme) {
		// An indefinite length (-1) also takes one byte, the 0x80.
		if (length < 0x80)
			return 1;
		int n = 1;
		// One byte for the count plus one per significant byte; 500 takes 3.
		for (long l = length; l > 0; l >>>= 8)
			n++;
		return n;
	}

	/**
	Encodes the length onto a stream.

	@return the number of bytes written.
	*/
	public long encode(OutputStream out, int scheme) throws IOException {
		byte[] buf = new byte[size(scheme)];
		encode(buf, 0, scheme);
		out.write(buf);
		return buf.length;
	}

	/**
	Encodes the length into a buffer at the given offset.

	@exception AsnException if the buffer is too small, or DER is asked for an indefinite length.
	*/
	public void encode(byte[] buf, int offset, int scheme) throws AsnException {
		int n = size(scheme);
		// The size check comes before any write, so a failure leaves buf unchanged.
		if (offset + n > buf.length)
			throw new AsnException(AsnLogFacility.getString("Asn_SmallBuffer"));
		if (length < 0) {
			if (scheme == 2)
				throw new AsnException(AsnLogFacility.getString("Asn_Exception22"));
			buf[offset] = (byte)0x80;
		}
		else if (n == 1)
			buf[offset] = (byte)length;
		else {
			// Example: 500 gives n = 3 and writes 82, 01, F4. The loop fills from the last byte,
			// which gets the least significant octet.
			buf[offset] = (byte)(0x80 | (n - 1));
			for (int i = n - 1; i > 0; i--)
				buf[offset + i] = (byte)(length >>> (8 * (n - 1 - i)));
		}
	}

	/**
	Writes the end-of-contents octets that close an indefinite length.

	@return the number of bytes written.
	*/
	public static long encodeEOC(OutputStream out) throws IOException {
		// End-of-contents is tag 0 followed by length 0.
		out.write(0);
		out.write(0);
		return 2;
	}

	/**
	@return the largest definite length accepted when decoding (property
	pribenix.asn.maxDefiniteLength); 0 or less means no limit.
	*/
	public static int getMaxDefiniteLength() {
		return SystemAccess.getSystemAccess().getInteger(MAX_LENGTH_PROPERTY, 0).intValue();
	}

	public String toString() {
		return length < 0 ? "indefinite" : Long.toString(length);
	}
}
