/*
 * Holds an ASN.1 INTEGER as a BigInteger. Decoding reads the content octets as big-endian two's
 * complement, and encoding writes BigInteger.toByteArray(). toString prints the value in decimal
 * or hex, and equals and hashCode compare only the value.
 */
package com.pribenix.asn;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class AsnInteger extends AsnPrimitive {
	protected BigInteger val = null;

	public AsnInteger() {
		super(AsnTag.TagInteger);
	}

	public AsnInteger(BigInteger val) {
		this();
		this.val = val;
	}

	public AsnInteger(int signum, byte[] magnitude) {
		this();
		val = new BigInteger(signum, magnitude);
	}

	/**
	 * Bytes are read as an unsigned magnitude, unlike decodeContents: {0xFF} gives 255 here but -1
	 * when decoded.
	 */
	public AsnInteger(byte[] val) {
		this();
		this.val = new BigInteger(1, val);
	}

	public AsnInteger(int v) {
		this();
		setInt(v);
	}

	public AsnInteger(Integer v) {
		this();
		setInt(v.intValue());
	}

	protected long decodeContents(InputStream in, AsnTag tag, AsnLen len, int ruleFlag)
		throws IOException {
		long toRead = len.length();

		// A negative length marks indefinite form, which a primitive cannot use; empty or over-int
		// lengths are rejected before any allocation.
		if (toRead < 0) {
			throw new AsnException(AsnLogFacility.getString("Asn_PrimCantUseIndef"));
		}

		if (toRead == 0 || toRead > Integer.MAX_VALUE) {
			throw new AsnException(AsnLogFacility.getString("Asn_InvLen"));
		}

		byte[] content = readContents(in, (int) toRead);

		val = new BigInteger(content);

		return toRead;
	}

	/**
	 * Above 8192 bytes the buffer grows only as data arrives rather than trusting the declared
	 * length; e.g. 20000 reads 8192, 8192, then a fresh 3616-byte array.
	 */
	private static byte[] readContents(InputStream in, int length) throws IOException {
		final int chunkSize = 8192;
		if (length <= chunkSize) {
			byte[] content = new byte[length];
			StreamUtils.readFully(in, content);
			return content;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			byte[] part = remaining >= chunkSize ? chunk : new byte[remaining];
			StreamUtils.readFully(in, part);
			out.write(part, 0, part.length);
			remaining -= part.length;
		}
		return out.toByteArray();
	}

	long encodeContents(OutputStream os, int ruleFlag) throws IOException {
		// toByteArray gives the minimal two's-complement form, so 128 takes two octets, 00 80;
		// contentsLength must compute the same.
		byte[] content = val.toByteArray();
		os.write(content);

		return content.length;
	}

	public long contentsLength(int ruleFlag) throws AsnException {
		byte[] content = val.toByteArray();
		return content.length;
	}

	public BigInteger getBigInteger() {
		return val;
	}

	public void setBigInteger(BigInteger val) {
		this.val = val;
	}

	/**
	 * intValue keeps only the low 32 bits of larger values.
	 */
	public int getInt() {
		return val.intValue();
	}

	public void setInt(int v) {
		val = BigInteger.valueOf(v);
	}

	public String toString(int indentLevel) {
		String ret = AsnTag.TagInteger.toString(indentLevel);

		// Under 64 bits the value fits a long and prints in decimal; wider values print as a hex
		// dump.
		if (val.bitLength() < 64) {
			ret = ret + "(" + val.longValue() + ")";
		} else {
			ret =
				ret
					+ "("
					+ ArrayUtils.toHex(indentLevel + 2, val.toByteArray())
					+ lineSeparator
					+ Indent.indent(indentLevel)
					+ ")";
		}

		return ret;
	}

	public boolean equals(Object o) {
		if (!(o instanceof AsnInteger)) {
			return false;
		}

		return equals((AsnInteger) o);
	}

	public boolean equals(AsnInteger o) {
		return val.equals(o.val);
	}

	public int hashCode() {
		return val.hashCode();
	}
}
