/*
 * Models a certificate template as an ASN.1 sequence of ten optional members, held by position 0
 * to 9 with context tags 0 to 9 in the same order. It can be filled from individual fields or
 * copied out of an existing certificate. getTBSCertificate turns it back into a TBSCertificate and
 * rejects templates that lack a required field. The member classes are resolved by name through
 * loadClass when the info table is built, and are cached in the static Class fields.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.pkix.pkix1explicit.TBSCertificate;
import com.pribenix.pkix.pkix1explicit.Time;
import com.pribenix.pkix.pkix1explicit.Validity;
import com.pribenix.pkix.pkix1explicit.Version;

import java.io.IOException;
import java.math.BigInteger;

public class CertTemplate extends AsnSequence{
  /** Definitions for the inner AsnMember identifiers. */
  public static final String VERSION = "Version";
  public static final String SERIAL = "Serial Number";
  public static final String ALG_ID = "Algorithm Identifier";
  public static final String ISSUER = "Issuer";
  public static final String VALIDITY = "Validity";
  public static final String SUBJECT = "Subject";
  public static final String KEY_INFO = "Public Key Information";
  public static final String ISSUER_ID = "Issuer Identifier";
  public static final String SUBJECT_ID = "Subject Identifier";
  public static final String EXTENSIONS = "Extensions";
  /** Tags that identify members. */
  public static final AsnTag tagVersion = new AsnTag(0L, false);
  /**
   * Each tag number equals the member's position in info, so tag n pairs with index n in every
   * setValue and getValue call below.
   */
  public static final AsnTag tagSerial = new AsnTag(1L, false);
  public static final AsnTag tagAlgorithm = new AsnTag(2L, false);
  public static final AsnTag tagIssuer = new AsnTag(3L, false);
  public static final AsnTag tagValidity = new AsnTag(4L, false);
  public static final AsnTag tagSubject = new AsnTag(5L, false);
  public static final AsnTag tagPublicKey = new AsnTag(6L, false);
  public static final AsnTag tagIssuerId = new AsnTag(7L, false);
  public static final AsnTag tagSubjectId = new AsnTag(8L, false);
  public static final AsnTag tagExtensions = new AsnTag(9L, false);
  /** Static initialization of the member information. */
  private static AsnMember info[] =
  {
    new AsnMember(CertTemplate.versionClass == null ? (versionClass =
            loadClass("com.pribenix.pkix.pkix1explicit.Version")) : CertTemplate.versionClass,
            VERSION, tagVersion, true),
    new AsnMember(CertTemplate.asnIntegerClass == null ? (asnIntegerClass =
            loadClass("com.pribenix.asn.AsnInteger")) : CertTemplate.asnIntegerClass,
                    SERIAL, tagSerial, true),
    new AsnMember(CertTemplate.signatureAlgorithmIdentifierClass == null ? (signatureAlgorithmIdentifierClass =
        loadClass("com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier"))
                    : CertTemplate.signatureAlgorithmIdentifierClass,
                    ALG_ID, tagAlgorithm, true),
    new AsnMember(CertTemplate.nameClass == null ? (nameClass =
            loadClass("com.pribenix.pkix.pkix1explicit.Name")) : CertTemplate.nameClass,
                    ISSUER, tagIssuer, true),
    new AsnMember(CertTemplate.optionalValidityClass == null ? (optionalValidityClass =
            loadClass("com.pribenix.pkix.crmf.OptionalValidity")) : CertTemplate.optionalValidityClass,
                    VALIDITY, tagValidity, true),
    new AsnMember(CertTemplate.nameClass == null ? (nameClass =
            loadClass("com.pribenix.pkix.pkix1explicit.Name")) : CertTemplate.nameClass,
                    SUBJECT, tagSubject, true),
    new AsnMember(CertTemplate.subjectPublicKeyInfoClass == null ? (subjectPublicKeyInfoClass =
            loadClass("com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo")) : CertTemplate.subjectPublicKeyInfoClass,
                    KEY_INFO, tagPublicKey, true),
    new AsnMember(CertTemplate.asnBitStringClass == null ? (asnBitStringClass =
            loadClass("com.pribenix.asn.AsnBitString")) : CertTemplate.asnBitStringClass,
                    ISSUER_ID, tagIssuerId, true),
    new AsnMember(CertTemplate.asnBitStringClass == null ? (asnBitStringClass =
            loadClass("com.pribenix.asn.AsnBitString")) : CertTemplate.asnBitStringClass,
                    SUBJECT_ID, tagSubjectId, true),
    new AsnMember(CertTemplate.extensionsClass == null ? (extensionsClass =
        loadClass("com.pribenix.pkix.pkix1explicit.Extensions")) : CertTemplate.extensionsClass,
                    EXTENSIONS, tagExtensions, true)
  };

  /**
   * These caches have no initializers, so the values assigned while info is being built are kept;
   * nameClass and asnBitStringClass are each filled once and then reused by their second entry.
   */
  static Class versionClass;
  static Class signatureAlgorithmIdentifierClass;
  static Class asnIntegerClass;
  static Class nameClass;
  static Class optionalValidityClass;
  static Class subjectPublicKeyInfoClass;
  static Class asnBitStringClass;
  static Class extensionsClass;
  
  /**
   * Leaves every member unset, so calling getTBSCertificate on a fresh instance fails at the
   * serial number check.
   */
  public CertTemplate(){
    super(info);
  }
  
  /**
   * A null argument leaves its member unset; version, issuer id, subject id and extensions
   * (indices 0, 7, 8, 9) cannot be supplied here.
   */
  public CertTemplate(AsnInteger serialNum,
          SignatureAlgorithmIdentifier signature, Name issuer, OptionalValidity validity,
          Name subject, SubjectPublicKeyInfo subjectPublicKeyInfo) {
    super(info);
    if (serialNum != null)
      setValue(1, serialNum);
    if (signature != null)
      setValue(2, signature);
    if (issuer != null)
      setValue(3, issuer);
    if (validity != null)
      setValue(4, validity);
    if (subject != null)
      setValue(5, subject);
    if (subjectPublicKeyInfo != null)
      setValue(6, subjectPublicKeyInfo);
  }
  
  /**
   * Copies the TBSCertificate members index for index, since both sequences use the same 0 to 9
   * layout; only validity is converted.
   */
  public CertTemplate(Certificate cert){
    super(info);
    // Expects cert to be non-null with its first member being the TBSCertificate.
    TBSCertificate inner = (TBSCertificate) cert.getValue(0);
    setValue(0,inner.getValue(0));
    setValue(1,inner.getValue(1));
    setValue(2,inner.getValue(2));
    setValue(3,inner.getValue(3));
    // Member 0 of Validity is the not-before time and member 1 is the not-after time; both are
    // rewrapped as an OptionalValidity because that is the type registered at index 4.
    Time nBefore = (Time)((Validity) inner.getValue(4)).getValue(0);
    Time nAfter = (Time)((Validity) inner.getValue(4)).getValue(1);
    OptionalValidity optVal = new OptionalValidity(nBefore, nAfter);
    setValue(4,optVal);
    setValue(5,inner.getValue(5));
    setValue(6,inner.getValue(6));
    setValue(7,inner.getValue(7));
    setValue(8,inner.getValue(8));
    setValue(9,inner.getValue(9));
  }
  
  /**
   * Builds a new TBSCertificate from this template and throws IOException for the first required
   * member it finds missing. Members are checked in index order, so a template lacking both serial
   * and subject reports only the serial number.
   */
  public TBSCertificate getTBSCertificate() throws IOException {
    TBSCertificate rv = new TBSCertificate();
    Version version = (Version) getValue(0);
    // Version is optional and is copied only when present.
    if (version != null)
        rv.setValue(0, version);
    AsnInteger serialNumber = (AsnInteger) getValue(1);
    if (serialNumber == null)
        throw new IOException(CRMFLogFacility.getString("CRMF_MissingSerialNumber"));
    rv.setValue(1, serialNumber);
    SignatureAlgorithmIdentifier signature = (SignatureAlgorithmIdentifier) getValue(2);
    if (signature == null)
        throw new IOException(CRMFLogFacility.getString("CRMF_MissingSignatureAlgId"));
    rv.setValue(2, signature);
    Name issuer = (Name) getValue(3);
    if (issuer == null)
        throw new IOException(CRMFLogFacility.getString("CRMF_MissingIssuer"));
    rv.setValue(3, issuer);
    OptionalValidity optionalValidity = (OptionalValidity) getValue(4);
    if (optionalValidity == null)
        throw new IOException(CRMFLogFacility.getString("CRMF_MissingValidity"));
    // The optional validity form is converted back to a plain Validity through getValidity before
    // it is stored.
    rv.setValue(4, optionalValidity.getValidity());
    Name subject = (Name) getValue(5);
    if (subject == null)
        throw new IOException(CRMFLogFacility.getString("CRMF_MissingSubject"));
    rv.setValue(5, subject);
    SubjectPublicKeyInfo subjectPublicKeyInfo = (SubjectPublicKeyInfo) getValue(6);
    if (subjectPublicKeyInfo == null)
        throw new IOException(CRMFLogFacility.getString("CRMF_MissingPublicKeyInfo"));
    rv.setValue(6, subjectPublicKeyInfo);
    // Issuer id, subject id and extensions are optional, so a null here is skipped rather than
    // rejected.
    AsnBitString issuerId = (AsnBitString) getValue(7);
    if (issuerId != null)
        rv.setValue(7, issuerId);
    AsnBitString subjectId = (AsnBitString) getValue(8);
    if (subjectId != null)
        rv.setValue(8, subjectId);
    Extensions exts = (Extensions) getValue(9);
    if (exts != null)
        rv.setValue(9, exts);
    return rv;
  }
  /**
   * A helper function to get the certificate request's serial number. If the serial number is not
   * included in the certificate request this function returns <code>null</code>.
   * 
   * @return the serial number or <code>null</code> if there is no serial number.
   */
  public BigInteger getSerialNum() {
    // Index 1 holds the serial number; its absence gives null rather than an exception, unlike
    // getTBSCertificate.
    AsnInteger serialNum = (AsnInteger) getValue(1);
    if (serialNum == null)
        return null;
    else
        return serialNum.getBigInteger();
  }
  /**
   * A helper function to get the subject name.
   * 
   * @return the CRMF request's subject name.
   */
  public Name getSubjectName() {
    return (Name) getValue(5);
  }
  /**
   * A helper function to get the issuer name.
   * 
   * @return the CRMF request's issuer name.
   */
  public Name getIssuerName() {
    return (Name) getValue(3);
  }
  /**
   * A helper function to get the certificate extensions.
   * 
   * @return the CRMF request's extensions.
   */
  public Extensions getExtensions() {
    return (Extensions) getValue(9);
  }

  /**
   * Resolves a member class by its fully qualified name during static initialization of the info
   * table.
   */
  static Class loadClass(String name) {
    try {
      return (Class.forName(name));
    } catch (ClassNotFoundException e) {
      // ClassNotFoundException is checked and cannot be thrown from the array initializer, so it
      // is rethrown as an Error carrying the same message.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
