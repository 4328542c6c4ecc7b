package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSetOf;

/** <B>DigestAlgorithmIdentifiers</B> is a representation of the <CODE>DigestAlgorithmIdentifiers</CODE> 
 * type as defined in PKCS #7.  The ASN.1 definition for <CODE>DigestAlgorithmIdentifiers</CODE> follows:
 *
 * <PRE>
 * DigestAlgorithmIdentifiers ::= SET OF AlgorithmIdentifier  -- See X.509 
 * </PRE>
 * @see DigestAlgorithmIdentifier
 */
public class DigestAlgorithmIdentifiers
  extends AsnSetOf
{
  /** Object tag for the digest algorithm members. */
  public static final String VALUE        = "Digest Algorithms";
    
  /**
   * Filled on first use through loadClass and then cached.
   */
  static Class digestAlgorithmIdentifierClass;

  /**
   * Every element of the set is decoded as a DigestAlgorithmIdentifier.
   */
  private static AsnMember info = new AsnMember(digestAlgorithmIdentifierClass==null?(digestAlgorithmIdentifierClass=loadClass("com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifier")):digestAlgorithmIdentifierClass,VALUE,false);
    
  /** Creates a new, empty instance of <CODE>DigestAlgorithmIdentifiers</CODE>.
    */     
  public DigestAlgorithmIdentifiers()
  {
    super(info);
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
