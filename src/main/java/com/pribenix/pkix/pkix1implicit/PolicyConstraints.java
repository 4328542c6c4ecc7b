package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/** Defines a sequence of policy constraints.
 *
 * The encoding rules for this asn are as follows:
 * <code>
 * PolicyConstraints ::= SEQUENCE {
 *    requireExplicitPolicy [0] SkipCerts OPTIONAL,
 *    inhibitPolicyMapping [1] SkipCerts OPTIONAL }
 * </code>
 */
public class PolicyConstraints
  extends AsnSequence
{
  public static final String REQUIRED  = "Required Explicit Policy";
  public static final String INHIBIT   = "Inhibit Policy Mapping";
  /**
   * Context tag 0 is used for requireExplicitPolicy and tag 1 for inhibitPolicyMapping; both
   * fields are optional, so only the tag tells them apart.
   */
  public static final AsnTag requiredTag = new AsnTag(0L, false);
  public static final AsnTag inhibitTag = new AsnTag(1L, false);

  static Class asnIntegerClass;

  /**
   * The same AsnInteger class backs both members.
   */
  private static AsnMember info[] =
  {
    new AsnMember(asnIntegerClass == null ?
                    asnIntegerClass =
                      loadClass("com.pribenix.asn.AsnInteger") :
                    asnIntegerClass,
                           /* Class */
                  REQUIRED,/* symbolicIndex */
                  requiredTag,/* AsnTag */
                  true),   /* isImplicit */

    new AsnMember(asnIntegerClass == null ?
                    asnIntegerClass =
                      loadClass("com.pribenix.asn.AsnInteger") :
                    asnIntegerClass,
                           /* Class */
                  INHIBIT,
                  inhibitTag,
                  true),   /* isImplicit */
  }; // info[]


  /** Constructor.
   */
  public PolicyConstraints()
  {
    super(info);
  } // PolicyConstraints()


  /**
   * Re-throws a missing class as NoClassDefFoundError so static initialisation can use it.
   */
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    } // try ()
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    } // catch ()
  } // loadClass()
} // class PolicyConstraints
