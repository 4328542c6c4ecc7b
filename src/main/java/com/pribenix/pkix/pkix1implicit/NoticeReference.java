package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

/** Defines a notice reference.
 *
 * The encoding rules for this asn are as follows:
 * <code>
 * NoticeReference ::= SEQUENCE {
 *    organization DisplayText,
 *    notice_numbers SEQUENCE OF INTEGER }
 * </code>
 */
public class NoticeReference
  extends AsnSequence
{
  public static final String TEXT    = "Display Text";
  public static final String NOTICE  = "Notice Reference";

  static Class displayTextClass;
  static Class noticeNumbersClass;

  /**
   * Order matters: the display text comes first and the notice numbers second, and neither member
   * is optional, matching the sequence definition above.
   */
  private static AsnMember[] info =
  {
    new AsnMember(displayTextClass == null ?
                    displayTextClass =
                      loadClass("com.pribenix.pkix.pkix1implicit.DisplayText") :
                    displayTextClass,
                                  /* Class */
                  TEXT,           /* symbolicIndex */
                  false),         /* isOptional */
 
    new AsnMember(noticeNumbersClass == null ?
                    noticeNumbersClass =
                      loadClass("com.pribenix.pkix.pkix1implicit.NoticeNumbers") :
                    noticeNumbersClass,
                                  /* Class */
                  NOTICE,         /* symbolicIndex */
                  false),         /* isOptional */
  }; // info[]


  /** Constructor.
   */
  public NoticeReference()
  {
    super(info);
  } // NoticeReference()


  /**
   * Lets the static member table load classes by name without declaring a checked exception.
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
} // class NoticeReference
