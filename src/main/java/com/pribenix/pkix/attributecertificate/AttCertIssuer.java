package com.pribenix.pkix.attributecertificate;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.CertUtils;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1implicit.GeneralNames;
import com.pribenix.utils.ArrayUtils;

/**
 * The AttCertIssuer structure is a choice between a GeneralNames structure
 * and a V2Form structure.
 *
 * <pre>
 * AttCertIssuer ::= CHOICE {
 *     v1Form          GeneralNames,
 *     v2Form      [0] V2Form
 * }
 * </pre>
 */
public class AttCertIssuer extends AsnChoice {
  public static final String V1_FORM = "V1 Form";
  public static final String V2_FORM = "V2 Form";
  public static final AsnTag v2FormTag = new AsnTag(0, false);
  /**
   * These fields cache the member classes so the table below resolves each name through
   * classForName at most once; a missing class fails class initialization with
   * NoClassDefFoundError.
   */
  static Class classGeneralNames;
  static Class classV2Form;
  /**
   * Member order matters: the GeneralNames alternative is matched by its own tag, while V2Form is
   * recognized only by the context tag [0] held in v2FormTag.
   */
  private static AsnMember[] info = {
      new AsnMember(classGeneralNames == null ? classGeneralNames =
          classForName("com.pribenix.pkix.pkix1implicit.GeneralNames")
          : classGeneralNames, V1_FORM, false),
      new AsnMember(classV2Form == null ?
          classV2Form = classForName("com.pribenix.pkix.attributecertificate.V2Form")
          : classV2Form, V2_FORM, v2FormTag, false)
  };

  /**
   * Create a bare object suitable for object reflection or use in building
   * a larger structure.
   */
  public AttCertIssuer() {
    super(info);
  }

  /**
   * Create an object holding the value of a GeneralNames structure.
   *
   * @param names GeneralNames
   */
  public AttCertIssuer(GeneralNames names) {
    super(info);
    // The choice is keyed by the GeneralNames' own tag, so isV2(), getNames() and getInfo() treat
    // it as the v1 form.
    setChoice(names.getTag(), names);
  }

  /**
   * Create an object holding the value of an AttCertIssuer.V2Form.
   *
   * @param form V2Form
   */
  public AttCertIssuer(V2Form form) {
    super(info);
    setChoice(v2FormTag, form);
  }

  /**
   * Create an object holding the subject names of a Certificate structure.
   * Throws an exception if there are no subject names in the certificate.
   *
   * @param cert Certificate
   * @exception AsnException
   */
  public AttCertIssuer(Certificate cert) throws AsnException {
    super(info);

    // Throws if the certificate yields no subject names, since an issuer without names cannot be
    // encoded as the v1 form.
    GeneralNames subjectNames = CertUtils.getSubjectNames(cert, false);
    if (subjectNames == null)
      throw new AsnException(ACLogFacility.getString("CI_NoSubjectFound", new Object[] { cert }));
    setChoice(subjectNames.getTag(), subjectNames);
  }

  /**
   * Return whether the object holds an AttCertIssuer.V2Form object.
   *
   * @return boolean
   */
  public boolean isV2() {
    // Compares by identity: this is only true when the choice was set with the shared v2FormTag
    // instance, as the V2Form constructor does.
    return (defaultTag == v2FormTag);
  }

  /**
   * Return the GeneralNames object stored in the object, or null if the
   * stored object is not GeneralNames.
   */
  public GeneralNames getNames() {
    return ((defaultTag == v2FormTag) ? null : (GeneralNames)getChoice());
  }

  /**
   * Return the V2Form object stored in the object, or null if the stored
   * object is not a V2Form object.
   */
  public V2Form getInfo() {
    return ((defaultTag == v2FormTag) ? (V2Form)getChoice() : null);
  }

  /**
   * Return a string representation of the member that is suitable for using
   * in the GUI.
   *
   * @return String
   */
  public String toFriendlyString() {
    // Assumes the stored GeneralNames holds at least one name; an empty list fails in getName(0).
    if (!isV2()) // Simple case, first name
      return(getNames().getName(0).toString());

    V2Form v2 = getInfo();

    // If there is a GeneralNames component present, give its first member.
    if (v2.getIssuer() != null)
      return(v2.getIssuer().getName(0).toString());

    // Do the same on the issuer field of the IssuerSerial object in the v2 object,
    // if present, plus the serial number in hex.
    if (v2.getBaseCertID() != null) {
      IssuerSerial baseCert = v2.getBaseCertID();
      // The serial prints as colon-separated hex of its two's-complement bytes, so serial 255
      // shows as 00:FF.
      return(baseCert.getIssuer().getName(0).toString() + " / " + ArrayUtils.toHex(baseCert.getSerial().toByteArray(), ':'));
    }

    // As a last resort, give the type of the object digest in the V2Form.
    return(v2.getDigestInfo().getTypeString());
  }


  // Loads a class by name for the member table.
  static Class classForName(String name) {
    try { return Class.forName(name); }
    catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
