package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnNull;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;

/** Defines a sequence of policy qualifier information.
 *
 * The encoding rules for this asn are as follows:
 * <code>
 * PolicyQualifierInfo ::= SEQUENCE {
 *    policyQualifierID PolicyQualifierID,
 *    qualifier ANY DEFINED BY policyQualifierID }
 * </code>
 * <p>
 * Object Identifiers in the encoding rules do not have names that
 * mirror their names in asn.1. To make encoding easier, the
 * following approach is recommended:</p>
 * <table border=1 cellspacing=0>
 *   <tr><td><b>asn.1 Name</b></td><td><b>Encoded Field Name</b></td></tr>
 *   <tr><td>policyQualifierID</td><td>ID</td></tr>
 *   <tr><td>qualifier</td><td>ANY</td></tr>
 * </table>
 * <p>
 * The PKIX1 documentation references the PolicyQualifiers table in
 * the AsnIdentifierMap for symbolic names for this asn. Any entries
 * in this table can be used with this asn, in addition to the
 * following symbolic names:
 * <ul>
 * <li>TABLE - "PolicyQualifiers"
 * </ul>
 */
public class PolicyQualifierInfo
  extends AsnSequence
{
  public static final String TABLE   = "PolicyQualifiers";
  public static final String ID      = "Policy Type";
  public static final String ANY     = "Policy Value";

  static Class asnObjectIdClass;
  static Class asnAnyClass;

  /**
   * The qualifier member is of type AsnAny; which concrete value is stored depends on the
   * identifier in member 0, and getTableName names the table used for that lookup.
   */
  private static AsnMember info[] =
  {
    new AsnMember(asnObjectIdClass == null ?
                    asnObjectIdClass =
                      loadClass("com.pribenix.asn.AsnObjectId") :
                    asnObjectIdClass,
                         /* Class */
                  ID,    /* symbolicIndex */
                  false),

    new AsnMember(asnAnyClass == null ?
                    asnAnyClass =
                      loadClass("com.pribenix.asn.AsnAny") :
                    asnAnyClass,
                                 /* Class */
                  ANY,           /* symbolicIndex */
                  false,         /* isOptional */
                  null,
                  0),
  }; // info[]


  /** Constructor.
   */
  public PolicyQualifierInfo()
  {
    super(info);
  } // PolicyQualifierInfo()


  /** Constructor.
   *
   * @param id The object identifier of the policy type.
   *
   * @param value The value of the policy (this is always REQUIRED).
   */
  public PolicyQualifierInfo(AsnObjectId id, AsnObject value)
  {
    // The OID and value are stored as given; a null value is not replaced with AsnNull here,
    // unlike the symbolic-name constructor.
    super(info);

    setValue(0, id);
    setValue(1, value);
  } // PolicyQualifierInfo()


  /** Constructor.
   * This builds a PolicyQualifierInfo structure from a symbolic name for the
   * policy. If no value is given, an AsnNull is used instead.
   *
   * @param policyId A symbolic name for a qualifier identifier defined
   *                 in the PolicyQualifiers table.
   *
   * @param value An object which contains the data for the
   *              policy qualifier being encoded.
   *
   * @exception IllegalArgumentException Thrown if the symbolic
   *                                     name of the qualifier identifier
   *                                     is invalid (i.e. doesn't exist in the
   *                                     PolicyQualifiers table).
   */
  public PolicyQualifierInfo(String policyId, AsnObject value)
  {
    super(info);

    // Attempt to look-up the policy symbolic name in the table
    AsnObjectId result =
      (AsnObjectId) AsnIdentifierMap.getObjectIdentifier(TABLE, policyId);
    // A name missing from the PolicyQualifiers table throws before either member is set.
    if (result == null)
    {
      Object[] extras = new Object[]{policyId, TABLE};

      // There isn't a matching oid in the table
      throw new IllegalArgumentException(
                  PKIX1ImplicitLogFacility.
                    getString("PKIX1Implicit_NoSuchPolicyQualifier", extras));
    } // if ()
    else
    {
      setValue(0, result);

      // Slot 1 is never left empty: a null value becomes an AsnNull, so the required qualifier
      // member is always present.
      if (value != null)
        setValue(1, value);
      else
        setValue(1, new AsnNull());
    } // else
  } // PolicyQualifierInfo()


  /**
   * The same table is returned for every index, including indexes that are out of range.
   */
  public String getTableName(int index)
  {
    return TABLE;
  } // getTableName()


  /**
   * Wraps the checked exception so the static member table can load classes by name.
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
} // class PolicyQualifierInfo
