// Stand-in for com.certicom.ecc.util.Conversion of Certicom's provider (not on Maven Central):
// the integer to octet string primitive (I2OSP) of IEEE 1363, done with Bouncy Castle's BigIntegers.
package com.certicom.ecc.util;

import java.math.BigInteger;

import org.bouncycastle.util.BigIntegers;

public final class Conversion {

    private Conversion() {
    }

    /** The unsigned big-endian octets of x, len long, or as short as possible when len is -1. */
    public static byte[] I2OSP(BigInteger x, int len) throws ConversionException {
        if (x.signum() < 0 || (len >= 0 && x.bitLength() > 8 * len))
            throw new ConversionException("integer does not fit " + len + " octets");
        return (len < 0) ? BigIntegers.asUnsignedByteArray(x) : BigIntegers.asUnsignedByteArray(len, x);
    }
}
