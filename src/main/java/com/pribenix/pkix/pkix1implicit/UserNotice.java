package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

/** Defines a user notice.
 *
 * The encoding rules for this asn are as follows:
 * <code>
 * UserNotice ::= SEQUENCE {
 *    notice_reference NoticeReference OPTIONAL,
 *    explicit_text DisplayText OPTIONAL }
 * </code>
 */
public class UserNotice
  extends AsnSequence
{
  public static final String NOTICE  = "Notice Reference";
  public static final String TEXT    = "Display Text";

  static Class noticeReferenceClass;
  static Class displayTextClass;

  /**
   * Both members are optional and untagged, so a decoder can tell which one it has only by the
   * class of the value in that position.
   */
  private static AsnMember info[] =
  {
    new AsnMember(noticeReferenceClass == null ?
                    noticeReferenceClass =
                      loadClass("com.pribenix.pkix.pkix1implicit.NoticeReference") :
                    noticeReferenceClass,
                           /* Class */
                  NOTICE,  /* symbolicIndex */
                  true),   /* isOptional */

    new AsnMember(displayTextClass == null ?
                    displayTextClass =
                      loadClass("com.pribenix.pkix.pkix1implicit.DisplayText") :
                    displayTextClass,
                           /* Class */
                  TEXT,
                  true),   /* isOptional */
  }; // info[]


  /** Constructor.
   */
  public UserNotice()
  {
    super(info);
  } // UserNotice()


  /**
   * Wraps the checked exception so the static member table can load classes without a try block.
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
} // class UserNotice
