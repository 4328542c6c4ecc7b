package com.pribenix.asn;

import java.io.IOException;

/**
 * IA5String holds 7-bit characters only: byte values 0 to 0x7F, one byte per char.
 */
public class AsnIA5String
extends AsnString {
  /**
   * Creates uninitialized instant.
   */
  public AsnIA5String() {
    super(AsnTag.TagIA5String);
  }

  /**
   * Creates an instant with the given value.
   *
   * @param value Value of this
   */
  public AsnIA5String(String value) {
    super(AsnTag.TagIA5String, value);
  }

  //
  // Implement abstract method: convert into proper format
  //
  protected String convert(byte[] buf, int offset, int len) throws IOException {
    char[] chars = new char[len];

    // Convert byte values to char values, checking for negative values
    for (int i = 0, j = offset; i < len; i++, j++) {
      // Bytes are signed, so any octet of 0x80 or more shows up here as negative.
      if (buf[j] < 0) {
        throw new AsnException(AsnLogFacility.getString("Asn_Exception60", new Object[] {new Byte(buf[j])}));
      }
      chars[i] = (char) buf[j];
    }

    // Return a new string containing the characters
    return new String(chars);
  }

  //
  // Implement abstract method: convert into proper format
  //
  protected byte[] convert(String str) throws IllegalArgumentException {
    byte[] bytes = new byte[str.length()];

    // Convert characters to bytes,
    // checking that all characters can be represented as bytes
    for (int i = 0; i < bytes.length; i++) {
      char ch = str.charAt(i);
      if (ch > 0x7F) {
        // The error message shows the character cut to a byte, so chars above 0xFF show their low
        // byte.
        throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception60", new Object[] {new Byte((byte) ch)}));
      }

      bytes[i] = (byte) ch;
    }

    return bytes;
  }
}
