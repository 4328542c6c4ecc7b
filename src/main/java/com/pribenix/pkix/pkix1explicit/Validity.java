/*
 * Holds a start Time and an end Time as a two-member ASN.1 sequence. The times can be built from
 * Time objects, from Calendars, or from a span of years counted from now, and the getters return
 * them as Calendars.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

import java.util.Calendar;

public class Validity extends AsnSequence
{
  public static final String BEFORE       = "Not Before";
  public static final String AFTER        = "Not After";

  static private Class timeClass;

  /**
   * Both members share one Class lookup, because the second entry finds timeClass already set by
   * the first.
   */
  private static AsnMember info[] = {
      new AsnMember(timeClass == null ? timeClass = classForName("com.pribenix.pkix.pkix1explicit.Time"):timeClass, BEFORE, false),
      new AsnMember(timeClass == null ? timeClass = classForName("com.pribenix.pkix.pkix1explicit.Time"):timeClass, AFTER , false)};

  public Validity()
  {
    super(info);
  }

  public Validity(Time p, Time g)
  {
    super(info);
    setValue(0, p);
    setValue(1, g);
  }

  public Validity(Calendar p, Calendar g)
  {
    super(info);
    setValue(0, new Time(p));
    setValue(1, new Time(g));
  }

  public Validity(int years)
  {
    super(info);
    Calendar start = Calendar.getInstance();
    // Two separate instances are needed so that adding years to end leaves start at the current
    // moment; for example, years = 2 puts end about two years after start.
    Calendar end   = Calendar.getInstance();
    end.add(Calendar.YEAR, years);
    setValue(0, new Time(start));
    setValue(1, new Time(end));
  }

  public Calendar getStart()
  {
    return ((Time)getValue(0)).getTime();
  }

  public Calendar getExpiration()
  {
    return ((Time)getValue(1)).getTime();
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
