/*
 * Models a two-member ASN.1 sequence that holds a seed as a bit string and a counter as an
 * integer. It is built on AsnSequence's member table, so encoding and decoding follow the order in
 * info.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

import java.math.BigInteger;

public class ValidationParams extends AsnSequence
{
  public static final String SEED         = "Seed";
  public static final String COUNTER      = "Counter";

  static private Class asnBitStringClass;
  static private Class asnIntegerClass;

  /**
   * Member order fixes the indices used below: 0 is the seed and 1 is the counter.
   */
  private static AsnMember info[] = {
      new AsnMember(asnBitStringClass == null ? asnBitStringClass = classForName("com.pribenix.asn.AsnBitString"):asnBitStringClass, SEED,    false),
      new AsnMember(asnIntegerClass   == null ? asnIntegerClass   = classForName("com.pribenix.asn.AsnInteger"):  asnIntegerClass,   COUNTER, false)};

  public ValidationParams()
  {
    super(info);
  }

  public ValidationParams(BigInteger p, int g)
  {
    super(info);
    setValue(0, new AsnBitString(p.toByteArray()));
    setValue(1, new AsnInteger(g));
  }

  public BigInteger getSeed()
  {
    // Reads the raw bytes as an unsigned magnitude, so a first byte of 0x80 or above still yields
    // a positive value.
    return new BigInteger(1, ((AsnBitString)getValue(0)).getRawValue());
  }

  public int getCounter()
  {
    return ((AsnInteger)getValue(1)).getInt();
  }

  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException cnfe)
    {
      // Turns the checked lookup failure into an Error so the lookup can run inside static field
      // initializers.
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
