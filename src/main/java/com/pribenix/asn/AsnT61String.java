package com.pribenix.asn;

import java.io.IOException;

/** The 8-bit string class for T61Strings. This class supports parsing of
 * these strings using ISO8859-1 (ISO Latin 1).   
 */
public class AsnT61String extends AsnString {                                                     
  /** The constructor for this class.                                    
   */                                        
  public AsnT61String()
  {  
    super(AsnTag.TagT61String);
  }
  /** Utility constructor - allows creating a T61String from a String.
    @param contentParam The initializer for this string.
   */
  public AsnT61String(String contentParam)
  {
    super(AsnTag.TagT61String, contentParam);
  }

  /**
   * Each byte maps straight to the Latin-1 code point of the same value; masking with 0xff stops
   * negative bytes from sign-extending.
   */
  protected String convert(byte[] contentArray, int start, int length) 
    throws IOException {
    char[] chArray = new char[length];
    for (int i = 0, j = start; i < length; ++i, ++j) {
      chArray[i] = (char)(contentArray[j] & 0xff);
    }
    return new String(chArray);
  }
  
  protected byte[] convert(String value)
    throws IllegalArgumentException {
    byte[] content = new byte[value.length()];  
    for (int i = 0; i < content.length; ++i) {
      char ch = value.charAt(i);
      // Characters above 0xFF cannot be stored in one byte, so the conversion fails instead of
      // truncating.
      if (ch > 0xFF) {
        throw new IllegalArgumentException(AsnLogFacility.getString("Asn_InvT61Char", new Object[] { "\\u" + Integer.toHexString(ch)}));
      }
      content[i] = (byte)ch;
    }
    return content;
  }
}
