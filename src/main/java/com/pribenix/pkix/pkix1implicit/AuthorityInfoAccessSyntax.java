package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/** Access information accompying a certificate. <b>Changes to this object
  * require corresponding changes to <code>PKIX1ImplicitLogFacility</code>
  * and the <code>.properties</code> files.</b>
  *
  * @see com.pribenix.pkix.pkix1implicit.AccessDescription
  * @see com.pribenix.logging.LogFacility
  * @see com.pribenix.pkix.pkix1implicit.PKIX1ImplicitLogFacility
  */
public class AuthorityInfoAccessSyntax extends AsnSequenceOf {
  public static final String VALUE = "Access Description";

  private static AsnMember info
    = new AsnMember(AuthorityInfoAccessSyntax.accessDescriptionClass == null ? AuthorityInfoAccessSyntax.accessDescriptionClass = AuthorityInfoAccessSyntax.loadClass("com.pribenix.pkix.pkix1implicit.AccessDescription") : AuthorityInfoAccessSyntax.accessDescriptionClass, VALUE, false);
  static Class accessDescriptionClass;

  /** Default constructor.
    */
  //////////////////////////////////////////////////////////////////////////
  public AuthorityInfoAccessSyntax() {
    super(info);
  }

  /** Checks that the <code>AuthorityInfoAccessSyntax</code> has the minimum
    * required access descriptions.
    *
    * @throws com.pribenix.asn.AsnException thrown if there are no
    *         <code>AccessDescription</code>s present in the object
    */
  //////////////////////////////////////////////////////////////////////////
  protected void checkConstraint() throws AsnException {
    String errorText;

    // An empty sequence is rejected; at least one access description is required.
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
