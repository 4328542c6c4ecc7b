package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/** A list of policies or statements that pertains to the scope and usage of
  * the certificate. <b>Changes to this object require corresponding changes
  * to <code>PKIX1ImplicitLogFacility</code> and the <code>.properties</code>
  * files.</b>
  *
  * @see com.pribenix.pkix.pkix1implicit.GeneralName
  * @see com.pribenix.pkix.pkix1implicit.NoticeReference
  * @see com.pribenix.pkix.pkix1implicit.PolicyInformation
  * @see com.pribenix.logging.LogFacility
  * @see com.pribenix.pkix.pkix1implicit.PKIX1ImplicitLogFacility
  */
public class CertificatePolicies extends AsnSequenceOf {
  public static final String VALUE = "Policy";

  private static AsnMember info
    = new AsnMember(CertificatePolicies.policyInformationClass == null ? CertificatePolicies.policyInformationClass = CertificatePolicies.loadClass("com.pribenix.pkix.pkix1implicit.PolicyInformation") : CertificatePolicies.policyInformationClass, VALUE, false);
  static Class policyInformationClass;

  public CertificatePolicies() {
    super(info);
  }

  /** Checks that the <code>CertificatePolicies</code> has the minimum
    * required policies.
    *
    * @throws com.pribenix.asn.AsnException thrown if there are no
    *         <code>PolicyInformation</code>s present in the object
    */
  //////////////////////////////////////////////////////////////////////////
  protected void checkConstraint() throws AsnException {
    String errorText;

    // An empty list of policies is rejected; at least one is required.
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
