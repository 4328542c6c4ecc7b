/*
 * Models a value that is either an IA5 string or a directory string. setValue tries IA5 first and
 * falls back to a directory string. The static member table describes the two alternatives to the
 * choice base class. Its class objects are resolved through classForName the first time and kept
 * in static fields. getValue reads the text back from whichever alternative is set, and
 * checkConstraint rejects text longer than maxSize.
 */
package com.pribenix.pkcs.pkcs9;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIA5String;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnString;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1explicit.DirectoryString;

/** The PKCS9 string data type which can be of type IA5String or Directory
  * String.
  * @see com.pribenix.asn.AsnIA5String
  * @see com.pribenix.pkix.pkix1explicit.DirectoryString
  */
public class PKCS9String extends AsnChoice {
  private static final int DEF_MAX_SIZE = 255;
  public static final String IA5_STRING       = "IA5 String";
  public static final String DIRECTORY_STRING = "Directory String";

  /**
   * Upper bound on the text length that checkConstraint enforces; it starts at DEF_MAX_SIZE.
   */
  protected int maxSize = DEF_MAX_SIZE;

  protected static AsnMember[] info = {
      new AsnMember(PKCS9String.ia5StringClass ==
                    null ? (PKCS9String.ia5StringClass =
                            classForName("com.pribenix.asn.AsnIA5String")) :
                    PKCS9String.ia5StringClass, IA5_STRING, false),
      new AsnMember(PKCS9String.directoryStringClass ==
                    null ? (PKCS9String.directoryStringClass =
                            classForName("com.pribenix.pkix.pkix1explicit.DirectoryString")) :
                    PKCS9String.directoryStringClass, DIRECTORY_STRING, false)
  };

  static Class ia5StringClass;
  
  static Class directoryStringClass;
  
  public PKCS9String() {
    super(info);
  }

  public PKCS9String(AsnTag tag, AsnObject content) {
    super(info, tag, content);
  }

  public PKCS9String(String value) {
    this();
    setValue(value);
  }
  
  /**
   * Any IllegalArgumentException raised while building or setting the IA5 alternative switches to
   * a DirectoryString, and that string's own tag selects the alternative.
   */
  public void setValue(String value) {
    try {
      setChoice(AsnTag.TagIA5String, new AsnIA5String(value));
    }
    catch(IllegalArgumentException e) {
      DirectoryString str = new DirectoryString(value);
      setChoice(str.getTag(), str);
    }
  }
  
  /**
   * The current tag decides the cast: the IA5 tag reads an AsnString, and any other tag is treated
   * as a DirectoryString.
   */
  public String getValue() {
    return getTag().equals(AsnTag.TagIA5String) ?
        ((AsnString)getChoice()).getValue() :
        ((DirectoryString)getChoice()).getValue();
  }

  /**
   * Compares the character count of the chosen text with maxSize. For example, 256 characters
   * against the default 255 throws, with the text and the limit passed as arguments to message key
   * P9S_TooBig.
   */
  protected void checkConstraint() throws AsnException {
    if(getValue().length() > maxSize)
      throw new AsnException(
          PKCS9LogFacility.format(
              "P9S_TooBig",
              new Object[] { getValue(), new Integer(maxSize) }));
  }
  
  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, so it can be used inside a
   * static field initializer.
   */
  static Class classForName(String className) {
    try { return Class.forName(className); }
    catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }
} /*PKCS9String*/
