package com.pribenix.utils;

/**
 * A set of numbered flags, as a named BIT STRING holds them (e.g. the PKIFailureInfo bits).
 */
public class Bits implements java.io.Serializable {

    /**
     * The set grows as bits are set. BitSet throws for a negative bit number.
     */
    private final java.util.BitSet bits = new java.util.BitSet();

    /**
     * @param setBits the numbers of the bits that are set
     */
    public Bits(int[] setBits) {
        // A number listed twice sets its bit once.
        for (int i = 0; i < setBits.length; i++)
            bits.set(setBits[i]);
    }

    /**
     * Whether bit n is set.
     */
    public boolean get(int n) {
        return bits.get(n);
    }

    /**
     * One more than the highest set bit, 0 when none is set.
     */
    public int size() {
        return bits.length();
    }

    public boolean equals(Object o) {
        // Two Bits are equal when the same bits are set, whatever array built them.
        return o instanceof Bits && bits.equals(((Bits) o).bits);
    }

    public int hashCode() {
        return bits.hashCode();
    }
}
