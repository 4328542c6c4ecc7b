package com.pribenix.smime;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

/**
 * The class for the optional parameters for the SMIMECapability Security Association.
 *
 * In particular, this code holds the RC5 parameters as a sequence of
 * key length, rounds and block size, each an INTEGER.
 */
public class RC5CBCCapabilityParameters extends AsnSequence {

    public static final String KEY_LENGTH = "Key Length";
    public static final String ROUNDS     = "Rounds";
    public static final String BLK_SIZE   = "Block Size";


    /**
     * The structure associated with this RC5 Parameter.
     */
    static private AsnMember info[] = {
        new AsnMember(AsnInteger.class, KEY_LENGTH, false),
        new AsnMember(AsnInteger.class, ROUNDS, false),
        new AsnMember(AsnInteger.class, BLK_SIZE, false),
    };

    /**
     * Builds an empty sequence; all three members are required and must be set or decoded before
     * encoding or reading.
     */
    public RC5CBCCapabilityParameters() {
        super(info);
    }

    public RC5CBCCapabilityParameters(int keyLength, int rounds, int blockSize) {
        super(info);
        // Positions 0, 1 and 2 follow the order of info, so key length, rounds and block size must
        // be set in that order.
        setValue(0, new AsnInteger(keyLength));
        setValue(1, new AsnInteger(rounds));
        setValue(2, new AsnInteger(blockSize));
    }

    public int getKeyLength() {
        // Casts the stored member to AsnInteger, so the value must have been set or decoded before
        // this is called.
        return ((AsnInteger)getValue(0)).getInt();
    }

    public int getRounds() {
        return ((AsnInteger)getValue(1)).getInt();
    }

    public int getBlockSize() {
        return ((AsnInteger)getValue(2)).getInt();
    }
}
