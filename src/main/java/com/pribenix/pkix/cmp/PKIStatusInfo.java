package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnNamedBitString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.utils.Bits;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StringUtils;

/**
 * This is used to return the status of a PKIX CMP transaction. It can include a text string as well
 * as a list of failures, represented as a bit string. The class hierarchy is:
 *
 * <pre>
 * PKIStatusInfo ::= SEQUENCE {
 *    status        PKIStatus,
 *    statusString  PKIFreeText OPTIONAL,
 *    failInfo      FailInfo    OPTIONAL
 *   }
 * </pre>
 *
 */
public class PKIStatusInfo extends AsnSequence
{

  /** The various status values we can use */
  public static final int STATUS_GRANTED                = 0;
  /**
   * These values are the PKIStatus integers written into slot 0; getStatusString maps them to text
   * through the key "PSI_Status_" plus the number.
   */
  public static final int STATUS_GRANTED_MODS           = 1;
  public static final int STATUS_REJECTED               = 2;
  public static final int STATUS_WAITING                = 3;
  public static final int STATUS_REVOCATION_WARNING     = 4;
  public static final int STATUS_REVOCATION_NOTIFICATION= 5;
  public static final int STATUS_KEY_UPDATE_WARNING     = 6;

  /** The various failure values we can use */
  public static final int FAILURE_BAD_ALGORITHM     = 0;
  /**
   * Each value is a bit position in the failure bit string, so bit 9 set means FAILURE_BAD_POP.
   */
  public static final int FAILURE_BAD_INTEGRITY     = 1;
  public static final int FAILURE_BAD_REQUEST       = 2;
  public static final int FAILURE_BAD_TIME          = 3;
  public static final int FAILURE_BAD_CERTIFICATE_ID= 4;
  public static final int FAILURE_BAD_FORMAT        = 5;
  public static final int FAILURE_WRONG_AUTHORITY   = 6;
  public static final int FAILURE_INCORRECT_DATA    = 7;
  public static final int FAILURE_MISSING_TIMESTAMP = 8;
  public static final int FAILURE_BAD_POP           = 9;
  public static final int FAILURE_CERT_REVOKED      =10;
  public static final int FAILURE_CERT_CONFIRMED    =11;
  public static final int FAILURE_WRONG_INTEGRITY   =12;
  public static final int FAILURE_BAD_RECIP_NONCE   =13;
  public static final int FAILURE_TSA_TIME_NOT_AVAILABLE    =14;
  public static final int FAILURE_TSA_UNACCEPTED_POLICY     =15;
  public static final int FAILURE_TSA_UNACCEPTED_EXTENSION  =16;
  public static final int FAILURE_ADD_INFO_NOT_AVAILABLE    =17;
  public static final int FAILURE_BAD_SENDER_NONCE  =18;
  public static final int FAILURE_BAD_CERT_TEMPLATE =19;
  public static final int FAILURE_SIGNER_UNTRUSTED  =20;
  public static final int FAILURE_TXID_IN_USE       =21;
  public static final int FAILURE_UNSUPP_VERSION    =22;
  public static final int FAILURE_NOT_AUTHORIZED    =23;
  public static final int FAILURE_SYSTEM_UNAVAIL    =24;
  public static final int FAILURE_SYSTEM_FAILURE    =25;
  public static final int FAILURE_DUPLICATE_CERT_REQ=26;

  /** Member naming strings */
  public static final String STATUS           = "Status";
  public static final String TEXT_INFO        = "Text Information";
  public static final String FAILURE_INFO     = "Failure Information";

  /** Sequence info array. */
  private static AsnMember[] info = {
    new AsnMember(PKIStatusInfo.asnIntegerClass == null ?
      (asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")) : PKIStatusInfo.asnIntegerClass,
      STATUS, false),
    new AsnMember(PKIStatusInfo.pkiFreeTextClass == null ?
      (pkiFreeTextClass = loadClass("com.pribenix.pkix.cmp.PKIFreeText")) : PKIStatusInfo.pkiFreeTextClass,
      TEXT_INFO, true),
    new AsnMember(PKIStatusInfo.asnNamedBitStringClass == null ?
      (asnNamedBitStringClass = loadClass("com.pribenix.asn.AsnNamedBitString")) : PKIStatusInfo.asnNamedBitStringClass,
      FAILURE_INFO, true) };

  /** Some strings for formatting this thing well. */
  private static final String nl = StringUtils.NL;
  /**
   * These headings are fetched once during class initialization; toFriendlyString indents
   * continuation lines by DETAILS_H's length so they line up under it.
   */
  private static final String STATUS_H = CMPLogFacility.getString("PSI_Status");
  private static final String REASONS_H= CMPLogFacility.getString("PSI_Reasons");
  private static final String DETAILS_H= CMPLogFacility.getString("PSI_Details");

  /** Objects for constructing objects from a class name */
  static Class asnIntegerClass;
  static Class pkiFreeTextClass;
  static Class asnNamedBitStringClass;

  /**
   * Construct a <code>PKIStatusInfo</code> sequence. This is just an <code>AsnSequence</code>
   * with the requisite structure.
   */
  public PKIStatusInfo()
  {
    super(info);
  }

  /**
   * Construct a <code>PKIStatusInfo</code> sequence with the specified parameters. Notably, the
   * <code>freeText</code> generates its own <code>PKIFreeText</code> object.
   *
   * @param status The transaction status, must be one of those above
   * @param freeText The text to accompany the status (or <code>null</code>)
   * @param failure The bit string of transaction failures (or <code>null</code>)
   */
  public PKIStatusInfo(int status, String freeText, Bits failure)
  {
    this();
    // Status is mandatory; it is wrapped as an AsnInteger with no check that the value is one of
    // the constants above.
    setValue(0, new AsnInteger(status));
    if (freeText != null) setValue(1, new PKIFreeText(freeText));
    if (failure != null) setValue(2, new AsnNamedBitString(failure));
  }

  /**
   * Retrieve the status code.
   *
   * @return The status code as an integer
   */
  public int getStatus()
  {
    // This throws if status was never set, since getValue(0) then yields nothing to cast.
    return ((AsnInteger)getValue(0)).getInt();
  }

  /**
   * Retrieve the text information, if any, from this status.
   *
   * @return The <code>PKIFreeText</code> sequence or <code>null</code>
   */
  public PKIFreeText getTextInfo()
  {
    return (PKIFreeText)getValue(1);
  }

  /**
   * Retrieve the failure information, if any, from this status.
   *
   * @return The <code>Bits</code> or <code>null</code>
   */
  public Bits getFailureInfo()
  {
    AsnNamedBitString failures = (AsnNamedBitString)getValue(2);
    // A failure member that was never set gives null here, not an empty Bits.
    return failures != null ? failures.getValue() : null;
  }

  /**
   * Construct a friendly string representing this sequence. Don't be alarmed if it spans multiple
   * lines.
   *
   * @param ind The number of spaces to indent every line of the returned <code>String</code>
   * @return A string representation of this object including newlines
   */
  public String toFriendlyString(int ind)
  {
    Bits failures = getFailureInfo();
    StringBuffer reasons = new StringBuffer();
    if (failures != null) {
      // For set bits 2 and 9 this builds "\"<text 2>\", \"<text 9>\", " before the trailing
      // separator is cut.
      for (int i=0; i<failures.size(); i++)
        if (failures.get(i))
          reasons.append('"').append(getFailureString(i)).append("\", ");
      // This drops the final ", " (two characters); the length check skips strings where no bit
      // was set.
      if (reasons.length() > 0) reasons.setLength(reasons.length()-2);
    }

    PKIFreeText status = getTextInfo();
    StringBuffer details = new StringBuffer();
    if (status != null && status.size() > 0) {
      // The first text line follows the heading directly; later lines get their own indent.
      details.append(status.getText(0)).append(nl);
      for (int i=1; i<status.size(); i++)
        Indent.indent(details, ind+DETAILS_H.length()).append(status.getText(i)).append(nl);
      // This removes the last newline so the caller's own nl ends the details line.
      details.setLength(details.length()-nl.length());
    }

    String indent = Indent.indent(ind);
    return new StringBuffer().append(indent)
      .append(STATUS_H).append(getStatusString(getStatus())).append(nl)
      .append(indent).append(REASONS_H).append((Object) reasons).append(nl)
      .append(indent).append(DETAILS_H).append((Object) details).append(nl)
      .toString();
  }

  /**
   * Retrieve a string for the specified status.
   */
  public static final String getStatusString(int status)
  {
    // Status 2 looks up the key "PSI_Status_2".
    return CMPLogFacility.getString("PSI_Status_"+status);
  }

  /**
   * Retrieve a string for the specified failure.
   */
  public static final String getFailureString(int status)
  {
    // Bit 9 looks up the key "PSI_Failure_9".
    return CMPLogFacility.getString("PSI_Failure_"+status);
  }

  /**
   * A helper function to load classes during static initialization, rethrowing any
   * ClassNotFoundExceptions as Errors, since in order to do anything sensible or useful, we have
   * to have these classes available.
   *
   * @param name The name of a class to load that isn't available within this package
   * @return The Class object
   */
  static Class loadClass(String name)
  {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      // A missing class becomes an Error during static initialization.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
