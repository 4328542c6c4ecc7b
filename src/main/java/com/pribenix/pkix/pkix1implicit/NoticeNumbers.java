package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/** Defines a sequence of integers.
 *
 * The encoding rules for this asn are as follows:
 * <code>
 * NoticeNumbers ::= SEQUENCE SIZE (1..MAX) OF INTEGER
 * </code>
 */
public class NoticeNumbers
  extends AsnSequenceOf
{
  public static final String VALUE = "Notice Number";

  static Class asnIntegerClass;
  /**
   * Each element is an AsnInteger; the descriptor is shared by all instances and elements are not
   * optional.
   */
  private static AsnMember info =
    new AsnMember(asnIntegerClass == null ?
                    asnIntegerClass =
                      loadClass("com.pribenix.asn.AsnInteger") :
                    asnIntegerClass,
                          /* Class */
                  VALUE,  /* symbolicIndex */
                  false); /* isOptional */


  /** Constructor.
   */
  public NoticeNumbers()
  {
    super(info);
  } // NoticeNumbers()


  /**
   * Converts a missing class into an Error, which a static field initialiser is allowed to throw.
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
} // class NoticeNumbers
