package com.pribenix.wml;

import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.SystemAccess;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This implementation of the Signature Info class encodes and decodes the
 * signature data field.
 */
public class SignatureInfo implements Encodable {

  /**
   * Signature algorithm value indicates that no signature has been made but
   * the rest of the Signature data field is present.
   */
  public static final int NO_SIGNATURE = 0;
  /**
   * Signature algorithm value indicates that the content has been signed by
   * the signer using the RSA PKCS1 signature scheme and the hash is created
   * using the SHA-1 algorithm.
   */
  public static final int RSA_SHA_PKCS1 = 1;
  /**
   * Signature algorithm value indicates that the content has been signed by
   * the signer using the ECDSA P1363 signature scheme and the hash is created
   * using the SHA-1 algorithm.
   */
  public static final int ECDSA_SHA_P1363 = 2;

  /**
   * The system property naming the location of the signature algorithm map.
   */
  private final static String MAP_LOCATION =
    "pribenix.SignatureAlgorithmsMap";

  /**
   * The default location of the signature algorithm map property file.
   */
  private final static String DEF_MAP_LOC = "com/pribenix/config/wml/SignatureAlgorithms.map";

  /**
   * The mapping of algorithm ids to algorithm names.
   */
  private static Properties sigAlgMap = new Properties();

  static {

    String loc;

    try {
      loc = SystemAccess.getSystemAccess().getProperty(MAP_LOCATION,
        DEF_MAP_LOC);
    }
    catch (SecurityException se) {
      // no special security rights, can't get system property
      loc = DEF_MAP_LOC;
    }

    try {

      InputStream in = ApplicationUtils.getResource(loc);

      if (in == null) {
        StaticLog.write(WMLLogFacility.getFacility(), 2,
          "WML_SignatureAlgMapNotFound", new Object[]{loc});
      }
      else {
        sigAlgMap.load(in);
        in.close();
      }
    }
    catch (Throwable tr) {
      StaticLog.write(WMLLogFacility.getFacility(), 2,
        "WML_ErrorReadingSignatureAlgMap", new Object[]{loc});
      StaticLog.write(WMLLogFacility.getFacility(), 2, tr);
    }
  }

  /**
   * The new line character used in this implementation.
   */
  private static final String nl = StringUtils.NL;
  /**
   * The string representation of a 'null' value.
   */
  private static final String NULL_VALUE = WMLLogFacility.getString("WML_Null");
  /**
   * The string representation of the data signature algorithm.
   */
  private static final String DATA_SIGNATURE_ALGORITHM =
    WMLLogFacility.getString("WML_DataSignatureAlgorithm");
  /**
   * The string representation of the default signature value.
   */
  private static final String SIGNATURE_VALUE =
    WMLLogFacility.getString("WML_SignatureValue");
  /**
   * The signature algorithm field.
   */
  private int algorithm = NO_SIGNATURE;
  /**
   * The signature field.
   */
  private byte[] signature = null;

  /**
   * Creates an empty instance.
   */
  public SignatureInfo() {
    algorithm = NO_SIGNATURE;
    signature = null;
  }

  /**
   * Creates an instance from an algorithm id and signature.
   *
   * @param algorithm The signature algorithm type.
   * @param sig The signature.
   */
  public SignatureInfo(int algorithm, byte[] sig) {
    set(algorithm, sig);
  }

  /**
   * Creates an instance from an input stream.
   *
   * @param in The WML input stream that contains the data signature data.
   */
  public SignatureInfo(InputStream in) throws IOException, EOFException {
    decode(in);
  }

  /**
   * Returns the length of the decoded data.
   *
   * @param in The WML input stream that contains the data signature data.
   */
  public long decode(InputStream in) throws IOException, EOFException {

    TLSInputStream tin = (in instanceof TLSInputStream) ?
      (TLSInputStream) in : new TLSInputStream(in);

    long cnt = 0L;

    algorithm = tin.readUInt8();
    cnt++;

    // With NO_SIGNATURE the signature field is absent on the wire and any earlier value of the
    // signature is kept.
    if (algorithm != NO_SIGNATURE) {
      signature = tin.readUInt16Array();
      // Count covers the 2-byte length prefix plus the bytes; for example a 128-byte RSA signature
      // decodes as 1 + 2 + 128 = 131 bytes.
      cnt += (2L + (long) signature.length);
    }
    return cnt;
  }

  /**
   * Returns the signature.
   */
  public byte[] getSignature() {
    return signature;
  }

  /**
   * Returns the signature algorithm identifier.
   */
  public int getSignatureAlgorithm() {
    return algorithm;
  }

  /**
   * Returns the signature algorithm identifier by name.
   */
  public int getSignatureAlgorithm(String name) throws Exception {

    // Reverse lookup by value, case-insensitive; if two ids map to the same name, whichever the
    // hash table yields first wins.
    Enumeration keys = sigAlgMap.keys();

    while (keys.hasMoreElements()) {

      String key = (String) keys.nextElement();

      if (sigAlgMap.getProperty(key).equalsIgnoreCase(name)) {
        // Map keys are expected to be decimal ids; a non-numeric key whose value matches throws
        // NumberFormatException.
        return Integer.parseInt(key);
      }
    }
    throw new Exception(WMLLogFacility.getString("WML_SignAlgorithmNotSupported",
      new Object[]{name}));
  }

  /**
   * Returns the signature algorithm name.
   */
  public String getSignatureAlgorithmName() {
    // Returns null for ids not present in the map, which the string forms then print as "null".
    return sigAlgMap.getProperty(String.valueOf(algorithm));
  }

  /**
   * Writes the ECDSA or RSA signature data sequence.
   *
   * @param out The output stream.
   */
  public long encode(OutputStream out) throws IOException {

    TLSOutputStream tout = (out instanceof TLSOutputStream) ?
      (TLSOutputStream) out : new TLSOutputStream(out);

    long cnt = 0L;

    // The algorithm is written as one unsigned byte, so only ids from 0 to 255 encode faithfully.
    tout.writeUInt8(algorithm);
    cnt++;

    switch (algorithm) {

      case NO_SIGNATURE:
        break;

      case ECDSA_SHA_P1363:
      case RSA_SHA_PKCS1:

        if (signature != null) {
          // The 16-bit length prefix limits the signature to 65535 bytes.
          tout.writeUInt16Array(signature);
          cnt += (2L + (long) signature.length);
        }
        else {
          throw new IOException(WMLLogFacility.getString(
            "WML_SignatureIsNull"));
        }
        break;

      default:
        // Unknown ids are rejected on encode, although set and decode accept any value.
        throw new IOException(WMLLogFacility.getString(
          "WML_SignAlgorithmNotSupported",
          new Object[]{String.valueOf(algorithm)}));
    }
    return cnt;
  }

  /**
   * Sets the signature information structure contents.
   *
   * @param algorithm algorithm id
   * @param sig The signature for <code>algorithm</code>.
   */
  public void set(int algorithm, byte[] sig) {
    this.algorithm = algorithm;
    signature = sig;
  }

  /**
   * Returns a pretty-print string representation.
   */
  public String toString(int ilen) {

    String indent = Indent.indent(ilen);
    String indent2 = Indent.indent(ilen + 2);
    String indent3 = Indent.indent(ilen + 4);
    StringBuffer sb = new StringBuffer();

    sb.append(indent).append("struct (Signature) {").append(nl);
    sb.append(indent2).append("DataSignatureAlgorithm algorithm (").append(
      getSignatureAlgorithmName()).append("(").append(algorithm).append("))").
      append(nl);
    sb.append(indent2).append("case (").append(getSignatureAlgorithmName()).append("(").append(algorithm).append(")) {").append(nl);

    if (signature != null) {
      sb.append(indent3).append("opaque signature<0..2^16-1> (");
      sb.append(ArrayUtils.toHex(ilen + 6, signature)).append(nl);
      sb.append(indent3).append(")").append(nl);
    }

    sb.append(indent2).append("}").append(nl);
    sb.append(indent).append("}").append(nl);

    return sb.toString();
  }

  /**
   * Returns a user friendly string representation.
   */
  public String toFriendlyString(int ilen) {

    String indent = Indent.indent(ilen);
    StringBuffer sb = new StringBuffer();

    sb.append(indent).append(DATA_SIGNATURE_ALGORITHM).append(
      getSignatureAlgorithmName()).append(nl);
    sb.append(indent).append(SIGNATURE_VALUE);

    if (signature != null) {
      sb.append(ArrayUtils.toHex(signature, ' '));
    }
    else {
      sb.append(NULL_VALUE);
    }
    sb.append(nl);

    return sb.toString();
  }
}
