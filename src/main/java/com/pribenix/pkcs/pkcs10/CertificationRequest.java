package com.pribenix.pkcs.pkcs10;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.security.RandomManager;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.StaticLog;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;

/**
 *  The ASN.1 structure representing a CertificationRequest list, as
 *  definded in PKCS #10.  This consists of three member components,
 *  as defined by:
 *  <br>
 *  CertificationRequest ::= SEQUENCE (
 *  <br>
 *  <i>     Certificate Info            CertificationRequestInfo,</i><br>
 *  <i>     Signature Algorithm         SignatureAlgorithmIdentifier,</i><br>
 *  <i>     Signature                   AsnBitString)</i><br>
 *  @see com.pribenix.pkcs.pkcs10.CertificationRequestInfo
 *  @see com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier
*/
public class CertificationRequest extends AsnSequence
{
   /** The name of the certificate information field of a certificate request.
    */
  public static final String INFO = "Certificate Information";

  /** The name of the signature algorithm field of a certificate request.
    */
  public static final String ALGORITHM = "Signature Algorithm";

  /** The name of the signature field of a certificate request.
    */
  public static final String SIGNATURE = "Signature";

  /** The AsnMember array for creating an ASN.1 abstraction of a certificate request.
    */

  private static AsnMember[] info =
  {
          new AsnMember(CertificationRequest.certificationRequestInfoClass != null ? CertificationRequest.certificationRequestInfoClass : (CertificationRequest.certificationRequestInfoClass = loadClass("com.pribenix.pkcs.pkcs10.CertificationRequestInfo")),INFO,false),
          new AsnMember(CertificationRequest.signatureAlgorithmIdentifierClass != null ? CertificationRequest.signatureAlgorithmIdentifierClass : (CertificationRequest.signatureAlgorithmIdentifierClass = loadClass("com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier")),ALGORITHM,false),
          new AsnMember(CertificationRequest.asnBitStringClass != null ? CertificationRequest.asnBitStringClass : (CertificationRequest.asnBitStringClass = loadClass("com.pribenix.asn.AsnBitString")),SIGNATURE,false)
  };

  /** The Class object for loading a CertificationRequestInfo object or extension.
    */
  static Class certificationRequestInfoClass;
  /** The Class object for loading a SignatureAlgorithmIdentifier object or extension.
    */
  static Class signatureAlgorithmIdentifierClass;
  /** The Class object for loading a AsnBitString object or extension.
    */
  static Class asnBitStringClass;

  /** The constructor for the CertificationRequest class.
    */
  public CertificationRequest()
    { super(info); }

  /** Construct a CertificationRequest object from
    * its member parts.
    *  @param info - the list of information for the object.
    *  @param algorithm - the signature algorithm identifier.
    *  @param signature - the signature contents.
    */
  public CertificationRequest(CertificationRequestInfo info,SignatureAlgorithmIdentifier algorithm,AsnBitString signature)
    { super(CertificationRequest.info); setValue(0,info); setValue(1,algorithm); setValue(2,signature); }

  /** Construct a CertificationRequest object from
    * its member parts.  This is useful if the data is unsigned
    * at the moment and you want to wrap it up - fill out the
    * signature later.
    *  @param info - the list of information for the object.
    */
  public CertificationRequest(CertificationRequestInfo info)
    { super(CertificationRequest.info); setValue(0,info); }

  /** Export the public key associated with this certificate request.
    * @return PublicKey - the public key object for this request.
    * @exception NoSuchAlgorithmException if the key algorithm is not supported.
    */
  public PublicKey getPublicKey() throws NoSuchAlgorithmException
    {
       // Member 0 is the CertificationRequestInfo. Within it, member 1 is the subject, 2 the key
       // information and 3 the attributes, and the accessors below rely on those positions.
       CertificationRequestInfo tempInfo = (CertificationRequestInfo)getValue(0);
       SubjectPublicKeyInfo tempKey = (SubjectPublicKeyInfo)(tempInfo.getValue(2));
       return tempKey.getKey();
    }

  /** Extract the RDNSequence object from the certificate request,
    * so it can be used for listing or other purposes.
    * @return RDNSequence - the extracted list information for the object.
    */
  public RDNSequence getSubjectName()
    { return (RDNSequence)(((CertificationRequestInfo)getValue(0)).getValue(1)); }

  /** Extract the SubjectPublicKeyInfo object from the certificate request,
    * so it can be used for listing or other purposes.
    * @return SubjectPublicKeyInfo - the extracted key information for the object.
    */
  public SubjectPublicKeyInfo getKeyInfo()
    { return (SubjectPublicKeyInfo)(((CertificationRequestInfo)getValue(0)).getValue(2)); }

  /** Extract the ignorable attributes for the request, if any.
    * @return Attributes - the extracted attribute information for the object.
    */
  public Attributes getAttributes()
    { return (Attributes)(((CertificationRequestInfo)getValue(0)).getValue(3)); }

  /** Sign the ASN.1 data structure.  The <b>Signature Algorithm</b> and
    * <b>Signature</b> fields will be set by this routine.  Once this
    * routine is called, the CertificationRequest object should remain unchanged (no
    * other operations should take place on it, or else the signature will be invalidated).
    *
    * @param algorithm - the signature algorithm to use.
    * @param parameters - the parameters of the signature algorithm.
    * @param akey - the private key to sign the certificate request.
    * @exception IOException if the signature cannot be created or <a href="#sign(Signature)">fails</a>.
    */
  public void sign(String algorithm, AlgorithmParameters parameters, PrivateKey akey) throws IOException
  {
    // Note the ALGORITHM info, send it over.
    setValue(1,new SignatureAlgorithmIdentifier(algorithm,parameters));

    // Member 1 has already been replaced at this point. If the signer cannot be created, the
    // request keeps the new algorithm next to the old signature.
    SecureRandom random = RandomManager.getInstance().getRandomInstance();
    Signature sig;
    try {
      // The algorithm identifier is mapped through the SignatureAlgorithms table before lookup.
      // Any failure here, such as an unknown algorithm or an unusable key, is logged and rethrown
      // as IOException carrying only the exception text.
      sig = SecurityUtils.getSignature(AsnIdentifierMap.getName("SignatureAlgorithms",algorithm));
      sig.initSign(akey,random);
    } catch (Exception e) {
      StaticLog.write(PKCS10LogFacility.getFacility(),2, e);
      throw new IOException(e.toString());
    }
    // Delegates so that both overloads sign the same bytes.
    sign(sig);
  }

  /** Sign a certificate request using the registered Signature object.
    * The object should be initialized, have the private key loaded.  It will be
    * updated using the encoding of the CertificationRequestInfo object.
    * @param sig - the Signature object to use.
    * @exception IOException if encoding or signing fails.
    */
  public void sign(Signature sig) throws IOException
  {
    // Feed the DER encoding of the request info to the signature.
    try {
      // Only member 0 is signed. Any later change to the request info invalidates the signature,
      // while members 1 and 2 are not covered. This overload leaves member 1 as it is, so the
      // caller must keep it matching sig.
      sig.update(((CertificationRequestInfo)getValue(0)).encode(2));

      // Signature.sign resets sig to its state after initSign, so the same object can sign again.
      byte[] output = sig.sign();

      // Store the signature value.
      setValue(2,new AsnBitString(output));
    } catch (Exception e) {
      StaticLog.write(PKCS10LogFacility.getFacility(),2, e);
      throw new IOException(e.toString());
    }
  }

  /** Verify the signature of a certificate request with a public key.
    * @param akey - the public key used to verify the request.
    * @return true if the signature is valid.
    * @exception IOException if the signature cannot be created or <a href="#verify(Signature)">fails</a>.
    */
  public boolean verify(PublicKey akey) throws IOException
  {
    // The verifier is chosen from member 1 as stored in the request, not from the caller.
    SignatureAlgorithmIdentifier hash = (SignatureAlgorithmIdentifier)getValue(1);
    Signature sig;
    try {
      sig = SecurityUtils.getSignature(hash.getAlgorithm());
      sig.initVerify(akey);
    } catch (Exception e) {
      StaticLog.write(PKCS10LogFacility.getFacility(),2, e);
      throw new IOException(e.toString());
    }
    return verify(sig);
  }

  /** Verify a certificate request using the registered Signature object.
    * The object should be initialized, have the public key loaded.  It will be
    * updated using the encoding of the CertificationRequestInfo object.
    * @param sig - the Signature object to use.
    * @return true if the signature is valid.
    * @exception IOException if encoding or verifying fails.
    */
  public boolean verify(Signature sig) throws IOException
  {
    // Feed the DER encoding of the request info to the signature.
    try {
      // Must feed exactly the bytes that sign(Signature) fed, with member 0 encoded the same way,
      // or valid signatures fail to verify.
      sig.update(((CertificationRequestInfo)getValue(0)).encode(2));

      // False means a well-formed signature that does not match. Any exception, such as one for a
      // malformed signature, surfaces as IOException instead.
      return sig.verify(((AsnBitString)getValue(2)).getRawValue());
    } catch (Exception e) {
      StaticLog.write(PKCS10LogFacility.getFacility(),2, e);
      throw new IOException(e.toString());
    }
  }

    // Loads a member class by name for the member table.
    static Class loadClass(String className) {
	try {
	    // A checked ClassNotFoundException cannot escape the static initializer, so it becomes
	    // NoClassDefFoundError.
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
