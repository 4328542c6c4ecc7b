/*
 * Holds the logic that enveloped content types share. On the sending side, initCipherEncrypt
 * generates a fresh secret key and an initialized cipher, and encryptContent encrypts the bytes a
 * subclass supplies through getCipherFood. On the receiving side, the certificate-and-key
 * overloads go through the abstract getKey and getContent, passing a null provider, and getData
 * unwraps an OCTET STRING when the content type is Data. In this class, the key fields are set
 * only by initCipherEncrypt, so code that reads them depends on an earlier encryption call. Where
 * an overload passes null providers, a checked provider exception is logged and rethrown as an
 * Error.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTableRow;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.security.RandomManager;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.Creator;
import com.pribenix.utils.CreatorException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

public abstract class BaseEnvelopedData extends AsnSequence {
  
  /**
   * One generator serves key generation, cipher setup on encryption, and cipher setup on
   * decryption.
   */
  private SecureRandom rnd = null;
  /**
   * Every initCipherEncrypt call overwrites these three fields, so a second call replaces the key
   * from the first.
   */
  protected SecretKey  enc_key = null;
  protected byte[]     raw_enc_key = null;
  protected String     enc_key_alg = null;
  
  protected BaseEnvelopedData(AsnMember[] mbrs) {
    super(mbrs);
    rnd = RandomManager.getInstance().getRandomInstance();
  }
  
  /**
   * Matches the content's exact runtime class name against the rows of the family's table and
   * returns the first match's name. A subclass instance with its own class name will therefore not
   * match its parent's row. Null content or no match throws IllegalArgumentException.
   */
  protected final static String findCT(AsnObject content, String family)
    throws IllegalArgumentException {
    if (content == null) 
      throw new IllegalArgumentException(PKCS7LogFacility.format(
                                           "ED_NoContent"));
    String cls_name = content.getClass().getName();
    AsnTableRow[] table = AsnIdentifierMap.getTable(family).getRows();
    for (int i = 0; i < table.length; i++) {
      if (table[i].getClassName().equals(cls_name)) 
        return table[i].getName(0);
    }
    throw new IllegalArgumentException(
      PKCS7LogFacility.format("ED_CantFindCT", content.toString()));
  }
  
  protected Object[] encryptContent(AsnObject content, String alg, AlgorithmParameters params,
                                    int kl) 
    throws NoSuchAlgorithmException, InvalidAlgorithmParameterException,
    NoSuchPaddingException, IllegalBlockSizeException {
    try {
      return encryptContent(content, alg, null, params, kl, null);
    } catch (NoSuchProviderException e) {
      PKCS7LogFacility.log(2, e);
      throw new Error(e.toString());
    }
  }
  
  /**
   * Returns two elements: the ciphertext, then the cipher's parameters, such as an IV it picked
   * itself, which a reader needs for decryption.
   */
  protected Object[] encryptContent(AsnObject content, String alg, String enc_prov,
                                    AlgorithmParameters params,
                                    int kl, String key_prov) 
    throws NoSuchAlgorithmException, NoSuchProviderException, 
    InvalidAlgorithmParameterException, NoSuchPaddingException,
      IllegalBlockSizeException {
    Cipher cipher = initCipherEncrypt(alg, enc_prov, params, kl, key_prov);
    byte[] encrypted;
    try {
      // A padding failure here is treated as internal and rethrown as an Error.
      encrypted = cipher.doFinal(getCipherFood(content));
    } catch (BadPaddingException e) {
      PKCS7LogFacility.log(2, e);
      throw new Error(e.toString());
    }
    return new Object[] {encrypted, cipher.getParameters()};
  }
  
  protected Cipher initCipherEncrypt(String alg, AlgorithmParameters params,
                                     int kl)
    throws NoSuchAlgorithmException, InvalidAlgorithmParameterException,
    NoSuchPaddingException, IllegalBlockSizeException {
    try {
      return initCipherEncrypt(alg, null, params, kl, null);
    } catch (NoSuchProviderException e) {
      PKCS7LogFacility.log(2, e);
      throw new Error(e.toString());
    }
  }
  
  
  protected Cipher initCipherEncrypt(String alg, String enc_prov, 
                                     AlgorithmParameters params,
                                     int kl, String key_prov) 
    throws NoSuchAlgorithmException, NoSuchProviderException, 
    InvalidAlgorithmParameterException, NoSuchPaddingException,
      IllegalBlockSizeException {
    // A null algorithm defaults to "AES-128". A name missing from the ContentEncryptionAlgorithms
    // table is reported as NoSuchAlgorithmException.
    if (alg == null) alg = "AES-128";
    String name = AsnIdentifierMap.getName(
      "ContentEncryptionAlgorithms", alg);
    if (name == null) 
      throw new NoSuchAlgorithmException("Can not find the algorithm: " + alg);
    String c_alg = name;
    // The key generator's algorithm comes from mapping the cipher name into the
    // SecretKeyAlgorithms table, so the key type matches the cipher.
    KeyGenerator kngen = SecurityUtils.getKeyGenerator(AsnAlgorithmMap.getName(
    "ContentEncryptionAlgorithms", "SecretKeyAlgorithms", c_alg), key_prov);
    // A positive kl sets the key size in bits, for example 256. Zero or a negative value keeps the
    // generator's default size.
    if (kl > 0) kngen.init(kl, rnd);
    else kngen.init(rnd);
    enc_key = kngen.generateKey();
    Cipher cipher = SecurityUtils.getCipher(c_alg, enc_prov);
    try {
      // Without explicit parameters, the cipher chooses its own using rnd; encryptContent then
      // returns them through getParameters.
      if (params != null) cipher.init(Cipher.ENCRYPT_MODE, enc_key, params, 
                                      rnd);
      else cipher.init(Cipher.ENCRYPT_MODE, enc_key, rnd);
    } catch (InvalidKeyException e) {
      PKCS7LogFacility.log(2, e);
      throw new Error(e.toString());
    }
    // Keeps a byte form of the key for subclasses; clearEncryptionKey zeroes these bytes.
    raw_enc_key = enc_key.getEncoded();
    enc_key_alg = enc_key.getAlgorithm();
    return cipher;
  }
  
  protected abstract byte[] getCipherFood(AsnObject ct)
    throws IllegalArgumentException;
  
  /**
   * Passes null algorithm and parameters to the subclass; key and parameter exceptions become
   * Errors.
   */
  public void addRecipient(Certificate cert) throws NoSuchAlgorithmException,
    NoSuchPaddingException, IllegalBlockSizeException {
    try {
      addRecipient(cert, null, null);
    } catch (InvalidKeyException e) {
      PKCS7LogFacility.log(2, e);
      throw new Error(e.toString());
    } catch (InvalidAlgorithmParameterException e) {
      PKCS7LogFacility.log(2, e);
      throw new Error(e.toString());
    }
  }
  
  public abstract void addRecipient(Certificate cert, String alg,
                                    AlgorithmParameters params) 
    throws NoSuchAlgorithmException, NoSuchPaddingException, 
    IllegalBlockSizeException, InvalidKeyException, 
    InvalidAlgorithmParameterException;
  
  /**
   * Only the byte array is zeroed and dropped; enc_key and enc_key_alg keep their values.
   */
  public void clearEncryptionKey() {
    if (raw_enc_key == null) return;
    for (int i = 0; i < raw_enc_key.length; i++) {
      raw_enc_key[i] = 0;
    }
    raw_enc_key = null;
  }
  
  public abstract String getContentType();
  
  public SecretKey getKey(Certificate cert, PrivateKey key) 
    throws NoSuchAlgorithmException, NoSuchPaddingException, 
    BadPaddingException, IllegalBlockSizeException, InvalidKeyException,
      IllegalArgumentException, InvalidAlgorithmParameterException,
    InvalidParameterSpecException, ShortBufferException {
    try {
      return getKey(cert, key, null);
    } catch (NoSuchProviderException e) {
      PKCS7LogFacility.log(2, e);
      throw new Error(e.toString());
    }
  }
  
  public SecretKey getKey(Certificate[] chain, Certificate cert, PrivateKey key)
    throws NoSuchAlgorithmException, NoSuchPaddingException, 
    BadPaddingException, IllegalBlockSizeException, InvalidKeyException,
      IllegalArgumentException, InvalidAlgorithmParameterException,
    InvalidParameterSpecException, ShortBufferException {
    try {
      return getKey(chain, cert, key, null);
    } catch (NoSuchProviderException e) {
      PKCS7LogFacility.log(2, e);
      throw new Error(e.toString());
    }
  }
  
  public abstract SecretKey getKey(Certificate cert, PrivateKey key,
           String provider) throws NoSuchAlgorithmException,
           NoSuchProviderException, NoSuchPaddingException, 
           BadPaddingException, IllegalBlockSizeException, InvalidKeyException,
           IllegalArgumentException, InvalidAlgorithmParameterException,
           InvalidParameterSpecException, ShortBufferException;
  public abstract SecretKey getKey(Certificate[] chain, Certificate cert,
           PrivateKey key, String provider) throws NoSuchAlgorithmException,
           NoSuchProviderException, NoSuchPaddingException,
           BadPaddingException, IllegalBlockSizeException, InvalidKeyException,
           IllegalArgumentException, InvalidAlgorithmParameterException,
           InvalidParameterSpecException, ShortBufferException;
  
  public AsnObject getContent(Certificate cert, PrivateKey key) 
    throws NoSuchAlgorithmException, NoSuchPaddingException, 
    BadPaddingException, IllegalBlockSizeException, InvalidKeyException,
      IllegalArgumentException, InvalidAlgorithmParameterException,
    InvalidParameterSpecException, ShortBufferException {
    return getContent(cert, key, null);
  }
  
  public AsnObject getContent(Certificate[] chain, Certificate cert, PrivateKey key)
    throws NoSuchAlgorithmException, NoSuchPaddingException, 
    BadPaddingException, IllegalBlockSizeException, InvalidKeyException,
      IllegalArgumentException, InvalidAlgorithmParameterException,
    InvalidParameterSpecException, ShortBufferException {
    return getContent(chain, cert, key, null);
  }
  
  /**
   * Recovers the key first and then decrypts, with the provider fixed to null.
   */
  public AsnObject getContent(Certificate cert, PrivateKey key, byte[] content)
    throws NoSuchAlgorithmException, NoSuchPaddingException, 
    BadPaddingException, IllegalBlockSizeException, InvalidKeyException,
      IllegalArgumentException, InvalidAlgorithmParameterException,
    InvalidParameterSpecException, ShortBufferException {
    try {
      return getContent(getKey(cert, key), content, null);
    } catch (NoSuchProviderException e) {
      PKCS7LogFacility.log(2, e);
      throw new Error(e.toString());
    }
  }
  
  public AsnObject getContent(Certificate[] chain, Certificate cert, 
                              PrivateKey key, byte[] content)
    throws NoSuchAlgorithmException, NoSuchPaddingException, 
    BadPaddingException, IllegalBlockSizeException, InvalidKeyException,
      IllegalArgumentException, InvalidAlgorithmParameterException, 
      InvalidParameterSpecException, ShortBufferException {
    try {
      return getContent(getKey(chain, cert, key), content, null);
    } catch (NoSuchProviderException e) {
      PKCS7LogFacility.log(2, e);
      throw new Error(e.toString());
    }
  }
  
  public abstract AsnObject getContent(SecretKey key, byte[] content, 
                                       String provider) 
    throws NoSuchAlgorithmException, NoSuchProviderException,
    NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, 
    InvalidKeyException, IllegalArgumentException,
    InvalidAlgorithmParameterException;
  
  protected byte[] decryptContent(EncryptedContentInfo info, byte[] content, 
                                  SecretKey key, String provider)
    throws NoSuchAlgorithmException, NoSuchProviderException, 
    NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, 
    InvalidKeyException, InvalidAlgorithmParameterException {
    // Explicit bytes take precedence over the content stored in info; if both are null,
    // IllegalStateException is thrown.
    if (content == null) content = info.getContent();
    if (content == null) 
      throw new IllegalStateException(PKCS7LogFacility.format("ED_NoContentFound"));
    Cipher cipher = SecurityUtils.getCipher(info.getAlgorithm(), provider);
    // Uses the algorithm and parameters recorded in info, so they must match what the encrypting
    // side stored.
    cipher.init(Cipher.DECRYPT_MODE, key, info.getParameters(), rnd);
    return cipher.doFinal(content);
  }
  
  /**
   * Rebuilds a full DER SEQUENCE around body, then decodes it into the class that ContentInfos
   * maps to content_type. For example, a 300-byte body gets the header 0x30 0x82 0x01 0x2C, and a
   * 127-byte body gets 0x30 0x7F.
   */
  protected final static AsnObject genContent(String content_type, 
                                              byte[] body) 
    throws AsnException, CreatorException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      // SEQUENCE tag followed by a DER length
      baos.write(48);
      // Lengths below 128 fit in one short-form byte; longer ones use 0x80 plus the count of
      // big-endian length bytes that follow.
      if (body.length < 128) {
        baos.write((byte)body.length);
      } else if (body.length < 0x100) {
        baos.write(0x81);
        baos.write((byte)body.length);
      } else if (body.length < 0x10000) {
        baos.write(0x82);
        baos.write((byte)(body.length >> 8));
        baos.write((byte)body.length);
      } else if (body.length < 0x1000000) {
        baos.write(0x83);
        baos.write((byte)(body.length >> 16));
        baos.write((byte)(body.length >> 8));
        baos.write((byte)body.length);
      } else {
        baos.write(0x84);
        baos.write((byte)(body.length >> 24));
        baos.write((byte)(body.length >> 16));
        baos.write((byte)(body.length >> 8));
        baos.write((byte)body.length);
      }
      baos.write(body);
    } catch (IOException e) {
      PKCS7LogFacility.log(2, e);
      throw new Error(e.toString());
    }
    AsnObject content = (AsnObject)Creator
      .create(AsnIdentifierMap
              .getClass("ContentInfos", content_type), null);
    content.decode(baos.toByteArray(), 1);
    return content;
  }
  
  public byte[] getData(Certificate cert, PrivateKey key)
    throws NoSuchAlgorithmException, NoSuchPaddingException, 
    BadPaddingException, IllegalBlockSizeException, InvalidKeyException,
      IllegalArgumentException, InvalidAlgorithmParameterException, 
      InvalidParameterSpecException, ShortBufferException {
    // Only content of type Data, in any letter case, is allowed. If decryption yields null
    // content, the method returns null instead of throwing.
    if (!getContentType().equalsIgnoreCase("Data")) 
      throw new IllegalStateException(PKCS7LogFacility.format("ED_CTNotData", getContentType()));
    AsnOctetString oct = (AsnOctetString)getContent(cert, key);
    if (oct == null) return null;
    return oct.getValue();
  }
  
  public byte[] getData(Certificate[] chain, Certificate cert, PrivateKey key)
    throws NoSuchAlgorithmException, NoSuchPaddingException, 
    BadPaddingException, IllegalBlockSizeException, InvalidKeyException,
      IllegalArgumentException, InvalidAlgorithmParameterException, 
      InvalidParameterSpecException, ShortBufferException {
    if (!getContentType().equalsIgnoreCase("Data")) 
      throw new IllegalStateException(PKCS7LogFacility.format("ED_CTNotData", getContentType()));
    AsnOctetString oct = (AsnOctetString)getContent(chain, cert, key);
    if (oct == null) return null;
    return oct.getValue();
  }
  
  public byte[] getData(SecretKey key)
    throws NoSuchAlgorithmException, NoSuchPaddingException, 
    BadPaddingException, IllegalBlockSizeException, InvalidKeyException,
      IllegalArgumentException, InvalidAlgorithmParameterException {
    try {
      return getData(key, null);
    } catch (NoSuchProviderException e) {
      PKCS7LogFacility.log(2, e);
      throw new Error(e.toString());
    }
  }
  
  public byte[] getData(SecretKey key, String provider)
    throws NoSuchAlgorithmException, NoSuchProviderException,
    NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, 
    InvalidKeyException,
      IllegalArgumentException, InvalidAlgorithmParameterException {
    if (!getContentType().equalsIgnoreCase("Data")) 
      throw new IllegalStateException(PKCS7LogFacility.format("ED_CTNotData", getContentType()));
    // Passes null content bytes, so getContent receives no explicit ciphertext from this overload.
    AsnOctetString oct = (AsnOctetString)getContent(key, null, provider);
    if (oct == null) return null;
    return oct.getValue();
  }
}
