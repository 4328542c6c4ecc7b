/*
 * Defines the locality-name string choice among teletext, printable, UTF8 and BMP encodings, each
 * limited to 1 to 128 characters. The string constructor installs those members before it sets the
 * value.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

public class X520LocalityName extends DirectoryString
{
  public static final String TELETEXT    = "Teletext Type";
  public static final String PRINTABLE   = "Printable Type";
  public static final String UTF8        = "UTF8 Type";
  public static final String BMP         = "BMP Type";
  static private Class t61StringClass;
  static private Class printableStringClass;
  static private Class utf8StringClass;
  static private Class bmpStringClass;
  /**
   * The four members keep this order, which fixes their choice indices; the constant names label
   * each alternative.
   */
  protected static AsnMember info[] = {
      new AsnMember(t61StringClass == null ? t61StringClass = classForName("com.pribenix.asn.AsnT61String"):t61StringClass, TELETEXT, false, new AsnSizeConstraint(1, 128)),
      new AsnMember(printableStringClass == null ? printableStringClass = classForName("com.pribenix.asn.AsnPrintableString"):printableStringClass, PRINTABLE, false, new AsnSizeConstraint(1, 128)),
      new AsnMember(utf8StringClass == null ? utf8StringClass =  classForName("com.pribenix.asn.AsnUTF8String"):utf8StringClass, UTF8, false, new AsnSizeConstraint(1, 128)),
      new AsnMember(bmpStringClass == null ? bmpStringClass = classForName("com.pribenix.asn.AsnBMPString"):bmpStringClass, BMP, false, new AsnSizeConstraint(1, 128))};

  public X520LocalityName()
  {
    super(info);
  }

  /**
   * Forwards a tag and a replacement object to DirectoryString together with this class's member
   * table.
   */
  public X520LocalityName(AsnTag constructedOptions, AsnObject replacement)
  {
    super(info, constructedOptions, replacement);
  }

  public X520LocalityName(String p)
  {
    this();
    setValue(p);
  }

  /**
   * Keeps no cache of its own; callers store the result in the static Class fields, and a failed
   * lookup becomes a NoClassDefFoundError.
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
