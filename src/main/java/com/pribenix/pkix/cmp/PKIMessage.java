package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/**
 * This is the structure for a full CMP message.<br>
 *<br>
 * <pre>
 * PKIMessage ::= SEQUENCE {
 *    header           PKIHeader,
 *    body             PKIBody,
 *    protection   [0] PKIProtection OPTIONAL,
 *    extraCerts   [1] SEQUENCE SIZE (1..MAX) OF CMPCertificate OPTIONAL
 * }
 * </pre>
 *
 */
public class PKIMessage extends AsnSequence
{
  /** Strings to use as names in the objects */
  public static final String HEADER             = "Header";
  /**
   * The info array order is header, body, signature, extra certificates; the constructor's
   * setValue indices 0 to 3 depend on it.
   */
  public static final String BODY               = "Body";
  public static final String SIGNATURE          = "Signature";
  public static final String EXTRA_CERTS        = "Extra Certificates";

  /** Explicit tags */
  public static final AsnTag tagSignature     = new AsnTag(0, true);
  /**
   * Explicit tags 0 and 1 match the [0] and [1] labels on protection and extraCerts.
   */
  public static final AsnTag tagExtraCerts    = new AsnTag(1, true);

  /** Sequence info array. */
  private static AsnMember[] info = {
    new AsnMember(PKIMessage.pkiHeaderClass == null ?
      (pkiHeaderClass=loadClass("com.pribenix.pkix.cmp.PKIHeader")) : PKIMessage.pkiHeaderClass,
      HEADER, false),
    new AsnMember(PKIMessage.pkiBodyClass == null ?
      (pkiBodyClass=loadClass("com.pribenix.pkix.cmp.PKIBody")) : PKIMessage.pkiBodyClass,
      BODY, false),
    new AsnMember(PKIMessage.asnBitStringClass == null ?
      (asnBitStringClass=loadClass("com.pribenix.asn.AsnBitString")) : PKIMessage.asnBitStringClass,
      SIGNATURE, tagSignature, true),
    new AsnMember(PKIMessage.certificatesClass == null ?
      (certificatesClass=loadClass("com.pribenix.pkix.cmp.Certificates")) : PKIMessage.certificatesClass,
      EXTRA_CERTS, tagExtraCerts, true)
    };

  /** Objects needed to construct other objects by their class name. */
  static Class pkiHeaderClass;
  /**
   * These fields have no initializer, so the values assigned while building info are kept.
   */
  static Class pkiBodyClass;
  static Class asnBitStringClass;
  static Class certificatesClass;

  /**
   * Construct an empty PKIMessage sequence. The number of elements is set properly and so are
   * the other attributes.
   */
  public PKIMessage()
  {
    super(info);
  }

  /**
   * Construct a full PKIMessage.
   *
   * @param header The header of this message
   * @param body The body of this message
   * @param signature The signature of this message
   * @param extraCerts Extra certificates added to this message
   */
  public PKIMessage(PKIHeader header, PKIBody body, AsnBitString signature,
                    Certificates extraCerts)
  {
    this();
    // Header and body are mandatory members, so null is refused here; the two optional members are
    // simply left unset.
    if (header == null) throw new NullPointerException(CMPLogFacility.getString("CMP_HeaderNull"));
    if (body == null) throw new NullPointerException(CMPLogFacility.getString("CMP_BodyNull"));
    setValue(0, header);
    setValue(1, body);
    // A null signature or extraCerts leaves that optional member absent, not set to null.
    if (signature != null) setValue(2, signature);
    if (extraCerts != null) setValue(3, extraCerts);
  }

  /**
   * A helper function to load classes during static initialization, rethrowing any
   * ClassNotFoundExceptions as Errors, since in order to do anything sensible or useful, we have
   * to have these classes available.
   *
   * @param name The name of a class to load that isn't available within this package
   * @return The Class object
   */
  static Class loadClass(String name)
  {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      // A missing class surfaces as an Error while this class is being initialized.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
