/*
 * Builds a signed three-member sequence: extended certificate info, signature algorithm identifier
 * and a bit-string signature, at indexes 0, 1 and 2. sign and verify both take a Signature the
 * caller has already initialized with a key, feed it the bytes from getSigFood (the encoded info
 * in member 0), and then either store the result in member 2 or check it against member 2. Member
 * 0 must therefore be set before either call. getPublicKey reaches through the info to its
 * embedded certificate.
 */
package com.pribenix.pkcs.pkcs6;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

public class ExtendedCertificate extends AsnSequence {

  public static final String INFO = "Certificate Information";
  public static final String ALGORITHM = "Signature Algorithm";
  public static final String SIGNATURE = "Signature";

  /**
   * The order here fixes the indexes used by every setValue and getValue call below.
   */
  private static AsnMember[] info = {
    new AsnMember(
      ExtendedCertificate.extendedCertificateInfoClass == null ?
        ExtendedCertificate.extendedCertificateInfoClass = loadClass(
"com.pribenix.pkcs.pkcs6.ExtendedCertificateInfo") :
        ExtendedCertificate.extendedCertificateInfoClass,
      INFO,
      false),
    new AsnMember(
      ExtendedCertificate.signatureAlgorithmIdentifierClass == null ?
        ExtendedCertificate.signatureAlgorithmIdentifierClass = loadClass(
"com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier") :
        ExtendedCertificate.signatureAlgorithmIdentifierClass,
      ALGORITHM,
      false),
    new AsnMember(
      ExtendedCertificate.asnBitStringClass == null ?
        ExtendedCertificate.asnBitStringClass = loadClass("com.pribenix.asn.AsnBitString") :
        ExtendedCertificate.asnBitStringClass,
      SIGNATURE,
      false)
  };
  static Class extendedCertificateInfoClass;
  static Class signatureAlgorithmIdentifierClass;
  static Class asnBitStringClass;

  public ExtendedCertificate() {
    super(info);
  }

  /**
   * Algorithm and signature stay unset until sign fills them.
   */
  public ExtendedCertificate(ExtendedCertificateInfo inf) {
    this();
    setValue(0, inf);
  }

  public ExtendedCertificate(ExtendedCertificateInfo inf, SignatureAlgorithmIdentifier
		AlgID) {
    super(info);
    setValue(0, inf);
    setValue(1, AlgID);
  }

  public ExtendedCertificate(
    ExtendedCertificateInfo inf,
    SignatureAlgorithmIdentifier ai,
    AsnBitString bs) {
    super(info);
    setValue(0, inf);
    setValue(1, ai);
    setValue(2, bs);
  }

  public void sign(Signature sig) throws IOException, SignatureException {
    sig.update(getSigFood());
    byte[] res = sig.sign();
    // The signature always replaces member 2, but member 1 is filled only when empty, so an
    // identifier set earlier is kept unchanged.
    setValue(2, new AsnBitString(res));
    if (getValue(1) == null) {
      setValue(1,
               new SignatureAlgorithmIdentifier(sig.getAlgorithm(), (AsnObject)null));
    }
   }

  public boolean verify(Signature sig) throws IOException, SignatureException {
    sig.update(getSigFood());
    // The raw bit-string bytes are compared, so a verify without a prior sign or decode fails on
    // the null member.
    return sig.verify(((AsnBitString)getValue(2)).getRawValue());
  }

  /**
   * sign and verify both use this one method, so they process identical bytes.
   */
  private byte[] getSigFood() throws IOException {
    return ((ExtendedCertificateInfo)getValue(0)).encode(2);
  }

  public ExtendedCertificateInfo getCertInfo() {
    return (ExtendedCertificateInfo)getValue(0);
  }

  /**
   * The key comes from the certificate inside the info, not from member 1.
   */
  public PublicKey getPublicKey() throws NoSuchAlgorithmException, AsnException {
    return getCertInfo().getCertificate().getPublicKey();
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
