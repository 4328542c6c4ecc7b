package com.pribenix.asn;

import com.pribenix.utils.StaticLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * GeneralString whose bytes are converted with the iso-2022-jp charset in both directions.
 */
public class AsnGeneralString
extends AsnString {
  /**
   * Creates uninitialized instant.
   */
  public AsnGeneralString() {
    super(AsnTag.TagGeneralString);
  }

  /**
   * Creates an instant with the given value.
   *
   * @param value Value of this
   */
  public AsnGeneralString(String value) {
    super(AsnTag.TagGeneralString, value);
  }

  //
  // Implement abstract method: convert into proper format
  //
  protected String convert(byte[] buf, int offset, int len)
      throws IOException {
    // An unsupported charset here raises UnsupportedEncodingException, an IOException, so it
    // reaches the caller as a decode failure.
    return new String(buf, offset, len, "iso-2022-jp");
  }

  //
  // Implement abstract method: convert into proper format
  //
  protected byte[] convert(String str) {
    try {
      // Encoding cannot throw a checked IOException, so a missing charset is logged and turned
      // into an Error.
      return str.getBytes("iso-2022-jp");
    }
    catch (UnsupportedEncodingException e) {
      // Log any unexpected exception
      StaticLog.write(AsnLogFacility.getFacility(), 2, e);

      // This error should not occur
      // This error indicates that the standard character encoding is not supported
      // by the JVM
      throw new Error(e.toString());
    }
  }
}
