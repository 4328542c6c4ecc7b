/*
 * Represents ASN.1 NULL, which has no contents: it encodes zero octets, accepts only a zero length
 * on decode, and treats all instances as equal.
 */
package com.pribenix.asn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AsnNull extends AsnPrimitive {
	public AsnNull() {
		super(AsnTag.TagNull);
	}

	protected long decodeContents(InputStream in, AsnTag tag, AsnLen len, int ruleFlag)
		throws IOException {
		// Any nonzero length is rejected.
		if (len.length() != 0) {
			throw new AsnException(AsnLogFacility.getString("Asn_Exception26"));
		}

		return 0;
	}

	long encodeContents(OutputStream os, int ruleFlag) throws IOException {
		return 0;
	}

	public long contentsLength(int ruleFlag) throws AsnException {
		return 0;
	}

	public String toString(int indentLevel) {
		return AsnTag.TagNull.toString(indentLevel);
	}

	public boolean equals(Object o) {
		if (!(o instanceof AsnNull)) {
			return false;
		}

		return equals((AsnNull) o);
	}

	public boolean equals(AsnNull o) {
		return true;
	}

	/**
	 * Constant because every AsnNull equals every other.
	 */
	public int hashCode() {
		return 13579;
	}
}
