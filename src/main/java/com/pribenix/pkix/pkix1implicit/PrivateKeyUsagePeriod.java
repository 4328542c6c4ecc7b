package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/** Defines a sequence which indicates the time period for a private key.
 *
 * The encoding rules for this asn are as follows:
 * <code>
 * PrivateKeyUsagePeriod ::= SEQUENCE {
 *   notBefore  [0]  GeneralizedTime OPTIONAL,
 *   notAfter   [1]  GeneralizedTime OPTIONAL }
 * </code>
 */
public class PrivateKeyUsagePeriod
  extends AsnSequence
{
  public static final String BEFORE = "Not Before";
  public static final String AFTER  = "Not After";
  /**
   * Context tag 0 is used for notBefore and tag 1 for notAfter; since both are optional, the tag
   * alone identifies a lone field.
   */
  public static final AsnTag beforeTag = new AsnTag(0L, false);
  public static final AsnTag afterTag = new AsnTag(1L, false);

  static Class pkixGeneralizedTimeClass;


  /**
   * The same PKIXGeneralizedTime class from the explicit package backs both members, which are
   * marked implicit.
   */
  private static AsnMember info[] =
  {
    new AsnMember(pkixGeneralizedTimeClass == null ?
                    pkixGeneralizedTimeClass =
                      loadClass("com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime") :
                    pkixGeneralizedTimeClass,
                       /* Class */
                  BEFORE,       /* symbolicIndex */
                  beforeTag,
                  true),        /* isImplicit */

    new AsnMember(pkixGeneralizedTimeClass == null ?
                    pkixGeneralizedTimeClass =
                      loadClass("com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime") :
                    pkixGeneralizedTimeClass,
                       /* Class */
                  AFTER,
                  afterTag,
                  true),        /* isImplicit */
  }; // info[]


  /** Constructor.
   */
  public PrivateKeyUsagePeriod()
  {
    super(info);
  } // PrivateKeyUsagePeriod()


  /**
   * Only the superclass checks run; nothing here requires notBefore to precede notAfter or at
   * least one field to be present.
   */
  public void checkConstraint()
    throws AsnException
  {
    super.checkConstraint();

  } // checkConstraint()


  /**
   * Wraps the checked lookup failure so static field initialisers may call it.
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
} // class PrivateKeyUsagePeriod
