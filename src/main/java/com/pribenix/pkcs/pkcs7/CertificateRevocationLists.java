package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSetOf;

/** The <CODE>CertificateRevocationLists</CODE> class represents a set of 
  * certificate revocation lists.
  * @see CertificateRevocationList
  */
public class CertificateRevocationLists
  extends AsnSetOf
{
  /** Object tag for the CRL. */
  public static final String VALUE        = "Certificate Revocation List";
   
  /**
   * Filled on first use through loadClass and then cached.
   */
  static Class certificateRevocationListClass;  

  /**
   * Every element of the set is decoded as a CertificateRevocationList.
   */
  private static AsnMember info = new AsnMember(certificateRevocationListClass==null?(certificateRevocationListClass=loadClass("com.pribenix.pkcs.pkcs7.CertificateRevocationList")):certificateRevocationListClass,VALUE,false);

  /** Creates a new, empty instance of <CODE>CertificateRevocationLists</CODE>.
    */     
  public CertificateRevocationLists()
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
