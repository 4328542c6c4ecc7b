package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTableRow;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.Creator;
import com.pribenix.utils.CreatorException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * PKCS7 EncryptedData: a version integer followed by an EncryptedContentInfo.
 */
public class EncryptedData extends AsnSequence {
  /**
   *  Specifies the version field defined in PKCS7 for EncryptedData SEQUENCE.
   */
  public static final String VERSION = "Version";

  /**
   *  Specifies the contentInfo field defined in PKCS7 for EncryptedData SEQUENCE.
   */
  public static final String CONTENT_INFO = "Encrypted Content Info";

  /**
   * Static member table shared by all instances; members are at index 0 (version) and index 1
   * (content info).
   */
  private static AsnMember[] info = {
    new AsnMember((EncryptedData.classAsnInteger == null) ? (EncryptedData.classAsnInteger = loadClass("com.pribenix.asn.AsnInteger")) : EncryptedData.classAsnInteger, VERSION, false),
    new AsnMember((EncryptedData.classEncryptedContentInfo == null) ? (EncryptedData.classEncryptedContentInfo = loadClass("com.pribenix.pkcs.pkcs7.EncryptedContentInfo")) : EncryptedData.classEncryptedContentInfo, CONTENT_INFO, false)
  };

  static Class classAsnInteger;
  static Class classEncryptedContentInfo;

  /**
   * Creates an EncryptedData object. Fields are filled in by a user.
   */
  public EncryptedData() {
    super(info);
  }

  /**
   * Creates an EncryptedData object. Fills in all fields with already encrypted data; no encryption is done here.
   */
  public EncryptedData(String contentType, String algorithm, AlgorithmParameters params, byte[] data) {
    super(info);
    // Version is always written as 0.
    setValue(0, new AsnInteger(0));
    setValue(1, new EncryptedContentInfo(contentType, algorithm, params, data));
  }

  /**
   * Creates an EncryptedData object, and does the encryption on the given byte content and insert the encrypted data into the structure.
   *
   * @param cipher the cipher engine to perform the encryption.
   * @param data the content in byte[] representation.
   * @exception NoSuchPaddingException thrown if padding is requested for a block cipher.
   * @exception IllegalBlockSizeException thrown if padding is required and the blocksize does not support it.
   */
  public EncryptedData(Cipher cipher, byte[] data) throws NoSuchPaddingException, IllegalBlockSizeException {
    // Raw bytes are wrapped as an octet string and marked with content type "Data".
    this(cipher, "Data", new AsnOctetString(data));
  }

  /**
   * Creates an EncryptedData object, and does the encryption on the given content and insert the encrypted data into the structure.
   *
   * @param cipher the cipher engine to perform the encryption.
   * @param obj the content to encrypt.
   * @exception NoSuchPaddingException thrown if padding is requested for a block cipher.
   * @exception IllegalBlockSizeException thrown if padding is required and the blocksize does not support it.
   */
  public EncryptedData(Cipher cipher, AsnObject obj) throws NoSuchPaddingException, IllegalBlockSizeException {
    this(cipher, findCT(obj), obj);
  }

  /**
   * Looks up the content type name by matching the object's exact class name against rows of the
   * ContentInfos table. A subclass of a listed class is not matched.
   */
  private static final String findCT(AsnObject obj) throws IllegalArgumentException {
    if (obj == null) {
      throw new IllegalArgumentException(PKCS7LogFacility.format("ED_NoContent"));
    }

    String cName = obj.getClass().getName();
    AsnTableRow[] rows = AsnIdentifierMap.getTable(EncryptedContentInfo.TABLE).getRows();

    for (int i = 0; i < rows.length; i++) {
      if (rows[i].getClassName().equals(cName)) {
        return rows[i].getName(0);
      }
    }
    throw new IllegalArgumentException(PKCS7LogFacility.format("ED_CantFindCT", obj.toString()));
  }

  private EncryptedData(Cipher cipher, String contentType, AsnObject obj) throws NoSuchPaddingException, IllegalBlockSizeException {
    super(info);
    setValue(0, new AsnInteger(0));

    String algorithm = cipher.getAlgorithm();
    int slash = 0;

    // Only the part before the first '/' is stored, so mode and padding are not recorded here. The
    // cipher's parameters, such as the IV, are stored instead.
    if ((slash = algorithm.indexOf('/')) > 0) {
      algorithm = algorithm.substring(0, slash);
    }

    try {
      // getParameters is read here along with doFinal; the cipher must already be initialised for
      // encryption.
      setValue(1, new EncryptedContentInfo(contentType, algorithm, cipher.getParameters(), cipher.doFinal(getCipherFood(obj))));
    }
    catch (BadPaddingException e) {
      PKCS7LogFacility.log(2, e);
      // BadPaddingException is not expected while encrypting, so it is turned into an Error.
      throw new Error(e.toString());
    }
  }

  /**
   * The cipher input is only the contents octets of the DER encoding, without tag and length;
   * getContent restores the header through genContent.
   */
  private byte[] getCipherFood(AsnObject obj) throws IllegalArgumentException {
    if (obj instanceof AsnOctetString) {
      return ((AsnOctetString) obj).getValue();
    }
    else {
      int j = 0;
      byte[] sub = null;

      try { sub = obj.encode(2); }
      catch (IOException e) {
        PKCS7LogFacility.log(5, e);
        throw new IllegalArgumentException(e.toString());
      }

      // skip the identifier and length octets, keeping only the contents
      if ((sub[j++] & 0x1f) == 0x1f) { while (sub[j++] < 0) {} }
      // In the long length form, the low seven bits give the number of length bytes that follow.
      // Example: 82 01 F4 skips two more bytes, so the contents start at j = 4.
      if (sub[j++] < 0) { j += sub[j - 1] & 0x7f; }

      byte[] result = new byte[sub.length - j];
      System.arraycopy(sub, j, result, 0, result.length);
      return result;
    }
  }

  /**
   * Retrieves the content type of this unit.
   * @return the type
   */
  public String getContentType() {
    return ((EncryptedContentInfo) getValue(1)).getContentType();
  }

  /**
   * Retrieves the content of this unit, given a key. It returns it in an AsnObject for non-Data, or AsnOctestring for Data contents.
   *
   * @param key the key to force the decryption on the content.
   * @exception NoSuchAlgorithmException thrown when the required algorithm is found unavailable.
   * @exception NoSuchPaddingException thrown when padding is required and not available in the JCE implementation.
   * @exception BadPaddingException thrown when padding is found incorrect during the decryption.
   * @exception IllegalBlockSizeException thrown when padding is required and the blocksize does not support it.
   * @exception InvalidKeyException thrown if the key provided is invalid.
   * @exception InvalidAlgorithmParameterException thrown if the parameter is invalid or not available to the algorithm.
   * @return the decrypted content
   */
  public AsnObject getContent(Key key) throws NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, InvalidAlgorithmParameterException {
    return getContent(key, null);
  }

  /**
   * Retrieves the content of this unit, given a key. It returns it in an AsnObject form. A passed content byte[] parameter will force the decryption to use it over a possibly null content data.
   *
   * @param key the key to force the decryption on the content.
   * @param content forces the decryption to take this data as the encrypted data to be decrypted.
   * @exception NoSuchAlgorithmException thrown when the required algorithm is found unavailable.
   * @exception NoSuchPaddingException thrown when padding is required and not available in the JCE implementation.
   * @exception BadPaddingException thrown when padding is found incorrect during the decryption.
   * @exception IllegalBlockSizeException thrown when padding is required and the blocksize does not support it.
   * @exception InvalidKeyException thrown if the key provided is invalid.
   * @exception InvalidAlgorithmParameterException thrown if the parameter is invalid or not available to the algorithm.
   * @return the decrypted content
   */
  public AsnObject getContent(Key key, byte[] content) throws NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, InvalidAlgorithmParameterException {
    EncryptedContentInfo ei = (EncryptedContentInfo) getValue(1);

    // When content is passed in, it wins over the stored content; the stored content is used only
    // if none is given.
    if (content == null) {
      content = ei.getContent();
    }

    if (content == null) {
      throw new IllegalStateException(PKCS7LogFacility.format("ED_NoContentFound"));
    }

    // Only the stored algorithm name is used, with the provider's default mode and padding for
    // that name.
    Cipher cipher = SecurityUtils.getCipher(ei.getAlgorithm());
    cipher.init(Cipher.DECRYPT_MODE, key, ei.getParameters());

    byte[] ptext = cipher.doFinal(content);

    // A "Data" type, in any letter case, returns the raw plaintext as an octet string with no
    // ASN.1 parsing.
    if (getContentType().equalsIgnoreCase("Data")) {
      return new AsnOctetString(ptext);
    }
    else {
      // Any failure while rebuilding typed content is logged and rethrown as
      // IllegalArgumentException.
      try { return genContent(getContentType(), ptext); }
      catch (Exception e) {
         PKCS7LogFacility.log(5, e);
         throw new IllegalArgumentException(e.toString());
      }
    }
  }

  /**
   * Puts a SEQUENCE header in front of the decrypted contents so the class for the content type
   * can decode it. The content is assumed to be a SEQUENCE.
   */
  private static final AsnObject genContent(String contentType, byte[] data) throws CreatorException, AsnException {
    ByteArrayOutputStream temp = new ByteArrayOutputStream();
    try {
      temp.write(0x30);  //SEQUENCE

      // DER length in the shortest form. Example: 300 bytes gives 82 01 2C; 100 bytes gives the
      // single byte 64.
      if (data.length < 128) { temp.write((byte) data.length); }
      else if (data.length < 256) { temp.write(0x81); temp.write((byte) data.length); }
      else if (data.length < 65536) { temp.write(0x82); temp.write((byte) (data.length >> 8)); temp.write((byte) data.length); }
      else if (data.length < 16777216) { temp.write(0x83); temp.write((byte) (data.length >> 16)); temp.write((byte) (data.length >> 8)); temp.write((byte) data.length); }
      else { temp.write(0x84); temp.write((byte) (data.length >> 24)); temp.write((byte) (data.length >> 16)); temp.write((byte) (data.length >> 8)); temp.write((byte) data.length); }

      temp.write(data);
    }
    catch (IOException e) {
      PKCS7LogFacility.log(2, e);
      throw new Error(e.toString());
    }

    // The class comes from the ContentInfos row for this type name and is created with a null
    // argument.
    AsnObject obj = (AsnObject) Creator.create(AsnIdentifierMap.getClass(EncryptedContentInfo.TABLE, contentType), null);
    obj.decode(temp.toByteArray(), 1);

    return obj;
  }

  /**
   * Retrieves the data of this unit, particularly used by Data content type.  This function is here to provide a shortcut function to its previous usage.
   *
   * @param key the key to force the decryption on the content. Will be used to decrypt the content.
   * @exception NoSuchAlgorithmException thrown when the required algorithm is found unavailable.
   * @exception NoSuchPaddingException thrown when padding is required and not available in the JCE implementation.
   * @exception BadPaddingException thrown when padding is found incorrect during the decryption.
   * @exception IllegalBlockSizeException thrown when padding is required and the blocksize does not support it.
   * @exception InvalidKeyException thrown if the key provided is invalid.
   * @exception InvalidAlgorithmParameterException thrown if the parameter is invalid or not available to the algorithm.
   * @return bytes of data
   */
  public byte[] getData(Key key) throws NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, InvalidAlgorithmParameterException {
    if (!getContentType().equalsIgnoreCase("Data")) {
      throw new IllegalStateException(PKCS7LogFacility.format("ED_CTNotData", getContentType()));
    }

    AsnObject obj = getContent(key);
    // getContent never returns null here; a missing content throws IllegalStateException instead.
    if (obj == null) return null;
    return ((AsnOctetString) obj).getValue();
  }

  static Class loadClass(String className) {
    try { return Class.forName(className); }
    catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }
}
