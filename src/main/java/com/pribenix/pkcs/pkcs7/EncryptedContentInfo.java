package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectFactory;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnStreamedPrimitive;
import com.pribenix.asn.AsnTag;
import com.pribenix.io.CipherOutputSSLIO;
import com.pribenix.io.InputSSLIO;
import com.pribenix.io.OutputSSLIO;
import com.pribenix.security.SecurityUtils;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * ASN.1 sequence of content type, content encryption algorithm and encrypted content. The member
 * table is per instance, so a constructor may swap the content member without touching other
 * objects.
 */
public class EncryptedContentInfo extends AsnSequence {
  public static final String TABLE = "ContentInfos";

  /**
   *  Represents the Content Type field of Encrypted Content Info.
   *
   */
  public static final String TYPE = "Content Type";

  /**
   *  Represents the Content Encryption Algorithm as defined in PKCS7 for Encrypted Content Info.
   *
   */
  public static final String ALG = "Content Encryption Algorithm";

  /**
   *  Represents the Encrypted Content Type as defined in PKCS7 for Encrypted Content Info.
   *
   */
  public static final String CONTENT = "Encrypted Content";

  public static final int FIELD_OID = 0;
  public static final int FIELD_ALGID = 1;
  public static final int FIELD_CONTENT = 2;

  /**
   * Context-specific tag [0], used for the optional encrypted content member.
   */
  public static final AsnTag tagContent = new AsnTag(0L, false);

  private OutputSSLIO dataOut = null;
  private CipherOutputSSLIO cipherDataOut = null;
  private String provider = null;
  private SecretKey ceKey = null;

  /**
   * Members in FIELD_OID, FIELD_ALGID, FIELD_CONTENT order; the indexes passed to setValue and
   * getValue depend on this order. Only the content member is optional.
   */
  private AsnMember[] info = {
    new AsnMember(
      (classAsnObjectId == null) ? (classAsnObjectId = loadClass("com.pribenix.asn.AsnObjectId")) : classAsnObjectId,
      TYPE, false),
    new AsnMember((classContentEncryptionAlgorithmIdentifier == null) ? (classContentEncryptionAlgorithmIdentifier =
      loadClass(
        "com.pribenix.pkcs.pkcs7.ContentEncryptionAlgorithmIdentifier")) : classContentEncryptionAlgorithmIdentifier,
      ALG, false),
    new AsnMember((classAsnOctetString == null) ? (classAsnOctetString = loadClass(
      "com.pribenix.asn.AsnOctetString")) : classAsnOctetString, CONTENT,
      tagContent, true)
  };

  /**
   * Class objects are cached lazily on first use; loadClass turns a missing class into
   * NoClassDefFoundError.
   */
  static Class classAsnObjectId;
  static Class classContentEncryptionAlgorithmIdentifier;
  static Class classAsnOctetString;
  static Class classAsnStreamedPrimitive;

  /**
   * Creates an EncryptedContentInfo object. Fields are filled in by a user.
   */
  public EncryptedContentInfo() {
    super(null);
    setInfo(info);
  }

  /**
   * Creates an EncryptedContentInfo object whose content, when decoded, is decrypted and streamed to the passed OutputSSLIO.
   *
   * @param dataOut specifies the OutputSSLIO that receives the decrypted content.
   */
  public EncryptedContentInfo(OutputSSLIO dataOut) {
    super(null);

    this.dataOut = dataOut;
    // Decrypted bytes reach dataOut only through this wrapper, which gets its cipher later, when
    // the content is decoded.
    cipherDataOut = new CipherOutputSSLIO(this.dataOut);

    // While decoding, content is streamed instead of buffered, so getContent cannot be used on
    // objects built this way.
    info[FIELD_CONTENT] = new AsnMember(
      (classAsnStreamedPrimitive == null) ? (classAsnStreamedPrimitive = loadClass(
        "com.pribenix.asn.AsnStreamedPrimitive")) : classAsnStreamedPrimitive,
      CONTENT, tagContent, true);
    // The factory runs when the content member is created during decoding, after type and
    // algorithm are read, so the cipher can be built from them.
    info[FIELD_CONTENT].setFactory(new StreamedFactory());

    // setInfo must come after the content member is replaced, or the buffered octet string member
    // would be used.
    setInfo(info);
  }

  /**
   * Creates an EncryptedContentInfo object. Fills in all fields from the passed encrypted data.
   *
   * @param contentType specifies the type of this content as defined in PKCS7.
   * @param algorithm specifies the content encryption algorithm used to encrypt the targetContent.
   * @param params specifies the content encryption algorithm's parameters.
   * @param data specifies the encrypted content.
   */
  public EncryptedContentInfo(String contentType, String algorithm,
    AlgorithmParameters params, byte[] data) {
    // The name is looked up in the ContentInfos table; the result is cast to AsnObjectId.
    this((AsnObjectId) AsnIdentifierMap.getObjectIdentifier(TABLE, contentType),
      new ContentEncryptionAlgorithmIdentifier(algorithm, params), data);
  }

  /**
   * Creates an EncryptedContentInfo object. Fills in all fields by specifying the data through the passed InputSSLIO.
   *
   * @param contentType specifies the type of this content as defined in PKCS7.
   * @param algorithm specifies the content encryption algorithm used to encrypt the targetContent.
   * @param params specifies the content encryption algorithm's parameters.
   * @param sslio specifies the InputSSLIO to read in the encrypted data content.
   */
  public EncryptedContentInfo(String contentType, String algorithm,
    AlgorithmParameters params, InputSSLIO sslio) {
    this((AsnObjectId) AsnIdentifierMap.getObjectIdentifier(TABLE, contentType),
      new ContentEncryptionAlgorithmIdentifier(algorithm, params), sslio);
  }

  /**
   * Creates an EncryptedContentInfo object. Fills in all fields from the passed encrypted data.
   *
   * @param contentType specifies the type of this content as defined in PKCS7.
   * @param cea specifies the ContentEncryptionAlgrithmIdentifier used to encrypt this data.
   * @param data specifies the enctrypted data.
   */
  public EncryptedContentInfo(AsnObjectId contentType,
    ContentEncryptionAlgorithmIdentifier cea, byte[] data) {
    super(null);
    setInfo(info);

    setValue(FIELD_OID, contentType);
    setValue(FIELD_ALGID, cea);
    // A null data array leaves the optional content member unset.
    if (data != null) {
      setValue(FIELD_CONTENT, new AsnOctetString(data));
    }
  }

  /**
   * Creates an EncryptedContentInfo object. Fills in all fields by specifying the data through the passed InputSSLIO.
   *
   * @param contentType specifies the type of this content as defined in PKCS7.
   * @param cea specifies the ContentEncryptionAlgrithmIdentifier used to encrypt this data.
   * @param sslio specifies the InputSSLIO to read in the encrypted data content.
   */
  public EncryptedContentInfo(AsnObjectId contentType,
    ContentEncryptionAlgorithmIdentifier cea, InputSSLIO sslio) {
    super(null);

    // Replacing the member before setInfo lets the content be an AsnStreamedPrimitive read from
    // sslio rather than an octet string.
    info[FIELD_CONTENT] = new AsnMember(
      (classAsnStreamedPrimitive == null) ? (classAsnStreamedPrimitive = loadClass(
        "com.pribenix.asn.AsnStreamedPrimitive")) : classAsnStreamedPrimitive,
      CONTENT, tagContent, true);

    setInfo(info);

    setValue(FIELD_OID, contentType);
    setValue(FIELD_ALGID, cea);
    setValue(FIELD_CONTENT,
      new AsnStreamedPrimitive(tagContent, AsnTag.TagOctetString, sslio));
  }

  /**
   * Fetches the algorithm name as a String
   * @return the algorithm
   */
  public String getAlgorithm() {
    return ((ContentEncryptionAlgorithmIdentifier) getValue(FIELD_ALGID)).getAlgorithm();
  }

  /**
   *  Fetches the key algorithm, i.e. the algorithm name up to the first '/'.
   */
  public String getKeyAlgorithm() {
      String keyAlg = getAlgorithm();
      int slash = 0;
      // A slash at index 0 is kept; only a slash after at least one character cuts the name. For
      // example, "DES/CBC/PKCS5Padding" becomes "DES".
      if ((slash = keyAlg.indexOf("/")) > 0) keyAlg = keyAlg.substring(0, slash);
      return keyAlg;
  }

  /**
   * Fetches the parameters of the algorithm specified in this unit
   * @return the parameter's of the algorithm
   */
  public AlgorithmParameters getParameters() {
    return ((ContentEncryptionAlgorithmIdentifier) getValue(FIELD_ALGID)).getParameters();
  }

  /**
   * Fetches the content type of this unit.
   *@return the type
   */
  public String getContentType() {
    // The name is taken from the table of getTableName, so a subclass that overrides it changes
    // the lookup.
    return AsnIdentifierMap.getName(getTableName(), getValue(FIELD_OID));
  }

  /**
   * Fetches the content of this unit, in byte[] format.
   * @return the content
   */
  public byte[] getContent() {
    if (getValue(FIELD_CONTENT) != null) {
      // The cast fails if the content was set as an AsnStreamedPrimitive by the streaming
      // constructors.
      return ((AsnOctetString) getValue(FIELD_CONTENT)).getValue();
    }
    else {
      return null;
    }
  }

  /**
   * Will set the key to be used to the content encryption algorithm.
   *
   * @param key specifies the key used to encrypt the information.
   */
  public void setSecretKey(SecretKey key) {
    // Used only by the streaming decoder; setSecretKey and setProvider must be called before
    // decoding starts.
    ceKey = key;
  }

  /**
   * Notifies the EncryptedContentInfo object which provider is used for the content cipher.
   *
   * @param provider specifies the cryptographic service provider.
   */
  public void setProvider(String provider) {
    this.provider = provider;
  }

  protected String getTableName() {
    return TABLE;
  }

  static Class loadClass(String className) {
    try { return Class.forName(className); }
    catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }

  /**
   * Builds the content member while decoding. At this point the algorithm field must already be
   * decoded, and ceKey and provider must be set.
   */
  private class StreamedFactory implements AsnObjectFactory {
    public AsnObject createObject() throws AsnException {
      String algorithm = getAlgorithm();
      AlgorithmParameters params = getParameters();
      Cipher cipher;

      try {
        cipher = SecurityUtils.getCipher(algorithm, provider);
        cipher.init(Cipher.DECRYPT_MODE, ceKey, params);
        cipherDataOut.setCipher(cipher);
      }
      catch (GeneralSecurityException e) { throw new AsnException(e.getMessage()); }

      // The primitive writes each content chunk into the cipher stream, which sends plaintext on
      // to dataOut.
      return new AsnStreamedPrimitive(AsnTag.TagOctetString, cipherDataOut);
    }
  }

}
