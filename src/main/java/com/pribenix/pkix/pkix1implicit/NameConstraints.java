package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

/** Defines a sequence of general subtrees.
 *
 * The encoding rules for this asn are as follows:
 * <code>
 * NameConstraints ::= SEQUENCE {
 *    permittedSubtrees [0] GeneralSubtrees OPTIONAL,
 *    excludedSubtrees [1] GeneralSubtrees OPTIONAL }
 * </code>
 */
public class NameConstraints
  extends AsnSequence
{
  public static final String PERMITTED  = "Permitted Subtrees";
  public static final String EXCLUDED   = "Excluded Subtrees";
  /**
   * Context tag 0 is used for the permitted subtrees, and the second AsnTag argument is false.
   */
  public static final AsnTag permittedTag = new AsnTag(0L, false);
  /**
   * Context tag 1 marks the excluded subtrees; tags keep the two optional members apart when
   * either is absent.
   */
  public static final AsnTag excludedTag = new AsnTag(1L, false);

  static Class generalSubtreesClass;


  /**
   * Both members share one GeneralSubtrees class and differ only by name and tag; each carries a
   * size constraint of at least one subtree.
   */
  private static AsnMember info[] =
  {
    new AsnMember(generalSubtreesClass == null ?
                    generalSubtreesClass =
                      loadClass("com.pribenix.pkix.pkix1implicit.GeneralSubtrees") :
                    generalSubtreesClass,
                         /* Class */
                  PERMITTED,   /* symbolicIndex */
                  permittedTag,   /* AsnTag */
                  true,    /* isImplicit */
                  new AsnSizeConstraint(1, AsnSizeConstraint.MAX)),

    new AsnMember(generalSubtreesClass == null ?
                    generalSubtreesClass =
                      loadClass("com.pribenix.pkix.pkix1implicit.GeneralSubtrees") :
                    generalSubtreesClass,
                         /* Class */
                  EXCLUDED,
                  excludedTag,
                  true,    /* isImplicit */
                  new AsnSizeConstraint(1, AsnSizeConstraint.MAX)),
  }; // info[]


  /** Constructor.
   */
  public NameConstraints()
  {
    super(info);
  } // NameConstraints()


  /**
   * Wraps the checked lookup failure as NoClassDefFoundError so the static member table can call
   * it.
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
} // class NameConstraints
