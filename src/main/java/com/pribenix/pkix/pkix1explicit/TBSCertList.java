/*
 * Declares a seven-member ASN.1 sequence: an integer version, a signature algorithm identifier, an
 * issuer Name, two Time values, a list of revoked certificates, and extensions under tag 0. Only a
 * no-argument constructor exists. Member values are set and read through the inherited AsnSequence
 * methods, by the indices that the info table fixes.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

public class TBSCertList extends AsnSequence {
  public static final String VERSION                  = "Version";
  public static final String ALG_ID                   = "Signature Identifier";
  public static final String ISSUER                   = "Issuer Name";
  public static final String THIS_UPDATE              = "Update Time";
  public static final String NEXT_UPDATE              = "Next Update Time";
  public static final String REVOKED_LIST             = "Revoked List";
  public static final String EXTENSIONS               = "Extensions";

  /**
   * The extensions member is tagged with number 0. The tag is public, so other code can match it.
   */
  public static final AsnTag extensionsIdTag      = new AsnTag(0L, true);

  /**
   * Entry order gives the indices 0 to 6. The version, next-update, revoked-list and extensions
   * entries pass true as their flag. Both Time entries share timeClass, so the second one reuses
   * the class the first one resolved.
   */
  private static AsnMember info[] = {
    new AsnMember((TBSCertList.asnIntegerClass == null) ? TBSCertList.asnIntegerClass = classForName("com.pribenix.asn.AsnInteger") : TBSCertList.asnIntegerClass, VERSION, true),
    new AsnMember((TBSCertList.signatureAlgorithmIdentifierClass == null) ? TBSCertList.signatureAlgorithmIdentifierClass = classForName("com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier") : TBSCertList.signatureAlgorithmIdentifierClass, ALG_ID, false),
    new AsnMember((TBSCertList.nameClass == null) ? TBSCertList.nameClass = classForName("com.pribenix.pkix.pkix1explicit.Name") : TBSCertList.nameClass, ISSUER, false),
    new AsnMember((TBSCertList.timeClass == null) ? TBSCertList.timeClass = classForName("com.pribenix.pkix.pkix1explicit.Time") : TBSCertList.timeClass, THIS_UPDATE, false),
    new AsnMember((TBSCertList.timeClass == null) ? TBSCertList.timeClass = classForName("com.pribenix.pkix.pkix1explicit.Time") : TBSCertList.timeClass, NEXT_UPDATE, true),
    new AsnMember((TBSCertList.revokedCertificatesClass == null) ? TBSCertList.revokedCertificatesClass = classForName("com.pribenix.pkix.pkix1explicit.RevokedCertificates") : TBSCertList.revokedCertificatesClass, REVOKED_LIST, true),
    new AsnMember((TBSCertList.extensionsClass == null) ? TBSCertList.extensionsClass = classForName("com.pribenix.pkix.pkix1explicit.Extensions") : TBSCertList.extensionsClass, EXTENSIONS, extensionsIdTag, true),
  };

  static Class asnIntegerClass;
  static Class signatureAlgorithmIdentifierClass;
  static Class nameClass;
  static Class timeClass;
  static Class revokedCertificatesClass;
  static Class extensionsClass;

  public TBSCertList() {
    super(info);
  }

  /**
   * Converts a missing class into NoClassDefFoundError, because the static initializer cannot
   * throw checked exceptions.
   */
  static Class classForName(String value) {
    try {
      return Class.forName(value);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
