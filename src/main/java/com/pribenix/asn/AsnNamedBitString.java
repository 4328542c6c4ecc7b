package com.pribenix.asn;

import com.pribenix.utils.Bits;

/**
 * A BIT STRING whose bits carry names (KeyUsage, ReasonFlags, PKIFailureInfo ...). Its value is
 * a {@link Bits} set; bit n is bit n of the BIT STRING. Trailing zero bits are left out of the
 * encoding, as DER asks for named bit lists, so two values with the same set bits are equal
 * whatever their lengths.
 */
public class AsnNamedBitString extends AsnBitString {

    /**
     * Create an empty named bit string, to be decoded into.
     */
    public AsnNamedBitString() {
	super();
    }

    /**
     * Create a named bit string with the bits set in <code>bits</code>.
     * @param bits The set bits.
     */
    public AsnNamedBitString(Bits bits) {
	super(toBytes(bits), length(bits));
    }

    /* The length in bits: one past the highest set bit. */
    private static long length(Bits bits) {
	int n = bits.size();
	// Trailing zero bits are not counted. Example: bits {1, 5} in a set of size 16 give length 6.
	while (n > 0 && !bits.get(n - 1))
	    n--;
	return n;
    }

    private static byte[] toBytes(Bits bits) {
	int n = (int) length(bits);
	// Bytes are rounded up. Bit i goes to byte i / 8 under mask 0x80 >>> (i % 8), so bit 0 is the
	// high bit of the first byte; {1, 5} gives the single byte 0x44.
	byte[] raw = new byte[(n + 7) >>> 3];
	for (int i = 0; i < n; i++)
	    if (bits.get(i))
		raw[i >>> 3] |= (byte) (0x80 >>> (i & 7));
	return raw;
    }

    /* The numbers of the set bits, lowest first. */
    private int[] setBits() {
	int count = 0;
	// Sized for the most set bits possible, then trimmed to the count found.
	int[] set = new int[(int) rawLength];
	for (int i = 0; i < rawLength; i++)
	    if ((rawBits[i >>> 3] & (0x80 >>> (i & 7))) != 0)
		set[count++] = i;
	int[] result = new int[count];
	System.arraycopy(set, 0, result, 0, count);
	return result;
    }

    /**
     * Get the set bits of this bit string.
     * @return The bits, bit n being bit n of the BIT STRING.
     */
    public Bits getValue() {
	return new Bits(setBits());
    }

    /**
     * Named bit strings are equal when the same bits are set.
     */
    public boolean equals(AsnBitString bitstring) {
	// Only the set bits are compared, so lengths may differ. A plain AsnBitString never equals one
	// of these.
	return (bitstring instanceof AsnNamedBitString) &&
	    java.util.Arrays.equals(setBits(), ((AsnNamedBitString) bitstring).setBits());
    }

    public int hashCode() {
	// Built from the set bits, as equals is, so equal values hash alike.
	return java.util.Arrays.hashCode(setBits());
    }
}
