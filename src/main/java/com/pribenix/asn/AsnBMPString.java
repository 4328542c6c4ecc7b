package com.pribenix.asn;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * BMPString holds chars of the Basic Multilingual Plane, two bytes per char, big-endian
 * (UTF-16BE).
 */
public class AsnBMPString
extends AsnString {
  /**
   * Creates uninitialized instant.
   */
  public AsnBMPString() {
    super(AsnTag.TagBMPString);
  }

  /**
   * Creates an instant with the given value.
   *
   * @param value Value of this
   */
  public AsnBMPString(String value) {
    super(AsnTag.TagBMPString, value);
  }

  //
  // Implement abstract method: convert into proper format
  //
  protected String convert(byte[] buf, int offset, int len) throws IOException {
    // Each char takes two octets, so an odd count means a cut encoding.
    if ((len & 1) != 0)
      throw new AsnException(AsnLogFacility.getString("Asn_InvBMPLength", new Object[] {Integer.valueOf(len)}));
    // Example: the octets 00 41 00 42 give "AB".
    return new String(buf, offset, len, StandardCharsets.UTF_16BE);
  }

  //
  // Implement abstract method: convert into proper format
  //
  protected byte[] convert(String str) {
    // Two octets per char; "A" gives 00 41.
    return str.getBytes(StandardCharsets.UTF_16BE);
  }
}
