/*
 * Defines the country-name string choice: a printable string, or a UTF8 string that is flagged
 * illegal and accepted only when the current compliance policy allows it. checkConstraint requires
 * exactly two characters unless the policy permits other lengths. In that case it checks the
 * policy's range and may log any length other than two.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnCompliancePolicy;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnLogger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnPrintableString;
import com.pribenix.asn.AsnSizeConstraint;

public class X520CountryName extends DirectoryString
{
  static private Class printableStringClass;
  static private Class utf8StringClass;

  protected static AsnMember info[] = {
      new AsnMember(printableStringClass == null ? printableStringClass = classForName("com.pribenix.asn.AsnPrintableString"):printableStringClass, "Printable Type", false, new AsnSizeConstraint(1, AsnSizeConstraint.MAX)),
      new AsnMember(utf8StringClass == null ? utf8StringClass =  classForName("com.pribenix.asn.AsnUTF8String"):utf8StringClass, "UTF8 Type", false, new AsnSizeConstraint(1, AsnSizeConstraint.MAX)).flagIllegal()};

  public X520CountryName()
  {
    super(info);
  }

  public X520CountryName(String p)
  {
    super(info);
    setValue(p);
  }

  /**
   * For example, "USA" with an allowed range of {2, 3} passes and, if discrepancy logging is on,
   * is logged; with no allowance it fails, and the message reports bounds of 2 to 2.
   */
  protected void checkConstraint() throws AsnException
  {
    String  value = getValue();

    if (AsnCompliancePolicy.getCurrentPolicy().allowIllegalCountryNameLength())
    {
      int[] illegalCountryNameLengthRange = AsnCompliancePolicy.getCurrentPolicy().getIllegalCountryNameLengthRange();
      if (value.length() < illegalCountryNameLengthRange[0] || value.length() > illegalCountryNameLengthRange[1])
      {
        doThrow(value, illegalCountryNameLengthRange);
      }

      if (AsnCompliancePolicy.getCurrentPolicy().logEncodingDiscrepancies() && value.length() != 2)
      {
        AsnLogger.getCurrentLogger().logEvent(3, this, "I just read an illegal country name of length {" + value.length() + "}");
      }
    }
    else if (value.length() != 2)
    {
      doThrow(value, null);
    }
  }

  /**
   * Lets the current policy decide whether the UTF8 member flagged illegal may be accepted.
   */
  protected boolean allowIllegalMembers()
  {
    return AsnCompliancePolicy.getCurrentPolicy().allowIllegalCountryNameEncodings();
  }

  /**
   * Builds a PrintableString from the given value, which matches the first, legal member.
   */
  protected AsnObject createNewDefaultString(String value)
  {
    return new AsnPrintableString(value);
  }

  private void doThrow(String value, int[] illegalCountryNameLengthRange) throws AsnException
  {
    // A null range means the strict case, so both reported bounds fall back to 2.
    int lower = illegalCountryNameLengthRange != null ? illegalCountryNameLengthRange[0]:2;
    int upper = illegalCountryNameLengthRange != null ? illegalCountryNameLengthRange[1]:2;
    throw new AsnException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_CountryNameConstraint", new Object[] { value, new Integer(value.length()), new Integer(lower), new Integer(upper) }));
  }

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
