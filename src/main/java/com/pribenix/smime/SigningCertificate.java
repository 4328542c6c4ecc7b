/*
 * Holds a SEQUENCE of a required list of ESSCertID and an optional list of PolicyInformation at
 * indexes 0 and 1. The accessors unwrap these lists by index and copy their non-null entries into
 * arrays.
 */
package com.pribenix.smime;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1implicit.PolicyInformation;

import java.util.Vector;

/**
 * Object defined in <i>RFC2634</i>: "Enhanced Security Services for S/MIME".

 * <pre>
 * SigningCertificate ::==  SEQUENCE {
 * certs         SEQUENCE OF ESSCertID,
 * policies      SEQUENCE OF PolicyInformation OPTIONAL
 * }
 * </pre>
 */
public class SigningCertificate extends AsnSequence {

  public static final String
  CERTS = "Certs",
  POLICIES = "Policies";

  /**
   * The last flag is true only for the policies member, matching its OPTIONAL in the definition.
   */
  private static AsnMember[] info = new AsnMember[]{
    new AsnMember(SigningCertificate.signingCertsClass==null?(signingCertsClass=loadClass("com.pribenix.smime.SigningCerts")):SigningCertificate.signingCertsClass, CERTS, false),
    new AsnMember(SigningCertificate.signingPoliciesClass==null?(signingPoliciesClass=loadClass("com.pribenix.smime.SigningPolicies")):SigningCertificate.signingPoliciesClass, POLICIES, true)
  };

  static Class signingCertsClass, signingPoliciesClass;

  public SigningCertificate() {
    super(info);
  }

  /** Create Signing Certificate; policies are optional and may be <code>null</code>.
   **/
  public SigningCertificate(SigningCerts certs, SigningPolicies policies) {
    super(info);
    setValue(0, certs);
    // Skipping setValue on null leaves the optional policies member absent.
    if(policies != null) setValue(1, policies);
  }

  /**
   * Delegates straight to the certs list, with no bounds check of its own.
   */
  public ESSCertID getCertIds(int idx) {
    return (ESSCertID)((SigningCerts)getValue(0)).getValue(idx);
  }

  /**
   * Collects only the non-null entries of the certs list, preserving their order.
   */
  public ESSCertID[] getCertIds() {
    Vector castor = new Vector();
    ESSCertID cast;
    for(int i=0; i<((SigningCerts)getValue(0)).size(); i++){
      cast = (ESSCertID)((SigningCerts)getValue(0)).getValue(i);
      if(cast != null) castor.addElement(cast);
    }
    // Returns null instead of an empty array when nothing is collected: for example, a list of
    // three null entries gives null.
    if(castor.size() == 0) return null;
    ESSCertID[] ret = new ESSCertID[castor.size()];
    castor.copyInto(ret);
    return ret;
  }

  public PolicyInformation getPolicyInformation(int idx) {
    // Returns null when the policies member is absent; otherwise the index is passed to the list.
    if(getValue(1) != null) return (PolicyInformation)((SigningPolicies)getValue(1)).getValue(idx);
    return null;
  }

  /**
   * Unlike getCertIds, returns null only when policies are absent. A present list with no non-null
   * entries yields an empty array.
   */
  public PolicyInformation[] getPolicyInformation() {
    if(getValue(1) == null) return null;
    Vector castor = new Vector();
    PolicyInformation cast;
    for(int i=0; i<((SigningPolicies)getValue(1)).size(); i++){
      cast = (PolicyInformation)((SigningPolicies)getValue(1)).getValue(i);
      if(cast != null) castor.addElement(cast);
    }
    PolicyInformation[] ret = new PolicyInformation[castor.size()];
    castor.copyInto(ret);
    return ret;
  }

  /**
   * Rethrows a missing class as NoClassDefFoundError during static initialization.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
