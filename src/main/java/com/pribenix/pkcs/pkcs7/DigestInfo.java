package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;

import java.security.AlgorithmParameters;

/** <B>DigestInfo</B> is a representation of the <CODE>DigestInfo</CODE> 
 * type as defined in PKCS #1.  The ASN.1 definition for <CODE>DigestInfo</CODE> follows:
 *
 * <PRE>
 * DigestInfo ::= SEQUENCE {
 *   DigestAlgorithm DigestAlgorithm,
 *   Digest OCTET STRING
 * }
 * 
 * DigestAlgorithm  ::= OBJECT IDENTIFIER
 * </PRE>
 * @see DigestAlgorithmIdentifier
 * @see AsnSequence
 */
public class DigestInfo 
  extends AsnSequence
{
  /** Value tag for the Algorithm type. */
  public static final String ALGORITHM = "ALGORITHM";
  
  /** Value tag for the byte array representation of the message digest of the 
    * main text.
    */
  public static final String DIGEST = "Digest";
    
  static Class digestAlgorithmIdentifierClass;
  static Class asnOctetStringClass;

  /**
   * Slot 0 is the algorithm identifier and slot 1 is the digest octets. The getters depend on this
   * order.
   */
  private static AsnMember[] info = {
    new AsnMember(digestAlgorithmIdentifierClass==null?(digestAlgorithmIdentifierClass=loadClass("com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifier")):digestAlgorithmIdentifierClass,ALGORITHM,false),
    new AsnMember(asnOctetStringClass==null?(asnOctetStringClass=loadClass("com.pribenix.asn.AsnOctetString")):asnOctetStringClass,DIGEST,false),
  };
  

  
  /** Creates a new, empty instance of <CODE>DigestInfo</CODE>.
    */
  public DigestInfo ()
  {
    super(info);
  }

  /** Creates a new instance of <CODE>DigestInfo</CODE> with the given digest algorithm
    * and digest.
    * @param algorithm The identifier for the digest algorithm.
    * @param digest The digest of the message.
    */
  public DigestInfo (DigestAlgorithmIdentifier algorithm, byte[] digest)
  {
    // Sets up the member table before the two slots are filled.
    this();
    setValue(0,algorithm);
    setValue(1,new AsnOctetString(digest));
  }

  /** Creates a new instance of <CODE>DigestInfo</CODE> with the given digest algorithm
    * name, its parameters and digest.
    * @param algorithm The name of the digest algorithm.
    * @param parameters The parameters of the digest algorithm.
    * @param digest The digest of the message.
    */
  public DigestInfo (String algorithm, AlgorithmParameters parameters, byte[] digest)
  {
    // The name and parameters are wrapped in an identifier, and the digest bytes go into an octet
    // string.
    this(new DigestAlgorithmIdentifier(algorithm,parameters),digest);
  }

  /** Fetches the digest algorithm. 
    * @return The digest algorithm.
    */
  public String getAlgorithm ()
  {
    return ((DigestAlgorithmIdentifier)getValue(0)).getAlgorithm();
  }

  /** Fetches the parameters associated with the digest algorithm. 
    * @return The parameters for the digest algorithm.
    */
  public AlgorithmParameters getAlgorithmParameters ()
  {
    return ((DigestAlgorithmIdentifier)getValue(0)).getParameters();
  }

  /** Fetches the message digest. 
    * @return The message digest.
    */
  public byte[] getDigest ()
  {
    // If the digest slot is unset, for example on an empty instance, this cast-and-call throws.
    return ((AsnOctetString)getValue(1)).getValue();
  }

  /**
   * A class name that cannot be loaded becomes a NoClassDefFoundError while the class is being
   * initialized.
   */
  static Class loadClass(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
