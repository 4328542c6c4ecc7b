package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnBoolean;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

/** Basic constraints on a certificate include a field indicating if the
  * subject is a certifying authority as well as the length of certification
  * paths including the certificate. <b>Changes to this object require
  * corresponding changes to <code>PKIX1ImplicitLogFacility</code> and the
  * <code>.properties</code> files.</b>
  */
public class BasicConstraints extends AsnSequence {
  /** Textual description of the <i>CA</i> field.
    */
  public static final String CA
    = PKIX1ImplicitLogFacility.getString("PKIX1Implicit_CA");

  /** Textual description of the <i>PathLengthConstraints</i> field.
    */
  public static final String LENGTH
    = PKIX1ImplicitLogFacility.getString("PKIX1Implicit_PathLengthConstraints");

  /** Array of <code>AsnMember</code>s for this object.
    */
  private static AsnMember info[] = {
    new AsnMember(BasicConstraints.booleanClass == null ? BasicConstraints.booleanClass = BasicConstraints.loadClass("com.pribenix.asn.AsnBoolean") : BasicConstraints.booleanClass, CA, new AsnBoolean(false)),
    new AsnMember(BasicConstraints.integerClass == null ? BasicConstraints.integerClass = BasicConstraints.loadClass("com.pribenix.asn.AsnInteger") : BasicConstraints.integerClass, LENGTH, true)
  };
  /**
   * CA defaults to AsnBoolean(false), so getValue(0) is non-null even when CA was never set.
   */
  static Class booleanClass;
  static Class integerClass;

  /** The default constructor.
    */
  //////////////////////////////////////////////////////////////////////////
  public BasicConstraints() {
    super(info);
  }

  /** Constructor indicating if this is or is not a certifying authority.
    * The default value for the <i>CA</i> member is <code>false</code>.
    *
    * @param isCA <code>true</code> if this object is a certifying authority
    */
  //////////////////////////////////////////////////////////////////////////
  public BasicConstraints(boolean isCA) {
    super(info);

    setValue(0, new AsnBoolean(isCA));
  }

  /** Constructor indicating that this is a certifying authority and the
    * path length.
    *
    * @param length the length of permitted certification paths below this
    *        point in the certificate tree
    */
  //////////////////////////////////////////////////////////////////////////
  public BasicConstraints(int length) {
    super(info);

    // Giving a path length implies a CA, so CA is set to true as well.
    setValue(0, new AsnBoolean(true));
    setValue(1, new AsnInteger(length));
  }

  /** Determines if this object is a certifying authority.
    *
    * @return <code>true</code> if this object is a certifying authority
    */
  //////////////////////////////////////////////////////////////////////////
  public boolean isCA() {
    // Relies on the false default for CA; this would fail with a NullPointerException only if that
    // default were removed.
    return ((AsnBoolean)getValue(0)).getValue();
  }

  /** The length of permitted certification paths below this point in the
    * certificate tree.
    *
    * @return the length of the path, or -1 if it is absent
    */
  //////////////////////////////////////////////////////////////////////////
  public int pathLength() {
    AsnInteger length = (AsnInteger)getValue(1);

    // -1 means no limit was given. For example, BasicConstraints(0) returns 0, while
    // BasicConstraints(true) returns -1.
    return length == null ? -1 : length.getInt();
  }

  static Class loadClass(String toMake) {
    try {
      return Class.forName(toMake);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
