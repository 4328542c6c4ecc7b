package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

/** A description of the information and services available through the
  * authority associated with an issued certificate. <b>Changes to this
  * object require corresponding changes to
  * <code>PKIX1ImplicitLogFacility</code> and the <code>.properties</code>
  * files.</b>
  *
  * @see com.pribenix.pkix.pkix1implicit.AuthorityInfoAccessSyntax
  * @see com.pribenix.logging.LogFacility
  * @see com.pribenix.pkix.pkix1implicit.PKIX1ImplicitLogFacility
  */
public class AccessDescription extends AsnSequence {
  /** A description of the type of information and services available through
    * the authority.
    */
  private final static String METHOD = "Access Method";

  /** The information and services themselves
    */
  private final static String LOCATION = "Access Location";

  /** Array of <code>AsnMember</code>s for this object.
    */
  private static AsnMember info[] = {
    new AsnMember(AccessDescription.objectIdClass == null ? AccessDescription.objectIdClass = AccessDescription.loadClass("com.pribenix.asn.AsnObjectId") : AccessDescription.objectIdClass, METHOD, false),
    new AsnMember(AccessDescription.generalNameClass == null ? AccessDescription.generalNameClass = AccessDescription.loadClass("com.pribenix.pkix.pkix1implicit.GeneralName") : AccessDescription.generalNameClass, LOCATION, false)
  };
  /**
   * The static fields are declared after info but are still null when its initializer runs, so
   * each class is loaded once here and the result is cached.
   */
  static Class objectIdClass;
  static Class generalNameClass;

  /** Default constructor.
    */
  //////////////////////////////////////////////////////////////////////////
  public AccessDescription() {
    // Member order in info is the encoding order: the method comes first, then the location, and
    // both are required.
    super(info);
  }

  /**
   * A missing class becomes an Error rather than a checked exception, so a broken classpath fails
   * during static initialization.
   */
  static Class loadClass(String toMake) {
    try {
      return Class.forName(toMake);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
