package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

import java.math.BigInteger;

/** Identification information for an non-self-signed certificate.  <b>Changes
  * to this object require corresponding changes to 
  * <code>PKIX1ImplicitLogFacility</code> and the <code>.properties</code>
  * files.</b>
  *
  * @see com.pribenix.pkix.pkix1implicit.GeneralNames
  * @see com.pribenix.logging.LogFacility
  * @see com.pribenix.pkix.pkix1implicit.PKIX1ImplicitLogFacility
  */
public class AuthorityKeyIdentifier extends AsnSequence {
  /** Key identifier.
    */
  public static final String IDENTIFIER
    = PKIX1ImplicitLogFacility.getString("PKIX1Implicit_KeyIdentifier");

  /** Names of the issuer of the certificate.
    */
  public static final String NAMES
    = PKIX1ImplicitLogFacility.getString("PKIX1Implicit_Names");

  /** Serial number of the certificate.
    */
  public static final String SERIAL
    = PKIX1ImplicitLogFacility.getString("PKIX1Implicit_CertificateSerialNumber");

  /** Tag identifying the key identifier.
    */
  public final static AsnTag identifierTag = new AsnTag(0L, false);

  /** Tag identifying name information.
    */
  public final static AsnTag nameTag = new AsnTag(1L, false);

  /** Tag identifying the serial number.
    */
  public final static AsnTag serialTag = new AsnTag(2L, false);

  /** Description of <code>AuthorityKeyIdentifier</code> members.
    */
  private static AsnMember info[] = {
    new AsnMember(AuthorityKeyIdentifier.octetStringClass == null ? AuthorityKeyIdentifier.octetStringClass = AuthorityKeyIdentifier.loadClass("com.pribenix.asn.AsnOctetString") : AuthorityKeyIdentifier.octetStringClass, IDENTIFIER, identifierTag, true),
    new AsnMember(AuthorityKeyIdentifier.generalNamesClass == null ? AuthorityKeyIdentifier.generalNamesClass = AuthorityKeyIdentifier.loadClass("com.pribenix.pkix.pkix1implicit.GeneralNames") : AuthorityKeyIdentifier.generalNamesClass, NAMES, nameTag, true),
    new AsnMember(AuthorityKeyIdentifier.integerClass == null ? AuthorityKeyIdentifier.integerClass = AuthorityKeyIdentifier.loadClass("com.pribenix.asn.AsnInteger") : AuthorityKeyIdentifier.integerClass, SERIAL, serialTag, true)};
  /**
   * All three members are optional and carry context tags [0], [1] and [2], so each one can be
   * told apart when the others are absent.
   */
  static Class octetStringClass;
  static Class generalNamesClass;
  static Class integerClass;

  /** Default constructor.
    */
  //////////////////////////////////////////////////////////////////////////
  public AuthorityKeyIdentifier() {
    super(info);
  }

  /** Constructs an object identifying the key used by an issuing
    * certificate.
    */
  //////////////////////////////////////////////////////////////////////////
  public AuthorityKeyIdentifier(byte[] identifier) {
    super(info);

    // Only the key identifier is set, so the names and serial number stay absent, which
    // checkConstraint accepts.
    setValue(0, new AsnOctetString(identifier));
  }

  /** Constructs an object identifying the certificate used by an issuing
    * certificate.
    */
  //////////////////////////////////////////////////////////////////////////
  public AuthorityKeyIdentifier(GeneralNames names, BigInteger serialNumber) {
    super(info);

    // The names and serial number are set together, as checkConstraint requires.
    setValue(1, names);
    setValue(2, new AsnInteger(serialNumber));
  }

  /** Access the key identifier object.
    *
    * @return a byte array containing the key identifier or <code>null</code>
    */
  ///////////////////////////////////////////////////////////////////////////
  public byte[] getKeyIdentifier() {
    AsnOctetString identifier = (AsnOctetString)getValue(0);

    // Null means the optional identifier was absent, not that it was empty.
    return identifier != null ? identifier.getValue() : null;
  }

  /** Access the certificate issuer object.
    *
    * @return a <code>GeneralNames</code> object or <code>null</code>
    */
  ///////////////////////////////////////////////////////////////////////////
  public GeneralNames getCertIssuer() {
    return (GeneralNames)getValue(1);
  }

  /** Access serial number object.
    *
    * @return a <code>BigInteger</code> object or <code>null</code>
    */
  ///////////////////////////////////////////////////////////////////////////
  public BigInteger getSerialNumber() {
    AsnInteger serialNumber = (AsnInteger)getValue(2);

    return serialNumber != null ? serialNumber.getBigInteger() : null;
  }

  /** Checks constraints on the object.  The serial number must be absent if
    * the issuer name is absent and vice versa.
    *
    * @throws com.pribenix.asn.AsnException thrown if only one of the
    *         issuer names and the serial number is present
    */
  //////////////////////////////////////////////////////////////////////////
  public void checkConstraint() throws AsnException {
    String errorText;

    // The issuer names (index 1) and the serial number (index 2) must be both present or both
    // absent; the key identifier is not checked.
    if (getValue(1) != null) {
      if (getValue(2) == null) {
        errorText
          = PKIX1ImplicitLogFacility.getString("PKIX1Implicit_SerialNumberAbsent");
        throw new AsnException(errorText);
      }
    } else if (getValue(2) != null) {
      errorText
        = PKIX1ImplicitLogFacility.getString("PKIX1Implicit_SerialNumberPresent");
      throw new AsnException(errorText);
    }
  }

  static Class loadClass(String toMake) {
    try {
      return Class.forName(toMake);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
