/*
 * Three-member sequence for a CRL distribution point: a point name, reason bits and CRL issuer
 * names, each under its own context tag; member classes are loaded by name during static
 * initialization and the table is passed to AsnSequence.
 */
package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/** A distribution point for CRL's associated with a particular certificate.
  * <b>Changes to this object require corresponding changes to
  * <code>PKIX1ImplicitLogFacility</code> and the <code>.properties</code>
  * files.</b>
  *
  * @see com.pribenix.pkix.pkix1implicit.CRLDistPointsSyntax
  * @see com.pribenix.logging.LogFacility
  * @see com.pribenix.pkix.pkix1implicit.PKIX1ImplicitLogFacility
  */
public class DistributionPoint extends AsnSequence {
  public static final String NAME = "Distribution Point Name";
  public static final String REASON = "Reason Flags";
  public static final String ISSUER = "CRL Issuer";
  /**
   * Tag numbers 0, 1 and 2 match member positions, which are the indexes the AsnSequence value
   * accessors take, as AuthorityKeyIdentifier shows with setValue and getValue.
   */
  public final static AsnTag nameTag = new AsnTag(0L, false);
  public final static AsnTag reasonTag = new AsnTag(1L, false);
  public final static AsnTag issuerTag = new AsnTag(2L, false);

  /**
   * Each entry passes its tag and true, the same flag AuthorityKeyIdentifier gives members whose
   * getters may return null.
   */
  private static AsnMember info[] = {
    new AsnMember(DistributionPoint.distributionPointNameClass == null ? DistributionPoint.distributionPointNameClass = DistributionPoint.loadClass("com.pribenix.pkix.pkix1implicit.DistributionPointName") : DistributionPoint.distributionPointNameClass, NAME, nameTag, true),
    new AsnMember(DistributionPoint.namedBitStringClass == null ? DistributionPoint.namedBitStringClass = DistributionPoint.loadClass("com.pribenix.asn.AsnNamedBitString") : DistributionPoint.namedBitStringClass, REASON, reasonTag, true),
    new AsnMember(DistributionPoint.generalNamesClass == null ? DistributionPoint.generalNamesClass = DistributionPoint.loadClass("com.pribenix.pkix.pkix1implicit.GeneralNames") : DistributionPoint.generalNamesClass, ISSUER, issuerTag, true)
  };
  static Class distributionPointNameClass;
  static Class namedBitStringClass;
  static Class generalNamesClass;

  public DistributionPoint() {
    super(info);
  }

  /**
   * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked error, because a static
   * field initializer cannot throw a checked exception.
   */
  static Class loadClass(String toMake) {
    try {
      return Class.forName(toMake);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
