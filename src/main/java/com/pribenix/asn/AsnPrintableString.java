package com.pribenix.asn;

import java.io.IOException;

/**
 * PrintableString holds the letters, digits, space and the marks ' ( ) + , - . / : = ?,
 * one byte per char. When the current AsnCompliancePolicy allows illegal PrintableString
 * characters, any char from 0 to 0xFF is taken as its byte value instead.
 */
public class AsnPrintableString
extends AsnString {
  /**
   * Creates uninitialized instant.
   */
  public AsnPrintableString() {
    super(AsnTag.TagPrintableString);
  }

  /**
   * Creates an instant with the given value.
   *
   * @param value Value of this
   * @exception IllegalArgumentException if the value holds a char PrintableString does not allow
   */
  public AsnPrintableString(String value) {
    super(AsnTag.TagPrintableString, value);
  }

  /**
   * Tells whether ch is in the PrintableString set.
   */
  private static boolean isPrintable(char ch) {
    return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
      || " '()+,-./:=?".indexOf(ch) != -1;
  }

  private static boolean allowed(char ch) {
    return isPrintable(ch)
      || (ch <= 0xFF && AsnCompliancePolicy.getCurrentPolicy().allowIllegalPrintableStringCharacters());
  }

  //
  // Implement abstract method: convert into proper format
  //
  protected String convert(byte[] m1, int offset, int len) throws IOException {
    char[] m2 = new char[len];
    for (int i = 0; i < len; i++) {
      m2[i] = (char) (m1[offset + i] & 0xFF);
      if (!allowed(m2[i]))
        throw new AsnException(AsnLogFacility.getString("Asn_InvPrintableChar", new Object[] {Integer.toHexString(m2[i])}));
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
      if (!allowed(ch))
        throw new IllegalArgumentException(AsnLogFacility.getString("Asn_InvPrintableChar", new Object[] {Integer.toHexString(ch)}));
      m3[i] = (byte) ch;
    }
    return m3;
  }
}
