package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1implicit.GeneralName;

/**
 * Every PKIX CMP message header must type this. The class hierarchy is:
 *
 * <pre>
 * PKIHeader ::= SEQUENCE {
 *    pvno                INTEGER,
 *    sender              GeneralName,
 *    recipient           GeneralName,
 *    messageTime     [0] GeneralizedTime OPTIONAL,
 *    protectionAlg   [1] AlgorithmIdentifier OPTIONAL,
 *    senderKID       [2] KeyIdentifier OPTIONAL,
 *    recipKID        [3] KeyIdentifier OPTIONAL,
 *    transactionID   [4] OCTET STRING OPTIONAL,
 *    senderNonce     [5] OCTET STRING OPTIONAL,
 *    recipNonce      [6] OCTET STRING OPTIONAL,
 *    freeText        [7] PKIFreeText OPTIONAL,
 *    generalInfo     [8] SEQUENCE SIZE (1..MAX) OF InfoTypeAndValue OPTIONAL
 *   }
 * </pre>
 *
 * The two-argument constructor sets the version to IETF V2 along with the sender and the
 * recipient elements.
 *
 */
public class PKIHeader extends AsnSequence
{
  /** Strings to use as names in the objects */
  public static final String VERSION            = "Version";
  /**
   * Each name labels one member of the info array below; the members' order, not these strings,
   * fixes each field's index for setValue and getValue.
   */
  public static final String SENDER             = "Sender";
  public static final String RECIPIENT          = "Recipient";
  public static final String TIME               = "Time";
  public static final String PROTECTION_ALG     = "Protection Algorithm";
  public static final String SENDER_KID         = "Sender Key Identifier";
  public static final String RECIPIENT_KID      = "Recipient Key Identifier";
  public static final String TRANSACTION_ID     = "Transaction Identifier";
  public static final String SENDER_NONCE       = "Sender Nonce";
  public static final String RECIPIENT_NONCE    = "Recipient Nonce";
  public static final String TEXT               = "Text";
  public static final String INFO               = "Information";

  /** Version numbers */
  public static final AsnInteger IETF_V1        = new AsnInteger(1);
  /**
   * The two-argument constructor stores this shared instance as pvno, so every header built that
   * way holds the same object.
   */
  public static final AsnInteger IETF_V2        = new AsnInteger(2);

  /** Explicit tags */
  public static final AsnTag tagTime         = new AsnTag(0, true);
  /**
   * Tag numbers 0 to 8 follow the [n] labels in the ASN.1 above; the true flag marks them
   * explicit, as this block's heading says.
   */
  public static final AsnTag tagProtectionAlg= new AsnTag(1, true);
  public static final AsnTag tagSenderKId    = new AsnTag(2, true);
  public static final AsnTag tagRecipientKId = new AsnTag(3, true);
  public static final AsnTag tagTransactionId= new AsnTag(4, true);
  public static final AsnTag tagSenderNonce  = new AsnTag(5, true);
  public static final AsnTag tagRecipientNonce  = new AsnTag(6, true);
  public static final AsnTag tagText         = new AsnTag(7, true);
  public static final AsnTag tagInfo         = new AsnTag(8, true);

  /** Sequence info array. */
  private static AsnMember[] info = {
    new AsnMember(PKIHeader.asnIntegerClass  == null ?
      (asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")) : PKIHeader.asnIntegerClass,
      VERSION,false),
    new AsnMember(PKIHeader.generalNameClass == null ?
      (generalNameClass = loadClass("com.pribenix.pkix.pkix1implicit.GeneralName")):PKIHeader.generalNameClass,
      SENDER,null, false),
    new AsnMember(PKIHeader.generalNameClass == null ?
      (generalNameClass = loadClass("com.pribenix.pkix.pkix1implicit.GeneralName")):PKIHeader.generalNameClass,
      RECIPIENT, null, false),
    new AsnMember(PKIHeader.pkixGeneralizedTimeClass == null ?
      (pkixGeneralizedTimeClass = loadClass("com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime")) :
        PKIHeader.pkixGeneralizedTimeClass,
      TIME, tagTime, true),
    new AsnMember(PKIHeader.protectionAlgorithmIdentifierClass == null ?
      (protectionAlgorithmIdentifierClass = loadClass("com.pribenix.pkix.crmf.ProtectionAlgorithmIdentifier")) :
        PKIHeader.protectionAlgorithmIdentifierClass,
      PROTECTION_ALG, tagProtectionAlg, true),
    new AsnMember(PKIHeader.asnOctetStringClass == null ?
      (asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")) :
        PKIHeader.asnOctetStringClass,
      SENDER_KID, tagSenderKId, true),
    new AsnMember(PKIHeader.asnOctetStringClass == null ?
      (asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")) :
        PKIHeader.asnOctetStringClass,
      RECIPIENT_KID, tagRecipientKId, true),
    new AsnMember(PKIHeader.asnOctetStringClass == null ?
      (asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")) :
        PKIHeader.asnOctetStringClass,
      TRANSACTION_ID, tagTransactionId, true),
    new AsnMember(PKIHeader.asnOctetStringClass == null ?
      (asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")) :
        PKIHeader.asnOctetStringClass,
      SENDER_NONCE, tagSenderNonce, true),
    new AsnMember(PKIHeader.asnOctetStringClass == null ?
      (asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")) :
        PKIHeader.asnOctetStringClass,
      RECIPIENT_NONCE, tagRecipientNonce, true),
    new AsnMember(PKIHeader.pkiFreeTextClass == null ?
      (pkiFreeTextClass = loadClass("com.pribenix.pkix.cmp.PKIFreeText")) :
        PKIHeader.pkiFreeTextClass,
      TEXT, tagText, true),
    new AsnMember(PKIHeader.generalInfoClass == null ?
      (generalInfoClass = loadClass("com.pribenix.pkix.cmp.GeneralInfo")) :
        PKIHeader.generalInfoClass,
      INFO, tagInfo, true)
    };

  /** Objects for constructing objects from class names */
  static Class asnIntegerClass;
  /**
   * These fields have no initializer, so the class loads assigned while building info, which sits
   * above them, are not reset to null afterwards.
   */
  static Class generalNameClass;
  static Class pkixGeneralizedTimeClass;
  static Class protectionAlgorithmIdentifierClass;
  static Class asnOctetStringClass;
  static Class pkiFreeTextClass;
  static Class generalInfoClass;

  /**
   * Construct an empty PKIX CMP Header. The sequence structure is set in the parent. You need to
   * set the version and the other parts of your header before you use it.
   */
  public PKIHeader()
  {
    // Every member starts unset here, including the mandatory version, sender and recipient.
    super(info);
  }

  /**
   * Use this to construct a default IETF V2 header element.
   *
   * @param sender    The sender element to include
   * @param recipient The recipient element to include
   */
  public PKIHeader(GeneralName sender, GeneralName recipient)
  {
    super(info);
    // Indices 0, 1 and 2 are the positions of VERSION, SENDER and RECIPIENT in info; reordering
    // info breaks these calls and the getters.
    setValue(0, IETF_V2);
    setValue(1, sender);
    setValue(2, recipient);
  }

  /**
   * Retrieve the sender element.
   *
   * @return The sender element
   */
  public GeneralName getSender()
  {
    // The cast assumes slot 1 holds a GeneralName, which info declares for SENDER.
    return (GeneralName)getValue(1);
  }

  /**
   * Retrieve the recipient element.
   *
   * @return The recipient element
   */
  public GeneralName getRecipient()
  {
    // The cast assumes slot 2 holds a GeneralName, which info declares for RECIPIENT.
    return (GeneralName)getValue(2);
  }

  /**
   * A helper function to load classes during static initialization, rethrowing any
   * ClassNotFoundExceptions as Errors, since in order to do anything sensible or useful, we have
   * to have these classes available.
   *
   * @param name The name of a class to load that isn't available within this package
   * @return The class object
   */
  static Class loadClass(String name)
  {
    try {
      // This runs during static initialization, so a missing class fails loading PKIHeader itself.
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      // NoClassDefFoundError is an Error, so callers need not declare it, and the class is left
      // unusable.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
