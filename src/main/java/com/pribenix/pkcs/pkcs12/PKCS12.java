package com.pribenix.pkcs.pkcs12;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnBMPString;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSetOfAny;
import com.pribenix.pkcs.pkcs5.PBES2Parameter;
import com.pribenix.pkcs.pkcs7.ContentEncryptionAlgorithmIdentifier;
import com.pribenix.pkcs.pkcs7.ContentInfo;
import com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifier;
import com.pribenix.pkcs.pkcs7.DigestInfo;
import com.pribenix.pkcs.pkcs7.EncryptedContentInfo;
import com.pribenix.pkcs.pkcs7.EncryptedData;
import com.pribenix.pkcs.pkcs7.IgnorableAttributes;
import com.pribenix.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.pribenix.pkcs.pkcs8.EncryptionAlgorithmIdentifier;
import com.pribenix.pkcs.pkcs8.PrivateKeyInfo;
import com.pribenix.pkix.pkix1explicit.Attribute;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.X509Name;
import com.pribenix.security.RandomManager;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class PKCS12 contains a type to hold PKCS #12 data.
 */

public class PKCS12
{
  private PFX                             pfx;
  private Certificate                     certs[];
  private PrivateKeyInfo                  keyInfo;
  private PKCS12EncryptedPrivateKeyInfo   eKeyInfo      = null;
  private PKCS12EncryptedContentInfo      eCertInfo     = null;
  private IgnorableAttributes             keyAttrs      = null;
  private IgnorableAttributes             certAttrs[]   = null;

  // Default number of iterations
  private static final int                ITERATION_COUNT       = 1024;
  /**
   * Block size passed to the PKCS12 generator.
   */
  private static final int                RANDOM_BLOCK_SIZE     = 64;
  private static final String             DEFAULT_DIGEST_ALGORITHM   = "SHA1";

  private static final AsnObjectId              CT_DATA               = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier ("ContentInfos", "Data");
  private static final AsnObjectId              CT_ENC_DATA           = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier ("ContentInfos", "EncryptedData");
  private static HashMap  keySizes = null;
  static
  {
      keySizes = new HashMap();
      // Default key sizes in bits, looked up by the normalised upper-case name; "AES" alone means
      // 256.
      keySizes.put("RC2", new Integer(128));
      keySizes.put("AES", new Integer(256));
      keySizes.put("DESEDE", new Integer(192));
      keySizes.put("AES128", new Integer(128));
      keySizes.put("AES192", new Integer(192));
      keySizes.put("AES256", new Integer(256));
  }



  /**
   * Return the Attributes of the Safe Bag which holds the Private Key
   */

  private IgnorableAttributes getAttributes (String digestAlgorithm,
                                             boolean withFriendlyName)
    throws NoSuchAlgorithmException
  {
    try {
      MessageDigest md = SecurityUtils.getMessageDigest (digestAlgorithm);
      AsnSetOfAny setOfAny = new AsnSetOfAny();
      // The local key ID is the digest of the encoded private key. The password-based encryptCerts
      // and mac ask for SHA1 whatever digest encrypts or MACs, so the same key always yields the
      // same ID and the key and certificate bags can be matched.
      setOfAny.setValue(0, new AsnOctetString (md.digest (getPrivateKey ().getEncoded ())));
      Attribute attribute = new Attribute();
      attribute.setValue(0, (AsnObjectId)AsnIdentifierMap.getObjectIdentifier ("Attributes", "Local Key Identifier"));
      attribute.setValue(1, setOfAny);

      IgnorableAttributes iAttribute = new IgnorableAttributes();
      iAttribute.setValue(0, attribute);

      if (withFriendlyName) {
        // Add the Friendly Name - using the DN of the certificate
        // with the private key
        if (certs != null && certs.length > 0) {
          AsnSetOfAny setFriendlyName = new AsnSetOfAny();
          setFriendlyName.setValue(0, new AsnBMPString (new X509Name(certs[0].getSubjectName()).getDisplayString()));
          Attribute attrFriendlyName = new Attribute();
          attrFriendlyName.setValue(0, (AsnObjectId)AsnIdentifierMap.getObjectIdentifier ("Attributes", "Friendly Name"));
          attrFriendlyName.setValue(1, setFriendlyName);

          iAttribute.setValue(1, attrFriendlyName);
        }

      }
      return iAttribute;
    }
    catch (NoSuchAlgorithmException ex) {
      throw ex;
    }
    catch (Throwable t) {
      StaticLog.write (PKCS12LogFacility.getFacility (), 2, t);
    }
    return null;
  }



    /**
   * Return CertBag corresponding to the element of the certificate
   * with specified index.
   */

  private CertBag getCertBag (int i)
    throws IOException
  {
    CertBag iCertBag = new CertBag();
    iCertBag.setValue(0, new AsnObjectId("1.2.840.113549.1.9.22.1"));
    iCertBag.setValue(1, new AsnOctetString (certs[i].encode (2)));
    return iCertBag;
  }

  /**
   * Return one SafeBag corresponding to the element of the certificate
   * with specified index
   */

  private SafeBag getSafeCertBag (IgnorableAttributes keyAttr, int i)
    throws IOException
  {
    CertBag iCertBag = getCertBag (i);

    SafeBag iSafeBag = new SafeBag();
    // Identifies as a certificate safe
    iSafeBag.setValue(0, new AsnObjectId("1.2.840.113549.1.12.10.1.3"));
    // The Bag itself
    iSafeBag.setValue(1, iCertBag);
    // Only the certificate at index 0 is taken as the one matching the private key and shares its
    // attributes.
    if (i == 0) {
      // If this certificate is associated with the private key
      // then copy the IgnorableAttributes that were used for
      // the key.
      iSafeBag.setValue(2, keyAttr);
    }

    return iSafeBag;
  }



  /**
   * Return one SafeBag for the Key
   */

  private SafeBag getKeyBag (IgnorableAttributes iAttribute)
    throws IOException
  {
    SafeBag iSafeBag = new SafeBag();
    if (eKeyInfo != null) {
      iSafeBag.setValue(0, new AsnObjectId("1.2.840.113549.1.12.10.1.2"));
      iSafeBag.setValue(1, eKeyInfo);
    }
    else {
        iSafeBag.setValue(0, new AsnObjectId("1.2.840.113549.1.12.10.1.1"));
        iSafeBag.setValue(1, keyInfo);
    }
    // Attributes
    iSafeBag.setValue(2, iAttribute);
    return iSafeBag;
  }

  private void decode ()
    throws IOException
  {
    // Index 1 of the PFX is the authSafe ContentInfo; only the Data type is accepted at the outer
    // level, and anything else throws.
    ContentInfo ci = (ContentInfo)pfx.getValue(1);
    if (ci.getValue(0).equals (CT_DATA)) {
      AuthenticatedSafes as = new AuthenticatedSafes ();
      as.decode (((AsnOctetString)ci.getValue(1)).getValue(), 1);
      for (int i = 0; i < as.size (); i++) {
        ci = (ContentInfo)as.getValue (i);
        // Inner Data holds plain bags; EncryptedData holds encrypted certificates kept for
        // decryptCerts. Other content types are skipped silently.
        if (ci.getValue(0).equals (CT_DATA))
          decodeData (((AsnOctetString)ci.getValue(1)).getValue());
        else if (ci.getValue (0).equals (CT_ENC_DATA))
          decodeEncData ((EncryptedData)ci.getValue(1));
      }
    }
    else
      throw new IOException (PKCS12LogFacility.getString ("PKCS12_ContentInfoMissing"));
  }

  private void decodeData (byte pfxData[])
    throws IOException
  {
    SafeContents sc = new SafeContents ();
    sc.decode (pfxData, 1);
    // Each Data safe resets keyAttrs, while certs and certAttrs keep accumulating in step.
    keyAttrs = null;
    if (certAttrs == null)
      certAttrs = new IgnorableAttributes[0];
    for (int i = 0, certNumber = -1; i < sc.size (); i++) {
      SafeBag sb = (SafeBag)sc.getValue (i);
      if (((AsnObjectId)sb.getValue (0)).equals (new AsnObjectId ("1.2.840.113549.1.12.10.1.2"))) {
        eKeyInfo = new PKCS12EncryptedPrivateKeyInfo ((EncryptedPrivateKeyInfo)sb.getValue (1));
        keyAttrs = (IgnorableAttributes)sb.getValue (2);
      }
      else if (((AsnObjectId)sb.getValue (0)).equals (new AsnObjectId ("1.2.840.113549.1.12.10.1.1"))) {
        keyInfo = (PrivateKeyInfo)sb.getValue (1);
        keyAttrs = (IgnorableAttributes)sb.getValue (2);
      }
      else if (((AsnObjectId)sb.getValue (0)).equals (new AsnObjectId ("1.2.840.113549.1.12.10.1.3"))) {
        CertBag cb = (CertBag)sb.getValue (1);
        Certificate c = new Certificate ();
        c.decode (((AsnOctetString)cb.getValue (1)).getValue(), 1);
        // certs must already be non-null; the PFX constructor sets it to an empty array before
        // decode runs.
        certs = (Certificate[])ArrayUtils.expand (certs, certs.length + 1);
        certs[certs.length - 1] = c;
        certAttrs = (IgnorableAttributes[])ArrayUtils.expand (certAttrs, certAttrs.length + 1);
        if (sb.getValue (2) != null) {
            certAttrs[certAttrs.length - 1] = (IgnorableAttributes)sb.getValue (2);
        }
      }
      else
        throw new IOException (PKCS12LogFacility.getString ("PKCS12_UnsupportedBagType"));
    }

  }


  private void decodeEncData (EncryptedData encryptedData)
  {
    try {
      eCertInfo = new PKCS12EncryptedContentInfo (
        (EncryptedContentInfo)encryptedData.getValue (1));
    }
    catch (ArrayIndexOutOfBoundsException aioobe) {
      // The encrypted certificates cannot be decoded
      eCertInfo = null;
    }
  }


  /**
   * Return the set of Attributes associated with the key.  If the returned value is null
   * then there are no attributes associated with the Key.
   */

  public IgnorableAttributes getKeyAttributes ()
  {
    return keyAttrs;
  }


  /**
   * Return the set of Attributes associated with the certificate specified by the
   * certificate index
   */

  public IgnorableAttributes getCertificateAttributes (int certIndex)
  {
    // certAttrs runs parallel to certs and holds null for a certificate without attributes; it
    // throws on an index out of range.
    return certAttrs[certIndex];
  }



  /**
   * Create a PKCS #12 object for a particular certificate and
   * private key.  This certificate should be signed (at least for
   * later MACing.)
   *
   * @param certificate the certificate as an X.509 object
   * @param privateKey the private key object
   * @exception AsnException if there is an error with the DER format
   */

  public PKCS12 (Certificate certificate, PrivateKey privateKey)
    throws AsnException
  {
    this (new Certificate[]{certificate}, privateKey);
  }

  /**
   * Create a PKCS #12 object for a chain of certificates and
   * private key.  These certificates should be signed (at least for
   * later MACing.)
   *
   * @param certificates the certificates as an X.509 object that form the chain
   * @param privateKey the private key object
   * @exception AsnException if there is an error with the DER format
   */
  public PKCS12 (Certificate certificates[], PrivateKey privateKey)
    throws AsnException
  {
    this.certs = certificates;
    keyInfo = new PrivateKeyInfo ();
    // The private key must provide an encoding that PrivateKeyInfo can decode, normally PKCS#8.
    keyInfo.decode (privateKey.getEncoded (), 1);

  }


  /**
   * Return a new PKCS#12 object for a PFX data structure
   *
   * @param pfx the PKCS#12 data structure
   * @exception IOException if there was an error with the PFX
   */
  public PKCS12 (PFX pfx)
    throws IOException
  {
    this.pfx = pfx;
    certs = new Certificate[0];
    decode ();
  }

  /**
   * @return the private key value
   */
  public PrivateKey getPrivateKey ()
  {
    try {
      return keyInfo.getKey ();
    }
    catch (Exception e) {
      StaticLog.write (PKCS12LogFacility.getFacility (), 2, e);
      // Failures here are turned into an Error, not a checked exception, so callers cannot recover
      // by catching IOException.
      throw new Error (e.toString ());
    }
  }

  /**
   * @return the number of certificates
   */
  public int getCountCertificates ()
  {
    return certs.length;
  }

  /**
   * @param index identifies the certificate to be returned
   * @return the certificate in the specified (by index) position
   */
  public Certificate getCertificate (int index)
  {
    return certs[index];
  }

  /**
   * @return the certificate chain
   */
  public Certificate[] getCertificates ()
  {
    // Only the array is cloned; the Certificate objects are shared with this instance.
    return (Certificate []) certs.clone ();
  }

  private static final String getAlgID (String pbeType, String cipher)
  {
    StringBuffer sb = new StringBuffer ();
    sb.append ("PBE/")
      .append (pbeType)
      .append ("/")
      .append (cipher);
    return sb.toString ();
  }


  /**
   * Encrypt the key information required to get the private key.
   * This method only needs the requested cipher and password of the
   * user.  Default values will be used for other parameters.
   *
   * @param cipherAlgorithm specifies the algorithm used to encrypt the key
   * @param password used to generate the key for the encryption cipher
   * @exception IOException if there was an error in the encryption process
   */

  public void encryptKey (String cipherAlgorithm, char[] password, int keySize)
    throws IOException
  {
      encryptKey(cipherAlgorithm, password, keySize, null, ITERATION_COUNT);
  }

  /**
   * Encrypt the key information required to get the private key.
   * This method only needs the requested cipher and password of the
   * user.  Default values will be used for other parameters.
   *
   * @param cipherAlgorithm specifies the algorithm used to encrypt the key
   * @param password used to generate the key for the encryption cipher
   * @exception IOException if there was an error in the encryption process
   */
  public void encryptKey(String cipherAlgorithm, char[] password)
    throws IOException
  {
    encryptKey(cipherAlgorithm, password, findKeySize(cipherAlgorithm), null, ITERATION_COUNT);
  }



  /**
   * Encrypt the key information required to get the private key.
   * This method needs the requested cipher and password of the
   * user.
   *
   * @param cipherAlgorithm specifies the algorithm used to encrypt the key
   *                        (any DES variant is translated to DESEDE)
   * @param password used to generate the key for the encryption cipher
   * @param digestAlgorithm is the name of the digest algorithm for the key digest
   *                        generated from the user specified password
   * @exception IOException if there was an error in the encryption process
   */

    public void encryptKey(String cipherAlgorithm, char[] password, String digestAlgorithm, int iterationCount)
    throws IOException
      {

          encryptKey(cipherAlgorithm, password, findKeySize(cipherAlgorithm), digestAlgorithm, iterationCount);
      }

  // KeySize lookup
  private int findKeySize(String algName)
  {
      if (algName == null)
          throw new IllegalArgumentException("algName==null");

      algName = algName.toUpperCase();


      // Order matters: the "-" and DES rewrite runs before "/CBC" is cut, so "AES-128/CBC" ends as
      // "AES128" and is found in keySizes; an unknown name ends in IllegalArgumentException.
      algName = stripCBC(stripMinusReplaceDESwithDESEDE(algName));

      Integer ksize = (Integer)(keySizes.get(algName));
      if (ksize == null)
          throw new IllegalArgumentException("Unsupported algorithm " + algName);
      return ksize.intValue();
  }

  // Encrypts the key; AES and SHA-2 digests go through PBES2
  public void encryptKey (String cipherAlgorithm, char[] password, int keySize, String digestAlgorithm, int iterationCount)
    throws IOException
  {
    try {

      /*
       * Generate the salt for the cipher
       */
      byte[]        salt  = new byte[8];
      SecureRandom  rand  = RandomManager.getInstance().getRandomInstance();
      rand.nextBytes (salt);

      if (digestAlgorithm == null) {
          digestAlgorithm = DEFAULT_DIGEST_ALGORITHM;
      }

      // This is in the case that the algorithm is AES-128, AES-192, AES-256
      digestAlgorithm = stripMinusReplaceDESwithDESEDE(digestAlgorithm);
      cipherAlgorithm = stripMinusReplaceDESwithDESEDE(cipherAlgorithm.toUpperCase());
      cipherAlgorithm = stripCBC(cipherAlgorithm);


      // AES and SHA-2 digests are handled with PBES2
      if (cipherAlgorithm.indexOf("AES") > -1 || digestAlgorithm.indexOf("SHA224") != -1 || digestAlgorithm.indexOf("SHA256") > -1
              || digestAlgorithm.indexOf("SHA384") > -1 || digestAlgorithm.indexOf("SHA512") > -1)
      {

          byte[] IV = null;
          if (cipherAlgorithm.indexOf("AES") > -1)
          {
              cipherAlgorithm = "AES";
              IV = new byte[16];
          }
          else
          {
            IV = new byte[8];
          }
          rand.nextBytes(IV);

          // digestAlgorithm was already defaulted before this branch, so this test does not fire
          // on the paths shown.
          if (digestAlgorithm == null) {
              digestAlgorithm = "SHA1";
          }

          PBES2Parameter params;
          if (cipherAlgorithm.indexOf("AES") > -1)
          {
              // With AES the PBES2 name carries the key size, e.g. digest "SHA256", key size 256
              // gives "PBEWithHmacSHA256AndAES-256"; the cipher was reduced to "AES" above so the
              // size is not repeated.
              params = new PBES2Parameter("PBEWithHmac"+digestAlgorithm+"And"+cipherAlgorithm+"-"+keySize,salt, iterationCount, IV);
          }
          else
          {
              params = new PBES2Parameter("PBEWithHmac"+digestAlgorithm+"And"+cipherAlgorithm, salt, iterationCount, IV);
          }

          PKCS12PasswordKey passwordKey = new PKCS12PasswordKey (password);

          // The raw encoded password is wrapped as a "PBES2" key; the key derivation itself uses
          // the salt and iteration count carried in params.
          SecretKeySpec derivedkey = new SecretKeySpec(passwordKey.getEncoded(), "PBES2");


          EncryptionAlgorithmIdentifier eai = new EncryptionAlgorithmIdentifier ((AsnObjectId)AsnIdentifierMap.getObjectIdentifier ("EncryptionAlgorithms", "PBES2"), params);


          encryptKey(eai, derivedkey);



      }
      else {

          // Keeps only the part before a "/" so that the mode and padding are appended exactly
          // once below.
          int idx = cipherAlgorithm.indexOf('/');
          if (idx > 0) {
              cipherAlgorithm = cipherAlgorithm.substring(0,idx);
          }

          Cipher            cipher   = SecurityUtils.getCipher (cipherAlgorithm + "/CBC/PKCS5Padding");
          PKCS12RandomNumberGenerator  pkcs12R  = new PKCS12RandomNumberGenerator (digestAlgorithm, RANDOM_BLOCK_SIZE);


          byte                           derivedKey[], initializationVector[];
          PKCS12PasswordKey              passwordKey = new PKCS12PasswordKey (password);
          AlgorithmParameterSpec         params;

          // (1) is key, (2) is IV
          try {
              pkcs12R.setParameters (passwordKey.getEncoded (), salt, iterationCount);
              // The PKCS12 generator uses ID 1 for key bytes and ID 2 for IV bytes. keySize is in
              // bits, e.g. 192 for DESEDE gives 24 key bytes, and the IV length equals the cipher
              // block size.
              derivedKey = pkcs12R.random (1, keySize/8);
              initializationVector = pkcs12R.random (2, cipher.getBlockSize ());
          }
          finally {
              // The password key is scrubbed even when derivation throws, so it does not outlive
              // this block.
              passwordKey.scrub ();
          }
          // DES variants take a plain IV, and anything else here is treated as RC2, which also
          // needs the effective key size in bits.
          if (cipherAlgorithm.indexOf("DES") > -1) {
              params = new IvParameterSpec (initializationVector);
          }
          else {
              params = new RC2ParameterSpec (keySize, initializationVector);
          }
          // SecretKeySpec needs the JCE spelling "DESede", which safeAlgName supplies for
          // "DESEDE".
          cipher.init (Cipher.ENCRYPT_MODE, new SecretKeySpec(derivedKey, safeAlgName(cipherAlgorithm)), params);
          // Records key size, "PBE/<digest>/<cipher>/CBC", salt and iteration count with the
          // ciphertext, so decryptKey can later derive the same key and IV.
          eKeyInfo = new PKCS12EncryptedPrivateKeyInfo (keySize, getAlgID (digestAlgorithm, cipherAlgorithm + "/CBC"), salt, iterationCount, cipher.doFinal (getPrivateKey ().getEncoded ()));
      }

    }
    catch (Exception e) {
      // IOExceptions pass through unchanged; any other failure is logged and rethrown as
      // IOException so callers handle a single type.
      if (e instanceof IOException)
        throw (IOException)e;
      StaticLog.write (PKCS12LogFacility.getFacility (), 2, e);
      throw new IOException (e.toString ());
    }
  }

  /**
   * Encrypt the set of certificates associated with this object.
   * This method sets all of the parameters to be default values
   * excluding the user specified algorithm and password.
   *
   * @param cipherAlgorithm specifies the algorithm for the encryption cipher
   * @param password user's password for the encryption cipher
   * @exception IOException if an exception occurred
   */

  public void encryptCerts (String cipherAlgorithm, char[] password, int keySize)
    throws IOException
  {
    encryptCerts(cipherAlgorithm, password, keySize, null, ITERATION_COUNT);
  }


  public void encryptCerts (String cipherAlgorithm, char[] password)
    throws IOException
  {
    encryptCerts(cipherAlgorithm, password, findKeySize(cipherAlgorithm), null, ITERATION_COUNT);
  }


  /**
   * Encrypt the set of certificates associated with this object.
   * The key is passed in but no further parameters.
   *
   */

  public void encryptCerts (ContentEncryptionAlgorithmIdentifier alg, SecretKey key, String digestAlgorithm)
    throws
    NoSuchAlgorithmException,
    IOException,
    InvalidKeyException,
    InvalidAlgorithmParameterException,
    IllegalBlockSizeException,
    BadPaddingException
  {
    // getAttributes digests the private key, so a private key must be present even when only
    // certificates are encrypted.
    SafeContents sc = new SafeContents ();
    for (int i = 0; i < certs.length; i++)
      sc.addValue (getSafeCertBag (getAttributes (digestAlgorithm, false), i));

    byte ciphertext[] = sc.encode (2);

    Cipher cipher = SecurityUtils.getCipher (alg.getAlgorithm ());
    // The parameters from the identifier are passed to init as they stand and must match what
    // decryptCerts(SecretKey) will read back.
    cipher.init (Cipher.ENCRYPT_MODE, key, alg.getParameters ());
    ciphertext = cipher.doFinal (ciphertext);
    eCertInfo = new PKCS12EncryptedContentInfo (alg, ciphertext);
    return;
  }


  /**
   * Decrypt the set of certificates associated with this object.
   * This is done prior to getting the certificate list and getting
   * private key from this PKCS#12 object.
   *
   * @param key the key for the encryption cipher
   */

  public void decryptCerts (SecretKey key)
    throws
    NoSuchAlgorithmException,
    IOException,
    InvalidKeyException,
    InvalidAlgorithmParameterException,
    IllegalBlockSizeException,
    BadPaddingException
  {
    if (eCertInfo == null)
      return;

    ContentEncryptionAlgorithmIdentifier alg = eCertInfo.getContentEncryptionAlgorithmIdentifier ();
    Cipher cipher = SecurityUtils.getCipher (alg.getAlgorithm ());
    cipher.init (Cipher.DECRYPT_MODE, key, alg.getParameters ());

    // The certificate and attribute lists are reset before decoding, so decrypted contents replace
    // any plain-text certificates read earlier.
    certs = new Certificate[0];
    certAttrs = new IgnorableAttributes[0];
    SafeContents sc = new SafeContents ();
    // doFinal throws BadPaddingException on a wrong key in most cases; nothing is checked before
    // the ASN.1 decode.
    sc.decode (cipher.doFinal (((AsnOctetString)eCertInfo.getValue (2)).getValue ()), 1);
    for (int i = 0; i < sc.size (); i++) {
      SafeBag sb = (SafeBag)sc.getValue (i);
      // Only certificate bags are kept from the decrypted contents; other bag types are skipped
      // silently here, whereas decodeData rejects them.
      if (((AsnObjectId)sb.getValue (0)).equals (new AsnObjectId ("1.2.840.113549.1.12.10.1.3"))) {
        CertBag cb = (CertBag)sb.getValue (1);
        Certificate c = new Certificate ();
        c.decode (((AsnOctetString)cb.getValue (1)).getValue (), 1);
        certs = (Certificate[])ArrayUtils.expand (certs, certs.length + 1);
        certs[certs.length - 1] = c;
        // certAttrs grows with certs and keeps null for bags that carry no attributes.
        certAttrs = (IgnorableAttributes[])ArrayUtils.expand (certAttrs, certAttrs.length + 1);
        if (sb.getValue (2) != null) {
            certAttrs[certAttrs.length - 1] = (IgnorableAttributes)sb.getValue (2);
        }
      }
    }
  }

  /**
   * Encrypt the key.
   * The key is passed in but no further parameters.
   *
   */


  public void encryptKey (EncryptionAlgorithmIdentifier alg, SecretKey key)
    throws
    NoSuchAlgorithmException,
    InvalidKeyException,
    InvalidAlgorithmParameterException,
    IllegalBlockSizeException,
    BadPaddingException
  {
    Cipher cipher = SecurityUtils.getCipher (alg.getAlgorithm ());

    AlgorithmParameters algParams = alg.getParameters ();
    AlgorithmParameterSpec params = null;
    try {
       // Passing null as the spec class relies on the AlgorithmParameters implementation accepting
       // it, and otherwise fails with InvalidParameterSpecException, which is turned into
       // InvalidAlgorithmParameterException.
       params = algParams.getParameterSpec (null);
    } catch (InvalidParameterSpecException e) {
      throw new InvalidAlgorithmParameterException (
        "Unable to get parameters spec: " + e.getMessage ());
    }

    cipher.init (Cipher.ENCRYPT_MODE, key, params);
    // The stored ciphertext is the encoding of the private key taken from keyInfo, so keyInfo must
    // already be set.
    byte ciphertext[] = cipher.doFinal (getPrivateKey ().getEncoded ());
    eKeyInfo = new PKCS12EncryptedPrivateKeyInfo (alg, ciphertext);
    return;
  }


  /**
   * Decrypt the key associated with the Key Bag structure.
   * This is done prior to getting private key from this
   * PKCS#12 object.
   *
   * @param key the key for the encryption cipher
   */
  public void decryptKey (SecretKey key)
    throws
    NoSuchAlgorithmException,
    InvalidKeyException,
    InvalidAlgorithmParameterException,
    IllegalBlockSizeException,
    BadPaddingException,
    AsnException
  {
    if (eKeyInfo == null)
      return;

    EncryptionAlgorithmIdentifier alg = eKeyInfo.getAlgorithmId ();
    Cipher cipher = SecurityUtils.getCipher (alg.getAlgorithm ());

    AlgorithmParameters algParams = alg.getParameters ();
    AlgorithmParameterSpec params = null;
    try {
       params = algParams.getParameterSpec (null);
    } catch (InvalidParameterSpecException e) {
      throw new InvalidAlgorithmParameterException (
        "Cannot convert alg params: " + e.getMessage ());
    }

    cipher.init (Cipher.DECRYPT_MODE, key, params);

    keyInfo = new PrivateKeyInfo ();
    byte[] code = eKeyInfo.getData ();
    // This decodes with mode 2 while decryptKey(char[]) decodes with mode 1.
    keyInfo.decode (cipher.doFinal (code), 2);
  }


  /**
   * Encrypt the set of certificates associated with this object.
   * This method sets all of the parameters to be default values
   * excluding the user specified algorithm, password and digestAlgorithm
   *
   *
   */

  public void encryptCerts (String cipherAlgorithm, char[] password, String digestAlgorithm,
           int iterationCount)
    throws IOException
  {
      encryptCerts(cipherAlgorithm, password, findKeySize(cipherAlgorithm), digestAlgorithm, iterationCount);
  }


  /**
   * Encrypt the set of certificates associated with this object.
   * This method sets all of the parameters to be default values
   * excluding the user specified algorithm, password and digestAlgorithm
   *
   *
   */

  public void encryptCerts (String cipherAlgorithm, char[] password, int keySize, String digestAlgorithm,
           int iterationCount)
    throws IOException
  {
    try {
      /*
       * Generate the salt for the cipher
       */
      byte[]        salt  = new byte[8];
      SecureRandom rand     = RandomManager.getInstance().getRandomInstance();
      rand.nextBytes (salt);

      // The order here is the reverse of encryptKey: "/CBC" is cut first, then "-" is removed and
      // DES is rewritten.
      cipherAlgorithm = stripMinusReplaceDESwithDESEDE(stripCBC(cipherAlgorithm.toUpperCase()));

      if (digestAlgorithm == null) {
        digestAlgorithm = DEFAULT_DIGEST_ALGORITHM;
      }
      // Upper-casing comes before the "-" removal, so "sha-256" becomes "SHA256" and takes the
      // PBES2 branch.
      digestAlgorithm = stripMinusReplaceDESwithDESEDE(digestAlgorithm.toUpperCase());

      // AES and SHA-2 digests are handled with PBES2
      if (cipherAlgorithm.indexOf("AES") > -1 || digestAlgorithm.indexOf("SHA256") > -1
              || digestAlgorithm.indexOf("SHA384") > -1 || digestAlgorithm.indexOf("SHA512") > -1)
      {
          byte[] IV = null;
          if (cipherAlgorithm.indexOf("AES") > -1)
          {
              cipherAlgorithm = "AES";
              IV = new byte[16];
          }
          else
          {
            IV = new byte[8];
          }
          rand.nextBytes(IV);

          if (digestAlgorithm == null) {
              digestAlgorithm = "SHA1";
          }

          PBES2Parameter params;
          if (cipherAlgorithm.indexOf("AES") > -1)
          {
              // No-op after the cipher was set to "AES" above; the size is appended from keySize.
              int idx = cipherAlgorithm.indexOf("-");
              if (idx != -1)
                  cipherAlgorithm = cipherAlgorithm.substring(0, idx);
              params = new PBES2Parameter("PBEWithHmac"+digestAlgorithm+"And"+cipherAlgorithm+"-"+keySize,salt, iterationCount, IV);
          }
          else
              params = new PBES2Parameter("PBEWithHmac"+digestAlgorithm+"And"+cipherAlgorithm, salt, iterationCount, IV);

         PKCS12PasswordKey passwordKey = new PKCS12PasswordKey (password);

          SecretKeySpec derivedkey = new SecretKeySpec(passwordKey.getEncoded(), "PBES2");
          ContentEncryptionAlgorithmIdentifier cai = new ContentEncryptionAlgorithmIdentifier ((AsnObjectId)AsnIdentifierMap.getObjectIdentifier ("ContentEncryptionAlgorithms", "PBES2"), params);
          encryptCerts(cai, derivedkey, DEFAULT_DIGEST_ALGORITHM);

      }
      else {
          int idx = cipherAlgorithm.indexOf('/');
          if (idx > 0) {
              cipherAlgorithm = cipherAlgorithm.substring(0,idx);
          }

          Cipher           cipher   = SecurityUtils.getCipher (cipherAlgorithm + "/CBC/PKCS5Padding");
          PKCS12RandomNumberGenerator   pkcs12R = new PKCS12RandomNumberGenerator (digestAlgorithm, RANDOM_BLOCK_SIZE);

          byte                           derivedKey[], initializationVector[];
          PKCS12PasswordKey              passwordKey = new PKCS12PasswordKey (password);

          AlgorithmParameterSpec         params;
          // (1) is key, (2) is IV
          try {
            pkcs12R.setParameters (passwordKey.getEncoded (), salt, iterationCount);
            derivedKey = pkcs12R.random (1, keySize/8);
            initializationVector = pkcs12R.random (2, cipher.getBlockSize ());
          }
          finally {
            passwordKey.scrub ();
          }
          if (cipherAlgorithm.indexOf("DES") > -1) {
              params = new IvParameterSpec (initializationVector);
          }
          else {
              params = new RC2ParameterSpec (keySize, initializationVector);
          }

          cipher.init (Cipher.ENCRYPT_MODE, new SecretKeySpec(derivedKey, safeAlgName(cipherAlgorithm)), params);

          SafeContents sc = new SafeContents ();

          // Each certificate bag gets local-key-id attributes, but getSafeCertBag attaches them
          // only to index 0, the certificate paired with the private key.
          for (int i = 0; i < certs.length; i++)
            sc.addValue (getSafeCertBag (getAttributes (DEFAULT_DIGEST_ALGORITHM, false), i));

          byte ciphertext[] = sc.encode (2);

          // The cipher was initialised before the SafeContents was built, which only works because
          // nothing between them uses it.
          eCertInfo = new PKCS12EncryptedContentInfo (keySize, getAlgID (digestAlgorithm, cipherAlgorithm + "/CBC"), salt, iterationCount, cipher.doFinal (ciphertext));
      }
    }
    catch (Exception e) {
      if (e instanceof IOException)
        throw (IOException)e;
      StaticLog.write (PKCS12LogFacility.getFacility (), 2, e);
      throw new IOException (e.toString ());
    }
  }

  // for SecretKeySpec
  private String safeAlgName(String sin)
  {
      String sout = sin;
      if (sin.equals("DESEDE"))
          sout = "DESede";
      return sout;
  }


  /**
   * Is this PKCS#12 object encrypted?
   *
   * @return true iff the Private Key is an encrypted object.
   */

  public boolean isEncrypted ()
  {
    // Reflects only the key; encrypted certificates alone do not make this true.
    return (eKeyInfo != null);
  }



  /**
   * Decrypt the key associated with the Key Bag structure.
   * This is done prior to getting private key from this
   * PKCS#12 object.
   *
   * @param password for the encryption cipher
   */
  public void decryptKey (char[] password)
    throws IOException
  {
    try {
      if (eKeyInfo == null)
        return;

      // PBES2 entries defer to the key-based decrypt with the raw password wrapped as "PBES2"; the
      // salt, IV and iteration count come from the stored parameters.
      if (eKeyInfo.getAlgorithmId().getAlgorithm().equals("PBES2")) {

          PKCS12PasswordKey passwordKey = new PKCS12PasswordKey (password);
          decryptKey(new javax.crypto.spec.SecretKeySpec(passwordKey.getEncoded(), "PBES2"));
      }
      else {
          String cipherAlgorithm = eKeyInfo.getCipherAlgorithm();

          Cipher                         cipher;
          cipher = SecurityUtils.getCipher (cipherAlgorithm);
          PKCS12RandomNumberGenerator  pkcs12Random = new PKCS12RandomNumberGenerator (eKeyInfo.getDigestAlgorithm (), RANDOM_BLOCK_SIZE);

          byte                           derivedKey[], initializationVector[];
          PKCS12PasswordKey              passwordKey = new PKCS12PasswordKey (password);
          // (1) is key, (2) is IV
          try {
              pkcs12Random.setParameters (passwordKey.getEncoded (), eKeyInfo.getSalt (), eKeyInfo.getIterationCount ());
              // The stored key length is in bits, and the same key and IV IDs as in encryption
              // must be used or the decryption fails.
              derivedKey = pkcs12Random.random (1, eKeyInfo.getKeyLength ()/8);
              initializationVector = pkcs12Random.random (2, cipher.getBlockSize ());
          }
          finally {
              passwordKey.scrub ();
          }
          AlgorithmParameterSpec params;
          // The stored cipher name carries "/CBC/..." for getCipher, but the SecretKeySpec and the
          // DES check need the bare name.
          int idx = cipherAlgorithm.indexOf('/');
          if (idx > 0)
              cipherAlgorithm = cipherAlgorithm.substring(0,idx);


          if (cipherAlgorithm.indexOf("DES") > -1) {
              params = new IvParameterSpec(initializationVector);
          }
          else {
              params = new RC2ParameterSpec (eKeyInfo.getKeyLength (), initializationVector);
          }
          // Unlike encryption there is no safeAlgName mapping here, so the key is built with
          // whatever spelling the stored name uses.
          cipher.init (Cipher.DECRYPT_MODE, new SecretKeySpec(derivedKey, cipherAlgorithm), params);

          keyInfo = new PrivateKeyInfo ();
          keyInfo.decode (cipher.doFinal (((AsnOctetString)eKeyInfo.getValue (1)).getValue ()), 1);
      }
    }
    catch (Exception e) {
      if (e instanceof IOException)
        throw (IOException)e;
      StaticLog.write (PKCS12LogFacility.getFacility (), 2, e);
      throw new IOException (e.toString ());
    }
  }



  /**
   * Decrypt the set of certificates associated with this object.
   * This is done prior to getting the certificate list and getting
   * private key from this PKCS#12 object.
   *
   * @param password for the encryption cipher
   */

  public void decryptCerts (char[] password)
    throws IOException
  {
    try {

      if (eCertInfo == null)
        return;

      if (eCertInfo.getContentEncryptionAlgorithmIdentifier().getAlgorithm().equals("PBES2")) {
          PKCS12PasswordKey passwordKey = new PKCS12PasswordKey (password);

          decryptCerts(new javax.crypto.spec.SecretKeySpec(passwordKey.getEncoded(), "PBES2"));
      }
      else {
          String cipherAlgorithm = eCertInfo.getCipherAlgorithm();

          Cipher                         cipher;
          cipher = SecurityUtils.getCipher (cipherAlgorithm);
          PKCS12RandomNumberGenerator  pkcs12Random = new PKCS12RandomNumberGenerator (eCertInfo.getDigestAlgorithm (), RANDOM_BLOCK_SIZE);

          byte                           derivedKey[], initializationVector[];
          PKCS12PasswordKey              passwordKey = new PKCS12PasswordKey (password);
          // (1) is key, (2) is IV
          try {
            pkcs12Random.setParameters (passwordKey.getEncoded (), eCertInfo.getSalt (), eCertInfo.getIterationCount ());
            derivedKey = pkcs12Random.random (1, eCertInfo.getKeyLength ()/8);
            initializationVector = pkcs12Random.random (2, cipher.getBlockSize ());
          }
          finally {
            passwordKey.scrub ();
          }

          AlgorithmParameterSpec params;
          int idx = cipherAlgorithm.indexOf('/');
          if (idx > 0)
             cipherAlgorithm = cipherAlgorithm.substring(0,idx);


          if (cipherAlgorithm.indexOf("DES") > -1) {
            params = new IvParameterSpec (initializationVector);
          }
          else {
            params = new RC2ParameterSpec (eCertInfo.getKeyLength (), initializationVector);
          }
          cipher.init (Cipher.DECRYPT_MODE, new SecretKeySpec(derivedKey, cipherAlgorithm), params);

          certs = new Certificate[0];
          certAttrs = new IgnorableAttributes[0];
          SafeContents sc = new SafeContents ();
          // A wrong password usually shows up here as a padding failure, wrapped as an IOException
          // by the catch below.
          sc.decode (cipher.doFinal (((AsnOctetString)eCertInfo.getValue (2)).getValue ()), 1);
          for (int i = 0; i < sc.size (); i++) {
            SafeBag sb = (SafeBag)sc.getValue (i);
            if (((AsnObjectId)sb.getValue (0)).equals (new AsnObjectId ("1.2.840.113549.1.12.10.1.3"))) {
              CertBag cb = (CertBag)sb.getValue (1);
              Certificate c = new Certificate ();
              c.decode (((AsnOctetString)cb.getValue (1)).getValue (), 1);
              certs = (Certificate[])ArrayUtils.expand (certs, certs.length + 1);
              certs[certs.length - 1] = c;
              certAttrs = (IgnorableAttributes[])ArrayUtils.expand (certAttrs, certAttrs.length + 1);
              if (sb.getValue (2) != null) {
                certAttrs[certAttrs.length - 1] = (IgnorableAttributes)sb.getValue (2);
              }
            }
          }
      }
    }
    catch (Exception e) {
      if (e instanceof IOException)
        throw (IOException)e;
      StaticLog.write (PKCS12LogFacility.getFacility (), 2, e);
      throw new IOException (e.toString ());
    }
  }

  /**
   * Authenticate (MAC) the PFX object (using the password provided.)
   *
   * @param password the password used to generate the MAC
   * @return the MAC parameters and encoding for the PKCS#12 object
   * @exception IOException if there was an error processing the password data
   */
  public PFX mac (char[] password)
    throws IOException
  {
    PKCS12PasswordKey passwordKey = null;
    // A null password gives a null key, and mac(Key, ...) then emits a PFX with no MacData.
    if (password != null)
      passwordKey = new PKCS12PasswordKey (password);
    try {
      return mac (passwordKey, null, ITERATION_COUNT);
    }
    catch (InvalidKeyException e) {
      StaticLog.write (PKCS12LogFacility.getFacility (), 2, e);
      throw new Error (e.toString ());
    }
    finally {
      // The derived password material is scrubbed whether MACing succeeds or fails.
      if (passwordKey != null)
        passwordKey.scrub ();
    }
  }



  /**
   * Authenticate (MAC) the PFX object (using the Key provided.)
   *
   * @param key a SecretKey object that can be used to MAC the
   *            PKCS#12 data.  null is used to indicate that this
   *            information is not encrypted with a MAC key.
   * @return the MAC parameters and encoding for the PKCS#12 object
   * @exception IOException if there was an error processing the key data
   */
  public PFX mac (Key key)
    throws IOException, InvalidKeyException
  {
    return mac (key, null, ITERATION_COUNT);
  }



  /**
   * Verify the MAC on this PFX object using the password provided.
   *
   * @param password the password used to validate the MAC
   * @return the answer to the question: Is the MAC valid?
   * @exception IOException if there was an error processing the password data
   */
  public boolean verifyMac (char[] password)
    throws IOException
  {
    PKCS12PasswordKey passwordKey = new PKCS12PasswordKey (password);
    try {
      return verifyMac (passwordKey);
    }
    catch (InvalidKeyException e) {
      StaticLog.write (PKCS12LogFacility.getFacility (), 2, e);
      throw new Error (e.toString ());
    }
    finally {
      passwordKey.scrub ();
    }
  }


/**
   * Verify the MAC on this PFX object using the password provided.
   *
   * @param key the key used to validate the MAC
   * @return the answer to the question: Is the MAC valid?
   * @exception IOException if there was an error processing the password data
   */
  public boolean verifyMac (Key key)
    throws IOException, InvalidKeyException
  {

      try {

          // Only password keys are accepted, because the MAC key is derived from the password
          // encoding with the PKCS12 generator.
          if (!(key instanceof PKCS12PasswordKey))
              throw new InvalidKeyException (PKCS12LogFacility.getString ("PKCS12_InvalidKey"));
          MacData macData = (MacData)pfx.getValue (2);
          // A PFX without MacData reports false instead of throwing, so a missing MAC and a bad
          // MAC look the same to the caller.
          if (macData == null) {
              return false;
          }

          DigestInfo digestInfo = (DigestInfo)macData.getValue (0);
          String digestAlgorithm = digestInfo.getAlgorithm ();

          byte[] salt = ((AsnOctetString)macData.getValue (1)).getValue ();
          int iterationCount = ((AsnInteger)macData.getValue (2)).getInt ();

          PKCS12RandomNumberGenerator pkcs12R = new PKCS12RandomNumberGenerator (digestAlgorithm, RANDOM_BLOCK_SIZE);
          pkcs12R.setParameters (key.getEncoded (), salt, iterationCount);

          Mac mac = SecurityUtils.getMac (AsnAlgorithmMap.getName ("DigestAlgorithms", "MACAlgorithms",digestAlgorithm));
          // (3) is the MAC key
          mac.init (new SecretKeySpec (pkcs12R.random (3, mac.getMacLength ()), mac.getAlgorithm ()), null);

          ContentInfo ci = (ContentInfo)pfx.getValue (1);
          if (ci.getValue (0).equals (CT_DATA))
              return ArrayUtils.areEqual (digestInfo.getDigest (), mac.doFinal (((AsnOctetString)ci.getValue (1)).getValue ()));
          else
              throw new IOException (PKCS12LogFacility.getString ("PKCS12_ContentInfoMissing"));
      }
      catch (Exception e) {
          if (e instanceof IOException)
              throw (IOException)e;
          StaticLog.write (PKCS12LogFacility.getFacility (), 2, e);
          throw new IOException (e.toString ());
      }
  }

    /**
     * Authenticate (MAC) the PFX object (using the Key provided.)
     *
     * @param key a SecretKey object that can be used to MAC the
     *            PKCS#12 data.  null is used to indicate that this
     *            information is not encrypted with a MAC key.
     * @param digestAlgorithm set the digestAlgorithm used to generate the MAC
     * @param iterationCount set the iterationCount used to generate the MAC
     * @return the MAC parameters and encoding for the PKCS#12 object
     * @exception IOException if there was an error processing the key data
     */
    public PFX mac (Key key, String digestAlgorithm, int iterationCount)
        throws IOException, InvalidKeyException
    {
        if (digestAlgorithm == null) {
            digestAlgorithm = DEFAULT_DIGEST_ALGORITHM;
        }
        if (key != null && !(key instanceof PKCS12PasswordKey)) {
            throw new InvalidKeyException (PKCS12LogFacility.getString ("PKCS12_InvalidKey"));
        }
        try {
            SafeContents sc = new SafeContents ();

            // The friendly name is added only here, to the key bag and through getSafeCertBag to
            // the first plain-text certificate, using that certificate's subject DN.
            IgnorableAttributes iAttribute = getAttributes (DEFAULT_DIGEST_ALGORITHM, true);


            // The key bag comes first
            sc.addValue (getKeyBag (iAttribute));

            ContentInfo cec = null;
            // if we have enc certs then put them out
            if (eCertInfo != null) {
                EncryptedData encryptedData = new EncryptedData ();
                encryptedData.setValue (0,
                new AsnInteger (0));
                encryptedData.setValue (1, eCertInfo);
                cec = new ContentInfo (CT_ENC_DATA, encryptedData);
            }
            else {
                // Encode in Plain Text
                for (int i = 0; i < certs.length; i++)
                    sc.addValue (getSafeCertBag (iAttribute, i));
            }

            ContentInfo ci = new ContentInfo ();
            ci.setValue (0, CT_DATA);
            ci.setValue (1, new AsnOctetString (sc.encode (2)));

            // Just a Data Type
            AuthenticatedSafes authenticatedSafes = new AuthenticatedSafes ();
            authenticatedSafes.setValue (0, ci);
            if (cec != null)
                authenticatedSafes.setValue (1, cec);
            byte[] authSafeOctets = authenticatedSafes.encode (2);
            ci = new ContentInfo ();
            ci.setValue (0, CT_DATA);
            ci.setValue (1, new AsnOctetString (authSafeOctets));

            MacData macData = null;
            if (key != null) {
                // A fresh 16-byte salt on every call means each call's MAC differs, even with the
                // same password and content.
                byte[] salt = new byte[16];
                RandomManager.getInstance().getRandomInstance().nextBytes (salt);
                PKCS12RandomNumberGenerator pkcs12R = new PKCS12RandomNumberGenerator (digestAlgorithm, RANDOM_BLOCK_SIZE);
                pkcs12R.setParameters (key.getEncoded (), salt, iterationCount);
                Mac mac = SecurityUtils.getMac (AsnAlgorithmMap.getName ("DigestAlgorithms", "MACAlgorithms",digestAlgorithm));
                // (3) is the MAC key
                mac.init (new SecretKeySpec (pkcs12R.random (3, mac.getMacLength ()), mac.getAlgorithm ()), null);
                mac.update (authSafeOctets);
                DigestInfo digestInfo = new DigestInfo ();
                digestInfo.setValue (0, new DigestAlgorithmIdentifier (digestAlgorithm, null));

                digestInfo.setValue (1, new AsnOctetString (mac.doFinal ()));
                macData = new MacData ();
                macData.setValue (0, digestInfo);
                macData.setValue (1, new AsnOctetString (salt));
                macData.setValue (2, new AsnInteger (iterationCount));
            }

            // This replaces the stored pfx, so a later verifyMac checks this new encoding.
            pfx = new PFX ();
            // PFX version is 3.
            pfx.setValue (0, new AsnInteger (3));
            pfx.setValue (1, ci);
            if (macData != null) {
                pfx.setValue (2, macData);
            }
            return pfx;
        }
        catch (Exception e) {
           e.printStackTrace();
            if (e instanceof IOException)
                throw (IOException)e;
            StaticLog.write (PKCS12LogFacility.getFacility (), 2, e);
            throw new IOException (e.toString ());
        }
    }



    /**
     * Any name containing "DES" collapses to "DESEDE", so single DES is never used. Otherwise
     * every "-" is removed, e.g. "AES-256" becomes "AES256" and "SHA-256" becomes "SHA256", which
     * are the forms the keySizes table and the PBES2 checks expect.
     */
    private String stripMinusReplaceDESwithDESEDE(String alg)
    {
        // remove the "-" from alg names, for AES this matters for -128, -192, -256

        if (alg == null)
            return null;

        if (alg.indexOf("DES")!= -1) {
            return "DESEDE";
        }
        else {
            int idx=0;
            // Loops until no "-" remains, so "A-B-C" becomes "ABC"; a leading or trailing "-" is
            // simply dropped.
            while ((idx = alg.indexOf("-"))!= -1) {
            String pString = "";
            if (idx > 0)
                pString = alg.substring(0, idx);
            String pString1 = "";
            if (idx < (alg.length()-1))
                pString1 = alg.substring(idx+1);
            alg = pString+pString1;
            }
        }
        return alg;
    }

  /**
   * Cuts "/CBC" and everything after it, so "DESEDE/CBC/PKCS5PADDING" becomes "DESEDE"; a null
   * name is returned as null.
   */
  private String stripCBC(String alg)
    {
        if (alg == null)
            return alg;

        int idx = alg.indexOf("/CBC");

        if (idx != -1)
        // cut off "/CBC" and whatever follows it
            alg = alg.substring(0, idx);

        return alg;
    }

}
