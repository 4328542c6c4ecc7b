package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/** CRL distribution points associated with a certificate. <b>Changes to this
  * object require corresponding changes to
  * <code>PKIX1ImplicitLogFacility</code> and the <code>.properties</code>
  * files.</b>
  *
  * @see com.pribenix.pkix.pkix1implicit.DistributionPoint
  * @see com.pribenix.logging.LogFacility
  * @see com.pribenix.pkix.pkix1implicit.PKIX1ImplicitLogFacility
  */
public class CRLDistPointsSyntax extends AsnSequenceOf {
  public static final String VALUE = "Distribution Point";

  private static AsnMember info
    = new AsnMember(CRLDistPointsSyntax.distributionPointClass == null ? CRLDistPointsSyntax.distributionPointClass = CRLDistPointsSyntax.loadClass("com.pribenix.pkix.pkix1implicit.DistributionPoint") : CRLDistPointsSyntax.distributionPointClass, VALUE, false);
  static Class distributionPointClass;

  public CRLDistPointsSyntax() {
    super(info);
  }

  /** Checks that the <code>CRLDistPointsSyntax</code> has the minimum
    * required distribution points.
    *
    * @throws com.pribenix.asn.AsnException thrown if there are no
    *         <code>DistributionPoint</code>s present in the object
    */
  //////////////////////////////////////////////////////////////////////////
  protected void checkConstraint() throws AsnException {
    String errorText;

    // An empty list of distribution points is rejected.
    if (size() < 1) {
      errorText = PKIX1ImplicitLogFacility.getString("PKIX1Implicit_InvalidSizeConstraint");
      throw new AsnException(errorText);
    }
  }

  static Class loadClass(String toMake) {
    try {
      return Class.forName(toMake);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
