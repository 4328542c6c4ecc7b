package com.pribenix.pkix.attributecertificate;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;
import com.pribenix.security.RandomManager;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;

/**
 * The main component of an attribute certificate is the
 * AttributeCertificateInfo, to permit signing. The structure as a whole
 * illustrates the requirement for a "signed" structure: the cert info,
 * signature algorithm, and the signature itself are all components. For
 * attribute certificates, however, the signature algorithm is
 * also present in the info structure for signature generation purposes.
 *
 * <pre>
 * AttributeCertificate ::= SEQUENCE {
 *     info               AttributeCertificateInfo,
 *     signatureAlgorithm SignatureAlgorithmIdentifier,
 *     signature          BIT STRING  }
 * </pre>
 */
public class AttributeCertificate extends AsnSequence {
  public static final String INFO = "Certificate Information";
  public static final String ALGORITHM = "Signature Algorithm";
  public static final String SIGNATURE = "Signature";
  static Class classAttributeCertificateInfo;
  static Class classSignatureAlgorithmIdentifier;
  static Class classAsnBitString;
  private static AsnMember[] info = {
    new AsnMember(classAttributeCertificateInfo == null ? classAttributeCertificateInfo =
                  classForName("com.pribenix.pkix.attributecertificate.AttributeCertificateInfo")
                  : classAttributeCertificateInfo,INFO,false),
    new AsnMember(classSignatureAlgorithmIdentifier == null ? classSignatureAlgorithmIdentifier =
                  classForName("com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier")
                  : classSignatureAlgorithmIdentifier,ALGORITHM,false),
    new AsnMember(classAsnBitString == null ? classAsnBitString = classForName("com.pribenix.asn.AsnBitString")
                  : classAsnBitString,SIGNATURE,false)
  };

  private static final String nl = StringUtils.NL;
  /**
   * The periods in the resource labels are replaced by spaces so that each label reads as plain
   * prefix text.
   */
  private static final String CERT_ISSUER     = ACLogFacility.getString("AC_CertIssuer").replace('.',' ');
  private static final String CERT_HOLDER     = ACLogFacility.getString("AC_CertHolder").replace('.',' ');
  private static final String CERT_SERIAL     = ACLogFacility.getString("AC_CertSerialNumber").replace('.',' ');
  private static final String CERT_VALIDITY   = ACLogFacility.getString("AC_CertValidity").replace('.',' ');
  private static final String CERT_SHA1_PRINT = ACLogFacility.getString("AC_CertSHA1Print").replace('.',' ');
  private static final String CERT_MD5_PRINT  = ACLogFacility.getString("AC_CertMD5Print").replace('.',' ');
  private static final String FROM            = ACLogFacility.getString("AC_From");
  private static final String TO              = ACLogFacility.getString("AC_To");

  /**
   * Create a bare object suitable for object reflection or use in building
   * a larger structure.
   */
  public AttributeCertificate() {
    super(info);
  }

  /**
   * Create a AttributeCertificate object holding the values in the
   * AttributeCertificateInfo structure. Not signed yet - requires call to
   * the sign() method to do that.
   *
   * @param certificateInfo AttributeCertificateInfo
   */
  public AttributeCertificate(AttributeCertificateInfo certificateInfo) {
    // The signature algorithm and signature stay unset until sign() fills them; encoding or
    // verifying before that is not meaningful.
    this();
    setValue(0,certificateInfo);
  }

  /**
   * Create a AttributeCertificate object holding the values in the
   * AttributeCertificateInfo structure and the signatureAlgorithm.
   */
  public AttributeCertificate(AttributeCertificateInfo certificateInfo,SignatureAlgorithmIdentifier alg) {
    this();
    setValue(0,certificateInfo);
    setValue(1,alg);
  }

  /**
   * Create a AttributeCertificate object with the values of the
   * certificate information, the algorithm, and the signature.
   */
  public AttributeCertificate(AttributeCertificateInfo certificateInfo,SignatureAlgorithmIdentifier alg,AsnBitString signature) {
    this();
    setValue(0,certificateInfo);
    setValue(1,alg);
    setValue(2,signature);
  }

  /**
   * Place the signature algorithm ID built from the arguments into the
   * AttributeCertificateInfo object, initialize a Signature with the private
   * key and a random source from the RandomManager, and sign with it.
   * Thereafter, the signature is placed in the AttCert's signature field.
   *
   * @param sigAlg     String, the signature algorithm name.
   * @param parameters AlgorithmParameters
   * @param keyToSign  PrivateKey
   */
  public void sign(String sigAlg, AlgorithmParameters parameters, PrivateKey keyToSign) throws IOException {
    SignatureAlgorithmIdentifier sigAlgId = new SignatureAlgorithmIdentifier(sigAlg, parameters);
    // The algorithm goes into the info (index 3) before signing so that it is covered by the
    // signature; sign(Signature) then copies it to the outer field.
    getCertificateInfo().setValue(3, sigAlgId);

    // Figure out a JCE name for signing (in case the input value was an OID)
    String jceSigAlg = AsnIdentifierMap.getName("SignatureAlgorithms", sigAlg);
    Signature signature = null;
    SecureRandom rng = RandomManager.getInstance().getRandomInstance();

    try {
      signature = SecurityUtils.getSignature(jceSigAlg);
      signature.initSign(keyToSign,rng);
    }
    catch (Exception e) {
      StaticLog.write(ACLogFacility.getFacility(),2,e);
      throw new IOException(e.toString());
    }

    sign(signature);
  }

  /**
   * Generate the signature on the AttributeCertificateInfo and place it in
   * AttributeCertificate's signature field. The signature algorithm ID of
   * AttributeCertificateInfo is copied into the signature algorithm field
   * of AttributeCertificate.
   *
   * @param signer Signature
   */
  public void sign(Signature signer) throws IOException {
    try {
      AttributeCertificateInfo info = getCertificateInfo();

      // The signed bytes are the info encoding from encode(2); verify() must encode with the same
      // mode or valid signatures will fail to match.
      signer.update(info.encode(2));
      byte[] signatureBytes = signer.sign();
      // Copies the info's algorithm so the outer and inner algorithm identifiers always agree
      // after signing.
      setValue(1,info.getValue(3));
      setValue(2,new AsnBitString(signatureBytes));
    }
    catch (SignatureException e) {
      StaticLog.write(ACLogFacility.getFacility(),2,e);
      throw new IOException(e.toString());
    }
  }

  /**
   * Same as verify(Signature) except that we determine the signature from
   * the public key passed in.
   *
   * @param keyToVerify PublicKey
   * @return boolean
   */
  public boolean verify(PublicKey keyToVerify) throws IOException {
    Signature signature = null;

    try {
      // The verifier is chosen from the outer algorithm field, not the one inside the info.
      signature = SecurityUtils.getSignature(getSignatureAlg());
      signature.initVerify(keyToVerify);
    }
    catch (Exception e) {
      StaticLog.write(ACLogFacility.getFacility(),2,e);
      throw new IOException(e.toString());
    }

    return(verify(signature));
  }

  /**
   * Verify the signature of the AttCert based on the signature object
   * passed in.
   *
   * @param verifier Signature
   * @return boolean
   */
  public boolean verify(Signature verifier) throws IOException {
    try {
      verifier.update(getCertificateInfo().encode(2));

      // getRawValue takes the bit string's content bytes; a missing signature (unsigned
      // certificate) throws NullPointerException here.
      return (verifier.verify(((AsnBitString)getValue(2)).getRawValue()));
    }
    catch (SignatureException e) {
      StaticLog.write(ACLogFacility.getFacility(),2,e);
      throw new IOException(e.toString());
    }
  }

  /**
   * Return the certificate information portion from the AttCert.
   *
   * @return AttributeCertificateInfo
   */
  public AttributeCertificateInfo getCertificateInfo() {
    return((AttributeCertificateInfo)getValue(0));
  }

  /**
   * Return the algorithm name corresponding to the algorithm used to sign the AttCert.
   *
   * @return String
   */
  public String getSignatureAlg() {
    return(((SignatureAlgorithmIdentifier)getValue(1)).getAlgorithm());
  }

  /**
   * Return the object identifier of the algorithm used to sign the AttCert.
   *
   * @return String
   */
  public String getSignatureAlgObjectIdentifier() {
    return(((SignatureAlgorithmIdentifier)getValue(1)).getObjectIdentifier());
  }

  /**
   * Return the attribute certificate serial number.
   *
   * @return BigInteger
   */
  public BigInteger getSerialNumber() {
    // These accessors read fixed positions in AttributeCertificateInfo; reordering its member
    // table would break them all.
    return(((AsnInteger)getCertificateInfo().getValue(4)).getBigInteger());
  }

  /**
   * Return the attribute certificate issuer.
   *
   * @return AttCertIssuer
   */
  public AttCertIssuer getIssuer() {
    return((AttCertIssuer)getCertificateInfo().getValue(2));
  }

  /**
   * Return the identification information in the certificate.
   */
  public Holder getHolder() {
    return((Holder)getCertificateInfo().getValue(1));
  }

  /**
   * Return the validity period structure
   */
  public AttCertValidityPeriod getValidity() {
    return((AttCertValidityPeriod)getCertificateInfo().getValue(5));
  }

  /**
   * Return the attribute list
   */
  public AttributeList getAttributes() {
    return((AttributeList)getCertificateInfo().getValue(6));
  }

  /**
   * Return the byte array of the signature.
   *
   * @return byte[]
   */
  public byte[] getSignature() {
    AsnBitString signature = (AsnBitString)getValue(2);
    return (signature != null ? signature.getRawValue() : null);
  }

  /**
   * Return the extensions, if any, or null if there are none.
   *
   * @return Extensions
   */
  public Extensions getExtensions() {
    // Index 8 is optional, so this returns null when no extensions were supplied.
    return((Extensions)getCertificateInfo().getValue(8));
  }

  public String toFriendlyString(int level) {
    String pads = Indent.indent(level);
    // Every field shown is assumed present; an unsigned or partly built certificate throws
    // NullPointerException here.
    AttCertValidityPeriod validity = getValidity();
    return(
           CERT_ISSUER     + getIssuer().toFriendlyString() + nl +
           pads +
           CERT_HOLDER     + getHolder().toFriendlyString() + nl +
           pads +
           CERT_SERIAL     + ArrayUtils.toHex(getSerialNumber().toByteArray(),':') + nl +
           pads +
           CERT_VALIDITY + FROM + " " + validity.getStart().getTime() + " " + TO + " " + validity.getExpiration().getTime() + nl +
           pads +
           CERT_SHA1_PRINT + getThumbprint("SHA1") + nl +
           pads +
           CERT_MD5_PRINT  + getThumbprint("MD5")
          );
  }

  /**
   * Return a printable string representing the thumbprint of the attribute certificate.
   */
  public String getThumbprint(String algorithm) {
    try {
      MessageDigest digest = SecurityUtils.getMessageDigest(algorithm);
      // The thumbprint hashes the whole certificate, signature included, so it changes whenever
      // the certificate is re-signed.
      byte[] bytes = digest.digest(encode(2));
      return(ArrayUtils.toHex(bytes,':'));
    }
    catch (Exception e) {
      StaticLog.write(ACLogFacility.getFacility(),2,e);
      // An unknown digest algorithm yields an empty string instead of an exception, so the display
      // still renders.
      return("");
    }
  }


  // Loads a class by name for the member table.
  static Class classForName(String name) {
    try { return Class.forName(name); }
    catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
