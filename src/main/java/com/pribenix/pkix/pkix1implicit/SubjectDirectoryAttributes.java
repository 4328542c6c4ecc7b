package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/** Provides a list of subject directory attributes
 *
 * The encoding rules for this asn are as follows:
 * <code>
 * SubjectDirectoryAttributes ::= SEQUENCE SIZE (1..MAX) OF Attribute
 * </code>
 */
public class SubjectDirectoryAttributes
  extends AsnSequenceOf
{
  public static final String VALUE = "Policy Mapping";

  static Class attributeClass;

  /**
   * Each element is an Attribute from the explicit package; elements are not optional.
   */
  private static AsnMember info =
    new AsnMember(attributeClass == null ?
                    attributeClass =
                      loadClass("com.pribenix.pkix.pkix1explicit.Attribute") :
                    attributeClass,
                          /* Class */
                  VALUE,  /* symbolicIndex */
                  false); /* isOptional */


  /** Constructor.
   */
  public SubjectDirectoryAttributes()
  {
    super(info);
  } // SubjectDirectoryAttributes()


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
   * Re-throws a missing class as an Error for use in static initialisers.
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
} // class SubjectDirectoryAttributes
