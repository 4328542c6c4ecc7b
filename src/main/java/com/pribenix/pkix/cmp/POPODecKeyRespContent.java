package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * This is a structure of <code>SEQUENCE OF INTEGER</code> that implements the PKIX CMP structure by
 * the same name. It is used for the response in the Proof of Possession challenge-response in
 * key encipherment certificate requests.
 *
 */
public class POPODecKeyRespContent extends AsnSequenceOf
{
  /** Strings as member names for the objects */
  public static final String VALUE              = "Random";

  /** Sequence info array. */
  private static AsnMember info = new AsnMember(POPODecKeyRespContent.asnIntegerClass == null  ?
      (asnIntegerClass=loadClass("com.pribenix.asn.AsnInteger")) : POPODecKeyRespContent.asnIntegerClass,
     VALUE, false);

  /** Objects to construct object from a class name */
  static Class asnIntegerClass;

  /**
   * Construct an empty <code>POPODecKeyRespContent</code> sequence.
   */
  public POPODecKeyRespContent()
  {
    // Each element is an AsnInteger, the one type info declares.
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
