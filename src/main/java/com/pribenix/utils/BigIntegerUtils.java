package com.pribenix.utils;

import java.math.BigInteger;

/**
 * Conversions between non-negative BigIntegers and unsigned big-endian byte arrays.
 */
public class BigIntegerUtils {

    private BigIntegerUtils() {
    }

    /**
     * The magnitude of n without the sign byte that BigInteger.toByteArray may add.
     */
    public static byte[] byteArray(BigInteger n) {
        byte[] b = n.toByteArray();
        // Only the sign byte added for a set top bit is dropped: 128 gives 00 80, then 80. Zero
        // stays as the one byte 00.
        if (b.length > 1 && b[0] == 0)
            return ArrayUtils.subarray(b, 1, b.length - 1);
        return b;
    }

    /**
     * The low len bytes of the magnitude of n, padded on the left with zeros.
     */
    public static byte[] byteArray(BigInteger n, int len) {
        byte[] b = byteArray(n);
        byte[] r = new byte[len];
        int copy = Math.min(len, b.length);
        // When n is longer than len, the low bytes are taken. 0x010203 with len 2 gives 02 03, and
        // with len 4 gives 00 01 02 03.
        System.arraycopy(b, b.length - copy, r, len - copy, copy);
        return r;
    }
}
