package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

/** Defines a mapping between an issuer and a subject domain policy.
 *
 * The encoding rules for this asn are as follows:
 * <code>
 * PolicyMapping ::= SEQUENCE {
 *    issuerDomainPolicy CertPolicyID,
 *    subjectDomainPolicy CertPolicyID }
 * </code>
 *
 * <p>Object Identifiers in the encoding rules do not have names that
 * mirror their names in asn.1. To make encoding easier, the
 * following approach is recommended:</p>
 * <table border=1 cellspacing=0>
 *   <tr><td><b>asn.1 Name</b></td><td><b>Encoded Field Name</b></td></tr>
 *   <tr><td>issuerDomainPolicy</td><td>ISSUER</td></tr>
 *   <tr><td>subjectDomainPolicy</td><td>SUBJECT</td></tr>
 * </table>
 */
public class PolicyMapping
  extends AsnSequence
{
  public static final String ISSUER    = "Issuer Domain Policy";
  public static final String SUBJECT   = "Subject Domain Policy";

  static Class asnObjectIdClass;


  /**
   * Both members are untagged AsnObjectIds, so they are told apart by position only: issuer first,
   * then subject.
   */
  private static AsnMember info[] =
  {
    new AsnMember(asnObjectIdClass == null ?
                    asnObjectIdClass =
                      loadClass("com.pribenix.asn.AsnObjectId") :
                    asnObjectIdClass,
                         /* Class */
                  ISSUER,/* symbolicIndex */
                  false),

    new AsnMember(asnObjectIdClass == null ?
                    asnObjectIdClass =
                      loadClass("com.pribenix.asn.AsnObjectId") :
                    asnObjectIdClass,
                         /* Class */
                  SUBJECT,
                  false),
  }; // info[]


  /** Constructor.
   */
  public PolicyMapping()
  {
    super(info);
  } // PolicyMapping()


  /**
   * Wraps the checked exception from Class.forName so static field initialisers may call it.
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
} // class PolicyMapping
