/*
 * Enumerated CRL reason code built on AsnEnumerated: two parallel static arrays pair each
 * localized label from PKIX1ImplicitLogFacility with its numeric code, and both constructors hand
 * them to the superclass, the second also giving an initial value.
 */
package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnEnumerated;

/** Indicates the reason a CRL was issued. <b>Changes to this object require
  * corresponding changes to <code>PKIX1ImplicitLogFacility</code> and the
  * <code>.properties</code> files.</b>
  *
  * @see com.pribenix.pkix.pkix1implicit.ReasonFlags
  * @see com.pribenix.logging.LogFacility
  * @see com.pribenix.pkix.pkix1implicit.PKIX1ImplicitLogFacility
  */
public class CRLReason extends AsnEnumerated {
  public static final int REASON_UNSPECIFIED = 0;
  public static final int REASON_KEY_COMPROMISE = 1;
  public static final int REASON_CA_COMPROMISE = 2;
  public static final int REASON_AFFILIATION_CHANGED = 3;
  public static final int REASON_SUPERSEDED = 4;
  public static final int REASON_CESSATION_OF_OPERATION = 5;
  public static final int REASON_CERTIFICATE_HOLD = 6;
  /**
   * The codes jump from 6 to 8, so there is no constant for 7 and position 7 in the arrays holds
   * code 8.
   */
  public static final int REASON_REMOVE_FROM_CRL = 8;

  /**
   * Labels are read from the log facility resource strings once, at class load; entry i names the
   * code at values[i], so reordering one array without the other mismatches them.
   */
  private static String identifiers[]
    = {PKIX1ImplicitLogFacility.getString("CRLR_Unspecified"),
       PKIX1ImplicitLogFacility.getString("CRLR_KeyCompromise"),
       PKIX1ImplicitLogFacility.getString("CRLR_CACompromise"),
       PKIX1ImplicitLogFacility.getString("CRLR_AffiliationChanged"),
       PKIX1ImplicitLogFacility.getString("CRLR_Superseded"),
       PKIX1ImplicitLogFacility.getString("CRLR_CessationOfOp"),
       PKIX1ImplicitLogFacility.getString("CRLR_CertificateHold"),
       PKIX1ImplicitLogFacility.getString("CRLR_RemoveFromCRL")};
  private static int values[] = {REASON_UNSPECIFIED, REASON_KEY_COMPROMISE,
                                 REASON_CA_COMPROMISE,
                                 REASON_AFFILIATION_CHANGED, REASON_SUPERSEDED,
                                 REASON_CESSATION_OF_OPERATION,
                                 REASON_CERTIFICATE_HOLD, REASON_REMOVE_FROM_CRL};

  public CRLReason() {
    super(identifiers, values);
  }

  public CRLReason(int value) {
    super(identifiers, values, value);
  }
}
