/*
 * Models an ASN.1 SEQUENCE OF PolicyInformation, with the element class loaded by name when the
 * class initializes. The no-argument constructor passes that single member description to the
 * superclass.
 */
package com.pribenix.smime;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class SigningPolicies
    extends AsnSequenceOf {
  static Class policyInformationClass;
  private static AsnMember info = new AsnMember( ( (policyInformationClass == null) ?
                      (policyInformationClass =
                       classForName("com.pribenix.pkix.pkix1implicit.PolicyInformation")) :
                      policyInformationClass),
                                                "list",
                                                false);

  public SigningPolicies() {
    super(info);
  }

  /**
   * Turns the checked exception into an error so the static initializer needs no handler.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
