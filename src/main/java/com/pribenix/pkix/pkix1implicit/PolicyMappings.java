package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/** Defines a list 1 or more PolicyMapping.
 *
 * The encoding rules for this asn are as follows:
 * <code> 
 * PolicyMappings ::= SEQUENCE SIZE (1..MAX) OF PolicyMapping
 * </code>
 */
public class PolicyMappings
  extends AsnSequenceOf
{
  public static final String VALUE = "Policy Mapping";

  static Class policyMappingClass;

  /**
   * Each element is a PolicyMapping; elements are not optional.
   */
  private static AsnMember info =
    new AsnMember(policyMappingClass == null ?
                    policyMappingClass =
                      loadClass("com.pribenix.pkix.pkix1implicit.PolicyMapping") :
                    policyMappingClass,
                          /* Class */
                  VALUE,  /* symbolicIndex */
                  false); /* isOptional */


  /** Constructor.
   */
  public PolicyMappings()
  {
    super(info);
  } // PolicyMappings()


  // Override the default to enforce the size constraint
  protected void checkConstraint()
    throws AsnException
  {
    if (size() < 1)
      throw new AsnException(
                  PKIX1ImplicitLogFacility.
                    getString("PKIX1Implicit_InvalidSizeConstraint"));
  } // checkConstraint()


  /**
   * Wraps a missing class as an Error for use in static initialisation.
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
} // class PolicyMappings
