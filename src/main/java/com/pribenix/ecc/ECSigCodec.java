/*
 * Converts ECDSA signatures between a raw buffer holding r followed by s and a DER SEQUENCE of two
 * INTEGERs, within the ECCodec framework. encode splits the input buffer into equal halves and
 * wraps them in an ECSig. decode parses an ECSig and returns r and s separately. Both size the
 * result through outputSize, which depends on the inherited mode being 1 or 2.
 */
package com.pribenix.ecc;

import com.certicom.ecc.codec.ECCodec;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

import java.math.BigInteger;

public class ECSigCodec extends ECCodec {
    /**
     * Shared with the nested ECSig, whose member table fills it on first use.
     */
    static Class integerClass;

    public ECSigCodec() {
        super("X.509");
    }

    /**
     * Returns the output size: the base size plus 1 when encoding, plus 2
     * when decoding.
     *
     * @return the output size.
     */
    public int outputSize() {
        int n = super.outputSize();
        // Encoding adds one result slot for the encoded sequence and decoding adds two for r and
        // s; any other mode means the codec was not set up.
        if (mode == 1) {
            return n+1;
        }
        if (mode == 2) {
            return n+2;
        }
        throw new IllegalStateException("not initialized.");
    }

    protected void initResult(int sz) {
        super.initResult(sz);
        result[0] = "ECDSA";
    }

    protected void encode() {
        initResult(outputSize());

        // The halves must match in length, so a 64-byte buffer gives r from bytes 0 to 31 and s
        // from bytes 32 to 63, while a 63-byte buffer is refused.
        if (doff%2 == 1) { //NB: ASN.1 won't catch an ODD length array
            throw new IllegalArgumentException("wrong signature format.");
        }

        byte[] r = new byte[doff/2];
        byte[] s = new byte[doff/2];

        System.arraycopy(data, 0, r, 0, doff/2);
        System.arraycopy(data, doff/2, s, 0, doff/2);

        try {
            ECSig tmp = new ECSig(r, s);
            result[1] = tmp.encode(2);
        }
        catch (AsnException e) {
            throw new IllegalArgumentException("error encoding signature: " + e.getLocalizedMessage());
        }
    }

    protected void decode() {
        initResult(outputSize());

        try {
            byte[] t = new byte[doff];
            System.arraycopy(data, 0, t, 0, doff);

            ECSig tmp = new ECSig();
            tmp.decode(t, 1);

            // BigInteger.toByteArray returns minimal two's-complement bytes, so a value may come
            // back shorter than its encoded half, or with a leading zero byte when its top bit is
            // set.
            result[1] = tmp.toBytes(0);
            result[2] = tmp.toBytes(1);
        }
        catch (AsnException e) {
            throw new IllegalArgumentException("error decoding signature: " + e.getLocalizedMessage());
        }
    }
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static class ECSig extends AsnSequence {

        /**
         * The r value.
         */
        public static final String R = "R";

        /**
         * The s value.
         */
        public static final String S = "S";
        private static AsnMember[] info = {
            new AsnMember((integerClass == null) ? integerClass = classForName("com.pribenix.asn.AsnInteger") : integerClass, R, false),
            new AsnMember((integerClass == null) ? integerClass = classForName("com.pribenix.asn.AsnInteger") : integerClass, S, false)
        };

        public ECSig() {
            super(info);
        }

        public ECSig(byte[] r, byte[] s) {
            super(info);
            setValue(0, new AsnInteger(r));
            setValue(1, new AsnInteger(s));
        }

        public byte[] toBytes(int index) {
            BigInteger n = ((AsnInteger)getValue(index)).getBigInteger();
            return n.toByteArray();
        }
    }
}
