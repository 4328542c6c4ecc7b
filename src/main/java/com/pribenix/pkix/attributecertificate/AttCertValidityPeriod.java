package com.pribenix.pkix.attributecertificate;

import com.pribenix.asn.AsnGeneralizedTime;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

import java.util.Calendar;

/**
 * AttCertValidityPeriod ::= SEQUENCE {
 *     notBeforeTime  GeneralizedTime,
 *     notAfterTime   GeneralizedTime
 * }
 */
public class AttCertValidityPeriod extends AsnSequence {
  public static final String BEFORE = "Not Before";
  public static final String AFTER  = "Not After";
  /**
   * One cached class serves both members, since both times share the same type.
   */
  static Class classAsnGeneralizedTime;
  private static AsnMember[] info = {
      new AsnMember(classAsnGeneralizedTime == null ? classAsnGeneralizedTime =
          classForName("com.pribenix.asn.AsnGeneralizedTime")
          : classAsnGeneralizedTime,
          BEFORE,
          false),
      new AsnMember(classAsnGeneralizedTime == null ? classAsnGeneralizedTime =
          classForName("com.pribenix.asn.AsnGeneralizedTime")
          : classAsnGeneralizedTime,
          AFTER,
          false),
  };

  /**
   * Create an empty structure.
   */
  public AttCertValidityPeriod() {
    super(info);
  }

  /**
   * Create a structure with specified values.
   *
   * @param notBeforeTime AsnGeneralizedTime
   * @param notAfterTime  AsnGeneralizedTime
   */
  public AttCertValidityPeriod(AsnGeneralizedTime notBeforeTime, AsnGeneralizedTime notAfterTime) {
    super(info);
    setValue(0, notBeforeTime);
    setValue(1, notAfterTime);
  }

  /**
   * Create an instance of AttCertValidityPeriod with the given start and expiration
   * values represented as Calendar object instances.
   *
   * @param beforeCal Calendar
   * @param afterCal  Calendar
   */
  public AttCertValidityPeriod(Calendar beforeCal, Calendar afterCal) {
    super(info);
    setValue(0, new AsnGeneralizedTime(beforeCal));
    setValue(1, new AsnGeneralizedTime(afterCal));
  }

  /**
   * Set the start time as the present time, and the expiration time as
   * the present time plus the given days, hours and minutes.
   *
   * @param days  int, number of days valid
   * @param hours int, number of hours valid
   * @param mins  int, number of minutes valid
   */
  public AttCertValidityPeriod(int days, int hours, int mins) {
    // The start is read first so the expiry is never earlier than it; days, hours and minutes add
    // up, e.g. (1, 2, 30) gives start plus 26.5 hours. Negative values move the expiry back and
    // may put it before the start.
    super(info);
    Calendar beforeCal = Calendar.getInstance();
    Calendar afterCal = Calendar.getInstance();
    afterCal.add(Calendar.DATE, days);
    // Calendar.HOUR moves the 12-hour field but still adds whole hours to the time, so 13 here
    // advances 13 hours.
    afterCal.add(Calendar.HOUR, hours);
    afterCal.add(Calendar.MINUTE, mins);
    setValue(0, new AsnGeneralizedTime(beforeCal));
    setValue(1, new AsnGeneralizedTime(afterCal));
  }

  /**
   * Return the start time as a Calendar object.
   *
   * @return Calendar
   */
  public Calendar getStart() {
    // Throws NullPointerException if the start was never set, as with the bare constructor.
    return (((AsnGeneralizedTime)getValue(0)).getValue());
  }

  /**
   * Return the expiration time as a Calendar object.
   *
   * @return Calendar
   */
  public Calendar getExpiration() {
    return (((AsnGeneralizedTime)getValue(1)).getValue());
  }


  // Loads a class by name for the member table.
  static Class classForName(String name) {
    try { return Class.forName(name); }
    catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
