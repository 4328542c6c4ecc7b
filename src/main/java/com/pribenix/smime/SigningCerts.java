package com.pribenix.smime;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * The <code>certs</code> field of <code>SigningCertificate</code>, defined in
 * <i>RFC2634</i>: "Enhanced Security Services for S/MIME".

 * <pre>
 * certs         SEQUENCE OF ESSCertID
 * </pre>
 * @see SigningCertificate
 */
public class SigningCerts extends AsnSequenceOf {

  /**
   * Each element is an ESSCertID. The order of elements follows the SEQUENCE OF, so index 0 is the
   * first entry.
   */
  private static AsnMember info = new AsnMember(SigningCerts.esscertIdClass==null?(esscertIdClass=loadClass("com.pribenix.smime.ESSCertID")):SigningCerts.esscertIdClass, "list", false);
  static Class esscertIdClass;

  public SigningCerts() {
    super(info);
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
