package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * This is a <code>SEQUENCE OF Challenge</code> that implements the PKIX CMP structure by the same
 * name. It is used for the challenge in the Proof of Possession challenge-response in
 * key encipherment certificate requests.
 *
 */
public class POPODecKeyChallContent extends AsnSequenceOf
{
  /** Strings as member names for the objects */
  public static final String VALUE              = "Challenge";

  /** Sequence info array. */
  private static AsnMember info = new AsnMember(POPODecKeyChallContent.challengeClass == null  ?
      (challengeClass=loadClass("com.pribenix.pkix.cmp.Challenge")) : POPODecKeyChallContent.challengeClass,
     VALUE, false);

  /** Objects needed to construct objects from a class name */
  static Class challengeClass;

  /**
   * Construct an empty <code>POPODecKeyChallContent</code> sequence.
   */
  public POPODecKeyChallContent()
  {
    // Each element must be a Challenge, the one type info declares.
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
