/*
 * Carries CMS EnvelopedData as a MIME body part and works in two directions. To encrypt, call
 * encrypt, which turns the current MIME entity from getEntity into a new envelope that also
 * becomes the ASN.1 data written out. Then call addRecipient once per certificate before writeTo.
 * When the part is built from an envelope inside an SMIMEMessage, decryption is deferred. In that
 * case getContent() returns the envelope and marks the message as not decrypted, while
 * getContent(key, cert) recovers the content-encryption key, loads the plaintext entity through
 * setEntity and returns its parsed content.
 */
package com.pribenix.smime;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnObject;
import com.pribenix.cms.EnvelopedData;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.utils.StaticLog;

import java.io.IOException;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.mail.MessageContext;
import javax.mail.MessagingException;

/**
 *
 * Encrypted content
 *
 */
public class EncryptedContent extends CMSContent {
  /**
   * Must be set, by the envelope constructor or by encrypt, before addRecipient, writeTo or
   * decrypt.
   */
  private EnvelopedData envData = null;
  /**
   * Separate from the inherited raw content that setEntity fills; this holds the object handed
   * back to callers.
   */
  private Object content = null;
  /**
   * True while an envelope read inside an SMIMEMessage is still waiting for a key.
   */
  private boolean need_decr = false;

  public EncryptedContent() {
    super(null, null);
  }

  /**
   * With no enclosing SMIMEMessage, the envelope itself serves as the content.
   */
  public EncryptedContent(EnvelopedData ei, MessageContext mc) {
    super(ei, mc);
    envData = ei;
    if(sm_msg == null) {
      need_decr = false;
      content = envData;
    } else {
      //Decryption is deferred until a private key is supplied
      need_decr = true;
    }
  }

  /**
   * With no capability parameters the key length passed on is -1. An integer parameter becomes the
   * key length; for example, a parameter of 128 leads to encrypt(name, 128, null). Any other
   * parameter type is rejected.
   */
  public void encrypt(SMIMECapability cap) throws MessagingException,
      NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException,
      InvalidAlgorithmParameterException {
    String algorithmName = cap.getName();
    AsnObject params = cap.getParameters();
    if(params == null) {
      encrypt(algorithmName, -1, null);
    } else if(params instanceof AsnInteger) {
      encrypt(algorithmName, ((AsnInteger)params).getInt(), null);
    } else {
      throw new MessagingException(SMIMELogFacility.getString("SMIME_UnsupportedCapability", new Object[]{cap}));
    }
  }

  public void encrypt(String algName, int keyLength, AlgorithmParameters algParam) throws MessagingException,
      NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException,
      InvalidAlgorithmParameterException {
    // The serialized headers and body become the plaintext, and `data` is pointed at the new
    // envelope so writeTo encodes it.
    envData = new EnvelopedData(algName, keyLength, algParam, getEntity());
    data = envData;
  }

  /**
   * Adds new recipient to encryptedContent.
   */
  public void addRecipient(Certificate rec) throws NoSuchPaddingException,
      IllegalBlockSizeException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    // Requires an envelope from encrypt or from the constructor.
    envData.addRecipient(rec);
  }

  public void writeTo(OutputStream os) throws IOException {
    // The envelope's clearEncryptionKey runs before each write, then the envelope is encoded
    // through CMSContent.writeTo.
    envData.clearEncryptionKey();
    super.writeTo(os);
  }

  /**
   * Returns the enveloped data while decryption is pending, otherwise the content.
   */
  public Object getContent() throws MessagingException, IOException {
    // Leaves the envelope encrypted and records on the message that its content was not decrypted.
    if(need_decr) {
    	//Mark the message as not decrypted
      sm_msg.setContDecrypted(false);
      //Return the enveloped data
      return envData;
    }

    return content;
  }

  /**
   * Decrypts with the given key and certificate and returns the content.
   */
  public Object getContent(PrivateKey privkey, Certificate cert) throws MessagingException,
      InvalidKeyException, IOException {
    // If the first decryption attempt fails, the content falls back to the envelope and the
    // exception propagates. Decryption then runs again below on every call, including the first,
    // so setEntity holds the plaintext before super.getContent parses it and the result is cached.
    if(need_decr) {
      need_decr = false;
      try {
        decrypt(privkey, cert);
      } catch(MessagingException me) {
        content = envData;
        throw me;
      }
    }
    decrypt(privkey, cert);
    return content = super.getContent();
  }

  /**
   * Without an enclosing message the error goes straight to the caller. Otherwise it is recorded
   * on the message, the message is marked not decrypted, and `o` is returned.
   */
  private final Object genError(String s, Object o) throws MessagingException {
    /* if there is no enclosing parts this exception will be handled by client only */
    if(sm_msg == null) throw new MessagingException(s);
    sm_msg.setContDecrypted(false);
    sm_msg.addError(s);
    return o;
  }

  /**
   * The certificate and private key recover the content-encryption key, and setEntity then parses
   * the decrypted bytes into headers and body.
   */
  public void decrypt(PrivateKey privkey, Certificate cert) throws MessagingException,
      InvalidKeyException {
    if(envData == null) throw new IllegalStateException
        (SMIMELogFacility.getString("SMIME_NoMessageSet"));
    try {
      SecretKey contEncrKey = envData.getKey(cert, privkey);
      setEntity(envData.getData(contEncrKey));
    }
    catch(InvalidKeyException sse) {
      // InvalidKeyException is passed through unchanged so callers can tell a wrong key from other
      // failures.
      throw sse;
    }
    catch(Exception e) {
      // Any other failure is logged at level 5 and rethrown as a MessagingException.
      StaticLog.write(SMIMELogFacility.getFacility(), 5, e);
      throw new MessagingException(SMIMELogFacility.getString("SMIME_GeneralException", new Object[]{e}));
    }
  }
}
