/*
 * Models an ASN.1 CHOICE that names an encryption key in one of three ways: by issuer and serial
 * number, by recipient key identifier, or by raw subject key identifier bytes held in an octet
 * string. The shared member table links each alternative to its class, name and context tag.
 * Constructors either fix one alternative or leave the choice open, and every predicate and getter
 * finds the active alternative by comparing defaultTag with the three tag constants.
 */
package com.pribenix.smime;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnTag;
import com.pribenix.cms.RecipientKeyIdentifier;
import com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.ExtensionFactory;
import com.pribenix.utils.ArrayUtils;

/**
 * Object to hold info about an S/MIME encryption key.<br>
 * <pre>
 * SMIMEEncryptionKeyPreference ::= CHOICE {
 * issuerAndSerialNumber      [0] IssuerAndSerialNumber,
 * receipientKeyId            [1] RecipientKeyIdentifier,
 * subjectAltKeyIdentifier    [2] SubjectKeyIdentifier
 * }
 * </pre>
 * @see IssuerAndSerialNumber
 * @see RecipientKeyIdentifier
 * **/
public class SMIMEEncryptionKeyPreference extends AsnChoice {

  public static final String
  ISSUER_AND_SERIAL = "Issuer And Serial Number",
  RECIPIENT_KEYID   = "Recipient Key Identifier",
  SUBJ_ALT_KEYID    = "Subject Key Identifier";

  /**
   * Tags 0, 1 and 2 must stay distinct, because each is* predicate picks its alternative only by
   * tag equality.
   */
  public static final AsnTag
  tagIssuerAndSerial       = new AsnTag(0, false),
  tagRecipientKeyId        = new AsnTag(1, false),
  tagSubjectAltKeyId       = new AsnTag(2, false);

  /**
   * Each member class is loaded on first use into its static Class field. Those fields are
   * declared below without an initializer, so the values assigned here are not reset later in
   * static initialization.
   */
  protected static AsnMember[] info = new AsnMember[]{
  	new AsnMember(SMIMEEncryptionKeyPreference.issuerAndSerialNumberClass==null?
  	  (issuerAndSerialNumberClass=loadClass("com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber")):SMIMEEncryptionKeyPreference.issuerAndSerialNumberClass, ISSUER_AND_SERIAL, tagIssuerAndSerial, false),
  	new AsnMember(SMIMEEncryptionKeyPreference.recipientKeyIdentifierClass==null?
  	  (recipientKeyIdentifierClass=loadClass("com.pribenix.cms.RecipientKeyIdentifier")):SMIMEEncryptionKeyPreference.recipientKeyIdentifierClass, RECIPIENT_KEYID, tagRecipientKeyId, false),
  	new AsnMember(SMIMEEncryptionKeyPreference.asnOctetStringClass==null?
  	  (asnOctetStringClass=loadClass("com.pribenix.asn.AsnOctetString")):SMIMEEncryptionKeyPreference.asnOctetStringClass, SUBJ_ALT_KEYID, tagSubjectAltKeyId, false)
  };
  static Class issuerAndSerialNumberClass, recipientKeyIdentifierClass, asnOctetStringClass;

  /**
   * Passes only the member table and sets no alternative, unlike the other public constructors.
   */
  public SMIMEEncryptionKeyPreference() {
    super(info);
  }

  public SMIMEEncryptionKeyPreference(IssuerAndSerialNumber cert) {
    this(info, tagIssuerAndSerial, cert);
  }

  public SMIMEEncryptionKeyPreference(RecipientKeyIdentifier recipient) {
    this(info, tagRecipientKeyId, recipient);
  }

  /**
   * The bytes are wrapped in an octet string under tag 2, and getSubAltKeyId returns them
   * unwrapped.
   */
  public SMIMEEncryptionKeyPreference(byte[] encodedKeyIds) {
    this(info, tagSubjectAltKeyId, new AsnOctetString(encodedKeyIds));
  }

  /**
   * Lets the three typed constructors share AsnChoice's constructor that takes a tag and a value.
   */
  private SMIMEEncryptionKeyPreference(AsnMember[] info, AsnTag tag, AsnObject value) {
    super(info, tag, value);
  }

  /**
   * With useKeyIds false, builds the issuer and serial number from the issuer name and the
   * AsnInteger at index 1 of the TBSCertificate. With true, uses the certificate's Subject Key
   * Identifier extension.
   */
  public SMIMEEncryptionKeyPreference(Certificate cert, boolean useKeyIds) throws AsnException {
    super(info);
    if(!useKeyIds)
      setChoice(tagIssuerAndSerial, new IssuerAndSerialNumber(cert.getIssuerName(), ((AsnInteger)cert.getTBSCertificate().getValue(1)).getBigInteger()));
    else {
      // The extension is looked up by its name string and cast to an octet string.
      AsnOctetString subjectKeyId = (AsnOctetString)(new ExtensionFactory(cert.getExtensions())).getExtension("Subject Key Identifier");
      // A certificate without that extension fails here with an AsnException instead of falling
      // back to issuer and serial number.
      if(subjectKeyId == null)
        throw new AsnException(SMIMELogFacility.getString("SMIME_NoKeyIdInCert", new Object[]{cert.toFriendlyString(4)}));
      setChoice(tagSubjectAltKeyId, subjectKeyId);
    }
  }

  /**
   * At most one of the three predicates is true, since they test the same tag against different
   * constants.
   */
  public boolean isCertId() {
    return defaultTag.equals(tagIssuerAndSerial);
  }

  public boolean isRecipientKeyId() {
    return defaultTag.equals(tagRecipientKeyId);
  }

  public boolean isSubAltKeyId() {
    return defaultTag.equals(tagSubjectAltKeyId);
  }

  /**
   * The getters return null when another alternative is active, rather than throwing.
   */
  public IssuerAndSerialNumber getCertId(){
    return isCertId()? (IssuerAndSerialNumber)getChoice():null;
  }

  public RecipientKeyIdentifier getRecipientKeyId() {
    return isRecipientKeyId()?(RecipientKeyIdentifier)getChoice():null;
  }

  public byte[] getSubAltKeyId() {
    return isSubAltKeyId()? ((AsnOctetString)getChoice()).getValue():null;
  }

  /**
   * Only the argument for the active alternative is consulted. For example, if a subject key id is
   * chosen and cert is non-null, the first branch is skipped and the bytes are compared with
   * subjId. A null argument for the active alternative gives false even when the others are set.
   */
  public boolean matches(IssuerAndSerialNumber cert, RecipientKeyIdentifier r, byte[] subjId) {
    if(cert != null && isCertId())
      return getChoice().equals(cert);
    else if(r != null && isRecipientKeyId())
      return getChoice().equals(r);
    else if(subjId != null && isSubAltKeyId())
      return ArrayUtils.areEqual(((AsnOctetString)getChoice()).getValue(), subjId);
    else return false;
  }

  /**
   * Turns ClassNotFoundException into NoClassDefFoundError, so a missing member class fails this
   * class's static initialization.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
