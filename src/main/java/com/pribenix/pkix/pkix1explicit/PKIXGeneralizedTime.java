package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnGeneralizedTime;

import java.util.Calendar;

/**
 * GeneralizedTime as profiled by PKIX (RFC 5280): "YYYYMMDDHHMMSSZ" in UTC, without fractional
 * seconds. A time decoded with fractions keeps them on re-encoding.
 */
public class PKIXGeneralizedTime extends AsnGeneralizedTime {

  /**
   * The current time.
   */
  public PKIXGeneralizedTime() {
    super();
    // Must follow super(); cleared here so newly made times encode without fractional seconds.
    bMilliSecond = false;
  }

  public PKIXGeneralizedTime(Calendar time) {
    super(time);
    bMilliSecond = false;
  }
}
