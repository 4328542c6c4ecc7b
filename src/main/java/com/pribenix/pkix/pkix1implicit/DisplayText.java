/*
 * Text CHOICE with four string alternatives, visible, IA5, UTF8 and BMP, each under the same size
 * constraint; member classes are resolved by name at class load, and the shared member table, or
 * one the caller supplies, is passed to AsnChoice.
 */
package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

/** Provides text to be produced as a result of selecting an action.
  * <b>Changes to this object require corresponding changes to
  * <code>PKIX1ImplicitLogFacility</code> and the <code>.properties</code>
  * files.</b>
  *
  * @see com.pribenix.pkix.pkix1implicit.PolicyQualifierInfo
  * @see com.pribenix.logging.LogFacility
  * @see com.pribenix.pkix.pkix1implicit.PKIX1ImplicitLogFacility
  */
public class DisplayText extends AsnChoice {
  public static final String VISIBLE = "Visible Type";
  public static final String IA5 = "IA5 Type";
  public static final String UTF8 = "UTF8 Type";
  public static final String BMP = "BMP Type";

  /**
   * Each alternative carries AsnSizeConstraint(1, 200); being protected, the array can be reused
   * by a subclass through the array constructor.
   */
  protected static AsnMember info[] = {
    new AsnMember(DisplayText.visibleStringClass == null ? DisplayText.visibleStringClass = DisplayText.loadClass("com.pribenix.asn.AsnVisibleString") : DisplayText.visibleStringClass, VISIBLE, false, new AsnSizeConstraint(1, 200)),
    new AsnMember(DisplayText.ia5StringClass == null ? DisplayText.ia5StringClass = DisplayText.loadClass("com.pribenix.asn.AsnIA5String") : DisplayText.ia5StringClass, IA5, false, new AsnSizeConstraint(1, 200)),
    new AsnMember(DisplayText.utf8StringClass == null ? DisplayText.utf8StringClass = DisplayText.loadClass("com.pribenix.asn.AsnUTF8String") : DisplayText.utf8StringClass, UTF8, false, new AsnSizeConstraint(1, 200)),
    new AsnMember(DisplayText.bmpStringClass == null ? DisplayText.bmpStringClass = DisplayText.loadClass("com.pribenix.asn.AsnBMPString") : DisplayText.bmpStringClass, BMP, false, new AsnSizeConstraint(1, 200))
  };
  /**
   * These fields are declared after info, so when its initializer runs they are still null; each
   * ternary then loads the class and stores it, and these later declarations, having no
   * initializers, leave the stored values in place.
   */
  static Class visibleStringClass;
  static Class ia5StringClass;
  static Class utf8StringClass;
  static Class bmpStringClass;

  public DisplayText() {
    super(info);
  }

  public DisplayText(AsnMember info[]) {
    super(info);
  }

  public DisplayText(AsnTag tag, AsnObject selection) {
    super(info, tag, selection);
  }

  static Class loadClass(String toMake) {
    try {
      return Class.forName(toMake);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
