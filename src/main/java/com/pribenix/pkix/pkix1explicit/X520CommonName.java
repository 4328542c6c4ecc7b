/*
 * Defines the common-name string choice among teletext, printable, UTF8 and BMP encodings. Each is
 * limited to between 1 and a configurable maximum length that is read once when the class loads.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

public class X520CommonName extends DirectoryString
{
  public static final String TELETEXT    = "Teletext Type";
  public static final String PRINTABLE   = "Printable Type";
  public static final String UTF8        = "UTF8 Type";
  public static final String BMP         = "BMP Type";
  private static final String CN_MAX_PROPERTY = "CommonName.length.max";
  private static final String CN_MAX_DEFAULT = "64";

  /**
   * Takes the default 64 if the configured value is not a number.
   */
  private static int MAX_LENGTH = 0;

  /**
   * This block must stay above info, because static initializers run in textual order; placed
   * below it, every size constraint would be built with a maximum of 0. For example, a configured
   * "80" gives bounds of 1..80, while a missing property gives 1..64.
   */
  static
  {
    if (MAX_LENGTH == 0)
    {
      String maxLength = dnLengthConfig.getProperty(CN_MAX_PROPERTY, CN_MAX_DEFAULT);
      try
      {
        MAX_LENGTH = Integer.parseInt(maxLength);
      }
      catch (NumberFormatException nfe)
      {
        MAX_LENGTH = Integer.parseInt(CN_MAX_DEFAULT);
      }
    }
  }

  static private Class t61StringClass;
  static private Class printableStringClass;
  static private Class utf8StringClass;
  static private Class bmpStringClass;

  /**
   * Member order defines the choice indices, and all four members share the same size bounds.
   */
  protected static AsnMember info[] = {
      new AsnMember(t61StringClass == null ? t61StringClass = classForName("com.pribenix.asn.AsnT61String"):t61StringClass, TELETEXT, false, new AsnSizeConstraint(1, MAX_LENGTH)),
      new AsnMember(printableStringClass == null ? printableStringClass = classForName("com.pribenix.asn.AsnPrintableString"):printableStringClass, PRINTABLE, false, new AsnSizeConstraint(1, MAX_LENGTH)),
      new AsnMember(utf8StringClass == null ? utf8StringClass =  classForName("com.pribenix.asn.AsnUTF8String"):utf8StringClass, UTF8, false, new AsnSizeConstraint(1, MAX_LENGTH)),
      new AsnMember(bmpStringClass == null ? bmpStringClass = classForName("com.pribenix.asn.AsnBMPString"):bmpStringClass, BMP, false, new AsnSizeConstraint(1, MAX_LENGTH))};

  public X520CommonName()
  {
    super(info);
  }

  public X520CommonName(AsnTag constructedOptions, AsnObject replacement)
  {
    super(info, constructedOptions, replacement);
  }

  /**
   * Delegates to the no-argument constructor so that info is installed before the string is set.
   */
  public X520CommonName(String p)
  {
    this();
    setValue(p);
  }

  /**
   * Turns the checked lookup failure into an Error so the lookup can be thrown from static field
   * initializers.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException cnfe)
    {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
