package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnNull;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;

/** Defines a sequence of policy information.
 *
 * The encoding rules for this asn are as follows:
 * <code>
 * PolicyInformation ::= SEQUENCE {
 *    policyIdentifier CertPolicy ID,
 *    policyQualifiers SEQUENCE SIZE (1..MAX) OF
 *                     PolicyQualifierInfo OPTIONAL }
 * </code>
 * <p>
 * The PKIX1 documentation references the CertificatePolicyInformation table in
 * the AsnIdentifierMap for symbolic names for this asn. Any entries in
 * this table can be used with this asn, in addition to the following
 * symbolic names:
 * <ul>
 * <li>TABLE - "CertificatePolicyInformation"
 * <li>IDENTIFIER - "Policy Identifier"
 * <li>QUALIFIERS - "Qualifiers"
 * </ul>
 */
public class PolicyInformation
  extends AsnSequence
{
  public static final String TABLE       = "CertificatePolicyInformation";
  public static final String IDENTIFIER  = "Policy Identifier";
  public static final String QUALIFIERS  = "Qualifiers";

  static Class asnObjectIdClass;
  static Class policyQualifiersClass;

  /**
   * Member 0 is the required policy OID and member 1 the optional qualifiers; the constructors
   * below set values by these indexes.
   */
  private static AsnMember[] info =
  {
    new AsnMember(asnObjectIdClass == null ?
                    asnObjectIdClass =
                      loadClass("com.pribenix.asn.AsnObjectId") :
                    asnObjectIdClass,
                                 /* Class */
                  IDENTIFIER,    /* symbolicIndex */
                  false),        /* isOptional */
 
    new AsnMember(policyQualifiersClass == null ?
                    policyQualifiersClass =
                      loadClass("com.pribenix.pkix.pkix1implicit.PolicyQualifiers") :
                    policyQualifiersClass,
                                 /* Class */
                  QUALIFIERS,    /* symbolicIndex */
                  true),         /* isOptional */
  }; // info[]


  /** Constructor.
   */
  public PolicyInformation()
  {
    super(info);
  } // PolicyInformation()


  /** Constructor.
   * This builds a PolicyInformation structure from a symbolic name for the
   * policy identifier. If no qualifiers are given and the
   * CertificatePolicyInformation table marks the parameter as mandatory,
   * an AsnNull is used instead.
   *
   * @param policyId A symbolic name for a policy identifier defined
   *                 in the CertificatePolicyInformation table.
   *
   * @param policyQualifiers An object which contains the data for the
   *                         policy info being encoded.
   *
   * @exception IllegalArgumentException Thrown if the symbolic
   *                                     name of the policy identifier
   *                                     is invalid (i.e. doesn't exist in the
   *                                     CertificatePolicyInformation table).
   */
  public PolicyInformation(String policyId, AsnObject policyQualifiers)
  {
    super(info);

    // Attempt to look-up the policy symbolic name in the table
    AsnObjectId result =
      (AsnObjectId) AsnIdentifierMap.getObjectIdentifier(TABLE, policyId);
    // An unknown symbolic name is rejected before any member is set, so the message carries both
    // the name and the table searched.
    if (result == null)
    {
      Object[] extras = new Object[]{policyId, TABLE};
      // There isn't a matching oid in the table
      throw new IllegalArgumentException(
                  PKIX1ImplicitLogFacility.
                    getString("PKIX1Implicit_NoSuchPolicyInfo", extras));
    } // if ()
    else
    {
      setValue(0, result);

      // When the caller gives qualifiers they are always used; otherwise an AsnNull fills slot 1
      // only when the table marks this identifier's parameter mandatory, and in all other cases
      // the member is left unset and omitted.
      if (policyQualifiers != null)
        setValue(1, policyQualifiers);
      else if (AsnIdentifierMap.isParameterMandatory(TABLE, result))
        setValue(1, new AsnNull());
    } // else
  } // PolicyInformation()


  /**
   * Maps a missing class to an Error so the static member table needs no try block.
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
} // class PolicyInformation
