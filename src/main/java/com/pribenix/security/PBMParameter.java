package com.pribenix.security;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.cmp.OWFAlgorithmIdentifier;

/**
 * ASN.1 sequence of four required members in fixed order: salt, OWF, iteration count, MAC. The
 * indices 0 to 3 used by setValue and getValue follow this order.
 */
public class PBMParameter extends AsnSequence {

  // The member names
  public static final String SALT      = "Salt";
  public static final String OWF       = "One way Function";
  public static final String ITERATION = "Iteration count";
  public static final String MAC       = "Message Authentication Code";


  // The member information
  private static AsnMember[] info = {
    new AsnMember(PBMParameter.asnOctetStringClass==null ?
                  (PBMParameter.asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")) :
                   PBMParameter.asnOctetStringClass, SALT, false),
    new AsnMember(PBMParameter.owfAlgorithmIdentifierClass==null ?
                  (PBMParameter.owfAlgorithmIdentifierClass = loadClass("com.pribenix.pkix.cmp.OWFAlgorithmIdentifier")) :
                   PBMParameter.owfAlgorithmIdentifierClass, OWF, false),
    new AsnMember(PBMParameter.asnIntegerClass==null ?
                  (PBMParameter.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")) :
                   PBMParameter.asnIntegerClass, ITERATION, false),
    new AsnMember(PBMParameter.macAlgorithmIdentifierClass==null ?
                  (PBMParameter.macAlgorithmIdentifierClass = loadClass("com.pribenix.security.MACAlgorithmIdentifier")) :
                   PBMParameter.macAlgorithmIdentifierClass, MAC, false) };

  /**
   * These fields have no initializer, so the values assigned while info is built are kept. Adding
   * "= null" would reset them after info is built.
   */
  static Class asnOctetStringClass;
  static Class owfAlgorithmIdentifierClass;
  static Class asnIntegerClass;
  static Class macAlgorithmIdentifierClass;

  /**
   * Constructs a PBMParameter instance
   */
  public PBMParameter() {
    super(info);
  }
  
  /**
   * Constructs a PBMParameter instance
   * @param salt The random salt
   * @param digestAlg The digest algorithm
   * @param iterationCount The number of iteration
   * @param macAlg The MAC algorithm
   */
  public PBMParameter(byte[] salt, String digestAlg, int iterationCount, String macAlg) {
    super(info);
    setValue(0, new AsnOctetString(salt));
    // Both algorithm identifiers are built with null parameters, so only the algorithm name is
    // carried.
    setValue(1, new OWFAlgorithmIdentifier(digestAlg, null));
    setValue(2, new AsnInteger(iterationCount));
    setValue(3, new MACAlgorithmIdentifier(macAlg, null));
  }
  
  /**
   * Gets the salt into the byte array value.
   * @return The byte array containing the salt value
   */
  public byte[] getSalt() {
    return ((AsnOctetString)getValue(0)).getValue();
  }

  /**
   * Gets the number of iteration.
   * @return The number of iteration
   */
  public int getIterationCount() {
    return ((AsnInteger)getValue(2)).getInt();
  }

  /**
   * Gets the the digest algorithm.
   * @return The the digest algorithm
   */
  public String getDigestAlg() {
    return ((OWFAlgorithmIdentifier)getValue(1)).getAlgorithm();
  }


  /**
   * Gets the the MAC algorithm.
   * @return The the MAC algorithm
   */
  public String getMacAlg() {
    return ((MACAlgorithmIdentifier)getValue(3)).getAlgorithm();
  }

  /**
   * A missing class becomes an Error, so it propagates out of the static initializer without
   * needing a checked exception.
   */
  static Class loadClass(String clsName) {
    try {
      return Class.forName(clsName);
    } catch (ClassNotFoundException e) {
       throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
