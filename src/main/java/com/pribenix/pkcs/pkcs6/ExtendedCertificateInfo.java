/*
 * Builds a three-member sequence holding a version integer, a certificate and an Attributes set,
 * at indexes 0, 1 and 2. The two-argument constructor fills all three, always with version 0, and
 * the getters cast members 1 and 2 back to their types. The member table is built once per class,
 * with each member class resolved by name through loadClass.
 */
package com.pribenix.pkcs.pkcs6;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1explicit.Certificate;

public class ExtendedCertificateInfo extends AsnSequence {
  
  public static final String VERSION = "version";
  public static final String CERTIFICATE = "certificate";
  public static final String ATTRIBUTES = "attributes";
  
  /**
   * The order fixes the indexes used by the constructor and both getters.
   */
  private static AsnMember info[] = {
    new AsnMember(
      ExtendedCertificateInfo.asnIntegerClass == null ?
        ExtendedCertificateInfo.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger") :
        ExtendedCertificateInfo.asnIntegerClass,
      VERSION,
      false),
    new AsnMember(
      ExtendedCertificateInfo.certificateClass == null ?
        ExtendedCertificateInfo.certificateClass = loadClass(
"com.pribenix.pkix.pkix1explicit.Certificate") :
        ExtendedCertificateInfo.certificateClass,
      CERTIFICATE,
      false),
    new AsnMember(
      ExtendedCertificateInfo.attributesClass == null ?
        ExtendedCertificateInfo.attributesClass = loadClass(
"com.pribenix.pkcs.pkcs6.Attributes") :
        ExtendedCertificateInfo.attributesClass,
      ATTRIBUTES,
      false)
  };
  static Class asnIntegerClass;
  static Class certificateClass;
  static Class attributesClass;

  public ExtendedCertificateInfo() {
    super(info);
  }

  /**
   * Null arguments are stored as given; no check is made here.
   */
  public ExtendedCertificateInfo(Certificate cert, Attributes attrs) {
    this();
    setValue(0, new AsnInteger(0));
    setValue(1, cert);
    setValue(2, attrs);
  }

  public Certificate getCertificate() {
    return (Certificate)getValue(1);
  }

  public Attributes getAttributes() {
    return (Attributes)getValue(2);
  }
  /**
   * Wraps a missing class in an Error so the static table initializer can call it.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
