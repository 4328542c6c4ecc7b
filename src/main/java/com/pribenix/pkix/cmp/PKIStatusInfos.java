package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * This implements the PKIStatusInfos structure, a sequence of <code>PKIStatusInfo</code>.
 *
 */
public class PKIStatusInfos extends AsnSequenceOf
{
  /** Strings as member names for the objects */
  public static final String VALUE              = "Status Information";

  /** Sequence info array. */
  private static AsnMember info =
    new AsnMember(PKIStatusInfos.pkiStatusInfoClass == null ?
      (pkiStatusInfoClass = loadClass("com.pribenix.pkix.cmp.PKIStatusInfo")) : PKIStatusInfos.pkiStatusInfoClass,
      VALUE, false);

  /** Object for constructing objects by class name */
  static Class pkiStatusInfoClass;

  /**
   * Construct an empty <code>PKIStatusInfos</code> sequence.
   */
  public PKIStatusInfos()
  {
    // No size constraint is enforced here, so an empty sequence is allowed.
    super(info);
  }

  /**
   * A helper function to load classes during static initialization, rethrowing any
   * ClassNotFoundExceptions as Errors, since in order to do anything sensible or useful, we have
   * to have these classes available.
   *
   * @param name The name of a class to load that isn't available within this package
   * @return The Class object
   */
  static Class loadClass(String name)
  {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      // A missing class becomes an Error during static initialization.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
