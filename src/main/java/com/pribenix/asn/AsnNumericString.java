package com.pribenix.asn;

import java.io.IOException;

/**
 * NumericString holds the digits 0 to 9 and space, one byte per char.
 */
public class AsnNumericString
extends AsnString {
  /**
   * Creates uninitialized instant.
   */
  public AsnNumericString() {
    super(AsnTag.TagNumericString);
  }

  /**
   * Creates an instant with the given value.
   *
   * @param value Value of this
   * @exception IllegalArgumentException if the value holds a char other than a digit or space
   */
  public AsnNumericString(String value) {
    super(AsnTag.TagNumericString, value);
  }

  private static boolean isNumeric(int ch) {
    return ch == ' ' || (ch >= '0' && ch <= '9');
  }

  //
  // Implement abstract method: convert into proper format
  //
  protected String convert(byte[] buf, int offset, int len) throws IOException {
    // Each input byte becomes exactly one char, so len 0 gives the empty string.
    char[] chars = new char[len];
    for (int i = 0; i < len; i++) {
      // The mask keeps high bytes unsigned: byte 0xB0 becomes char 0xB0, not 0xFFB0, so the error
      // message shows "b0".
      chars[i] = (char) (buf[offset + i] & 0xFF);
      if (!isNumeric(chars[i]))
        throw new AsnException(AsnLogFacility.getString("Asn_InvNumericChar", new Object[] {Integer.toHexString(chars[i])}));
    }
    return new String(chars);
  }

  //
  // Implement abstract method: convert into proper format
  //
  protected byte[] convert(String str) throws IllegalArgumentException {
    byte[] bytes = new byte[str.length()];
    for (int i = 0; i < bytes.length; i++) {
      char ch = str.charAt(i);
      if (!isNumeric(ch))
        throw new IllegalArgumentException(AsnLogFacility.getString("Asn_InvNumericChar", new Object[] {Integer.toHexString(ch)}));
      // Only ASCII digits and space pass the check, so the narrowing cast loses nothing.
      bytes[i] = (byte) ch;
    }
    return bytes;
  }
}
