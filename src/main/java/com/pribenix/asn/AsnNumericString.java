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
  protected String convert(byte[] m1, int offset, int len) throws IOException {
    char[] m2 = new char[len];
    for (int i = 0; i < len; i++) {
      m2[i] = (char) (m1[offset + i] & 0xFF);
      if (!isNumeric(m2[i]))
        throw new AsnException(AsnLogFacility.getString("Asn_InvNumericChar", new Object[] {Integer.toHexString(m2[i])}));
    }
    return new String(m2);
  }

  //
  // Implement abstract method: convert into proper format
  //
  protected byte[] convert(String m) throws IllegalArgumentException {
    byte[] m3 = new byte[m.length()];
    for (int i = 0; i < m3.length; i++) {
      char ch = m.charAt(i);
      if (!isNumeric(ch))
        throw new IllegalArgumentException(AsnLogFacility.getString("Asn_InvNumericChar", new Object[] {Integer.toHexString(ch)}));
      m3[i] = (byte) ch;
    }
    return m3;
  }
}
