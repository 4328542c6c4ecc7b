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
    // The policy lifts the character set but never the one-byte limit, so a char above 0xFF is
    // still rejected. The policy is read again for every char checked.
    return isPrintable(ch)
      || (ch <= 0xFF && AsnCompliancePolicy.getCurrentPolicy().allowIllegalPrintableStringCharacters());
  }

  //
  // Implement abstract method: convert into proper format
  //
  protected String convert(byte[] buf, int offset, int len) throws IOException {
    char[] chars = new char[len];
    for (int i = 0; i < len; i++) {
      // The mask keeps bytes 0x80 to 0xFF in the range the policy can admit; without it they would
      // sign-extend past 0xFF and always fail.
      chars[i] = (char) (buf[offset + i] & 0xFF);
      if (!allowed(chars[i]))
        throw new AsnException(AsnLogFacility.getString("Asn_InvPrintableChar", new Object[] {Integer.toHexString(chars[i])}));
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
      if (!allowed(ch))
        throw new IllegalArgumentException(AsnLogFacility.getString("Asn_InvPrintableChar", new Object[] {Integer.toHexString(ch)}));
      // allowed() has already limited ch to 0xFF, so the cast keeps every bit.
      bytes[i] = (byte) ch;
    }
    return bytes;
  }
}
