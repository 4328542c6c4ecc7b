package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/** Defines a list 1 or more PolicyQualifierInfo.
 *
 * The encoding rules for this asn are as follows:
 * <code> 
 * PolicyQualifiers ::= SEQUENCE SIZE (1..MAX) OF PolicyQualifierInfo
 * </code>
 */
public class PolicyQualifiers
  extends AsnSequenceOf
{
  public static final String VALUE = "Qualifier";

  static Class policyQualifierInfoClass;

  /**
   * Each element is a PolicyQualifierInfo; the descriptor is shared by all instances.
   */
  private static AsnMember info =
    new AsnMember(policyQualifierInfoClass == null ?
                    policyQualifierInfoClass =
                      loadClass("com.pribenix.pkix.pkix1implicit.PolicyQualifierInfo") :
                    policyQualifierInfoClass,
                          /* Class */
                  VALUE,  /* symbolicIndex */
                  false); /* isOptional */


  /** Constructor.
   */
  public PolicyQualifiers()
  {
    super(info);
  } // PolicyQualifiers()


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
   * Turns a missing class into NoClassDefFoundError for static initialisation.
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
} // class PolicyQualifiers
