/*
 * Models an ASN.1 choice between a UTC time and a generalized time, holding one Calendar value.
 * The Calendar constructor picks the alternative by year, and the other two constructors pick it
 * explicitly. getTime reads whichever alternative is stored.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnTag;
import com.pribenix.asn.AsnTime;
import com.pribenix.asn.AsnUTCTime;

import java.util.Calendar;

public class Time extends AsnChoice {
  public static final int UTC_LIMIT = 2049;
  public static final String UTC      = "UTC Time";
  public static final String GENERAL  = "General Time";

  private static AsnMember info[] = {
    new AsnMember((Time.asnUtcTimeClass == null) ? Time.asnUtcTimeClass = classForName("com.pribenix.asn.AsnUTCTime") : Time.asnUtcTimeClass, UTC, false),
    new AsnMember((Time.pkixGeneralizedTimeClass == null) ? Time.pkixGeneralizedTimeClass = classForName("com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime") : Time.pkixGeneralizedTimeClass, GENERAL, false),
  };

  static Class asnUtcTimeClass;
  static Class pkixGeneralizedTimeClass;

  public Time() {
    super(info);
  }

  public
  Time(Calendar v) {
    super(info);
    // Years 1950 to 2049 inclusive use UTC time, and all others use generalized time. For example,
    // 2049 gives UTC time, while 2050 and 1949 give generalized time.
    if (v.get(Calendar.YEAR) <= UTC_LIMIT && v.get(Calendar.YEAR) > 1949) {
      defaultTag = AsnTag.TagUTCTime;
      choice = new AsnUTCTime(v);
    }
    else {
      defaultTag = AsnTag.TagGeneralizedTime;
      choice = new PKIXGeneralizedTime(v);
    }
  }

  public Time(AsnUTCTime v) {
    super(info, AsnTag.TagUTCTime, v);
  }

  public Time(PKIXGeneralizedTime v) {
    super(info, AsnTag.TagGeneralizedTime, v);
  }

  public Calendar getTime() {
    // The stored choice must be an AsnTime. On a Time that was built empty and never decoded, this
    // call fails.
    return ((AsnTime)getChoice()).getValue();
  }

  static Class classForName(String value) {
    try {
      return Class.forName(value);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
