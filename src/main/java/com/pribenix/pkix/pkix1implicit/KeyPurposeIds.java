package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSequenceOf;

/** Defines a sequence of object identifiers.
 *
 * The encoding rules for this asn are as follows:
 * <code> 
 * KeyPurposeIDs ::= SEQUENCE SIZE (1..MAX) OF Identifier
 * </code>
 * <p>
 * The PKIX1 documentation references the CertificateKeyPurposes table in the AsnIdentifierMap
 * for symbolic names for this asn. Any entries in this table can be used with this asn,
 * in addition to the following symbolic names:
 * <ul>
 * <li>TABLE - "CertificateKeyPurposes"
 * </ul>
 */
public class KeyPurposeIds
  extends AsnSequenceOf
{
  public static final String TABLE = "CertificateKeyPurposes";
  public static final String VALUE = "Identifier";

  /**
   * Cached class reference, filled in the first time a member descriptor needs it, so that
   * Class.forName runs at most once per class field while static initialisation proceeds.
   */
  static Class asnObjectIdClass;
  /**
   * Single element descriptor shared by every instance; each element is an AsnObjectId named by
   * VALUE and never optional.
   */
  private static AsnMember info =
    new AsnMember(asnObjectIdClass == null ?
                    asnObjectIdClass =
                      loadClass("com.pribenix.asn.AsnObjectId") :
                    asnObjectIdClass,
                            /* Class */
                  VALUE,    /* symbolicIndex */
                  false);   /* isOptional */


  /** Constructor.
   */
  public KeyPurposeIds()
  {
    super(info);
  } // KeyPurposeIds()


  /** Constructor.
   * This initialises the sequence to a list of object
   * identifiers looked-up in the CertificateKeyPurposes table.
   *
   * @param keyPurposes A list of key purpose symbolic names.
   *
   * @exception IllegalArgumentException Thrown if any
   *                                     of the key purposes in the
   *                                     list is not defined in the
   *                                     CertificateKeyPurposes table.
   */
  public KeyPurposeIds(String[] keyPurposes)
  {
    super(info);

    // A null list leaves the sequence empty rather than throwing; the SIZE (1..MAX) bound is not
    // checked here.
    if (keyPurposes == null)
      return;

    for (int i = 0; i < keyPurposes.length; i++)
    {
      // Null entries are skipped, so {"a", null, "b"} yields two identifiers, not three.
      if (keyPurposes[i] == null)
        continue;

      AsnObject objectId =
        (AsnObject) AsnIdentifierMap.getObjectIdentifier(TABLE,
                                                         keyPurposes[i]);
      // One unknown name aborts construction, but identifiers added before it have already been
      // put into this partly built object.
      if (objectId == null)
      {
        Object[] extras = new Object[] { keyPurposes[i], TABLE };
        // There isn't a matching OID in the table
        throw new IllegalArgumentException(
                    PKIX1ImplicitLogFacility.
                      getString("PKIX1Implicit_NoSuchKeyPurpose", extras));
      } // if ()
      else
      {
        // Add the oid to the list
        addValue(objectId);
      } // else
    } // for ()
  } // KeyPurposeIds()


  /**
   * Turns the checked ClassNotFoundException into an Error so it can be used inside a static field
   * initialiser, where checked exceptions cannot be thrown.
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
} // class KeyPurposeIds
