package com.pribenix.security;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;

import java.io.IOException;

/**
 * The ASN.1 parameters of the RC5 algorithm in CBC mode.
 * A constructor creates an instance of <code>RC5CBCParameters</code>
 * from the given rounds and blockSize, optional IV
 *
 * Supports RC5 Parameter Version: 16, Rounds: 8 to 127, Block Size: 64/128 bits
 */

public class RC5CBCParameters extends AsnSequence {

  public static final String VERSION  = "RC5 Parameter Version";
  public static final String ROUNDS   = "Rounds";
  public static final String BLK_SIZE = "Block Size";
  public static final String IV       = "Initialization Vector";

  /**
   * Three integer members followed by the IV. Only the IV is flagged true, matching getIV
   * returning null when it is absent.
   */
  private static AsnMember[] info = {
    new AsnMember(RC5CBCParameters.asnIntegerClass==null ?
                  (RC5CBCParameters.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")) :
                   RC5CBCParameters.asnIntegerClass, VERSION, false),
    new AsnMember(RC5CBCParameters.asnIntegerClass==null ?
                  (RC5CBCParameters.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")) :
                   RC5CBCParameters.asnIntegerClass, ROUNDS, false),
    new AsnMember(RC5CBCParameters.asnIntegerClass==null ?
                  (RC5CBCParameters.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")) :
                   RC5CBCParameters.asnIntegerClass, BLK_SIZE, false),
    new AsnMember(RC5CBCParameters.asnOctetStringClass==null ?
                  (RC5CBCParameters.asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")) :
                   RC5CBCParameters.asnOctetStringClass, IV, true) };

  /**
   * Both members share asnIntegerClass, so the null checks in info load AsnInteger once. As in
   * PBMParameter, these fields need to stay without an initializer.
   */
  static Class asnIntegerClass;
  static Class asnOctetStringClass;

  /*
   * Default constructor for the RC5 Parameters class.
   */
  public RC5CBCParameters() {
    super(info);
  }

  /**
   * Constructor with rounds and blockSize but no IV
   */
   public RC5CBCParameters(int rounds, int blockSize) {
        // A null IV leaves member 3 unset.
        this( rounds, blockSize, null );
    }

  /**
   * Constructor with rounds, blockSize and IV.
   */
  public RC5CBCParameters(int rounds, int blockSize, byte[] iv) {
    // Rounds are checked before block size, so bad rounds are reported even when the block size is
    // also bad.
    super(info);

   // check for rounds validity
    if ((rounds >=8) && (rounds <=127) ) {
        // check for Block Size validity
        if ( (blockSize != 64) && (blockSize != 128) ) {
            // Block size is in bits and must be exactly 64 or 128.
            throw new IllegalArgumentException(SecurityLogFacility.getString("R5_IllBlkSize", new Object[] {new Integer(blockSize)}));
        }
        // Version is always 16
        setValue(0, new AsnInteger(16));
        setValue(1, new AsnInteger(rounds));
        setValue(2, new AsnInteger(blockSize));
        // If no IV, leave it null
        if (iv != null) {
            // An empty array is stored as an empty octet string. Only null leaves the member
            // unset.
            setValue(3, new AsnOctetString(iv));
        }
    } else
      throw new IllegalArgumentException(SecurityLogFacility.getString("R5_IllNumRounds", new Object[] {new Integer(rounds)}));
  }

    // Validates the rounds, block size and version values.

    protected void checkContraint() throws IOException {
        // Checks rounds, then block size, then version, and throws IOException at the first value
        // out of range. These are the same limits as the constructor, plus version 16.
        int rounds     = getRounds();

        // check for rounds validity
        if ((rounds >=8) && (rounds <=127) ) {
            int blockSize  = getBlockSize();
            if( (blockSize == 64) || (blockSize == 128) ) {
               int version = getVersion();
               if (version !=16) {
                   // Only version 16 is accepted, the value the constructor always writes.
                   throw new IOException(SecurityLogFacility.getString("R5_IllVersion", new Object[] {new Integer(version)}));
               }
            } else {
               throw new IOException(SecurityLogFacility.getString("R5_IllBlkSize", new Object[] {new Integer(blockSize)}));
            }
        } else {
          throw new IOException(SecurityLogFacility.getString("R5_IllNumRounds", new Object[] {new Integer(rounds)}));
        }
   }

    /**
     * Get the version value.
     */
    public int getVersion() {
      return ((AsnInteger)getValue(0)).getInt();
    }

    /**
     * Get the number of rounds, from 8 to 127, value.
       0x00000008 <= Rounds <= 0x0000007F
     */
    public int getRounds() {
      return ((AsnInteger)getValue(1)).getInt();
    }

    /**
     * Get the block size (bits) value.
     * Blocksize = 0x00000040 or Blocksize = 0x00000080
     */
    public int getBlockSize() {
      return ((AsnInteger)getValue(2)).getInt();
    }

    /**
     * Get the iv into a byte[]
     */
    public byte[] getIV() {
      // Null when no IV member was set.
      AsnOctetString iv = (AsnOctetString)getValue(3);
      return (iv != null ? iv.getValue() : null);
    }

  static Class loadClass(String clsName) {
    try {
      return Class.forName(clsName);
    } catch (ClassNotFoundException e) {
       throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
