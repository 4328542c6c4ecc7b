/*
 * Holds a SET OF SecurityCategory that must have between one and SIZE entries. The element class
 * is loaded on first use into securityCategoryClass.
 */
package com.pribenix.smime;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSetOf;

/**
 * Object to hold array of security categories.<br>
 * <pre>
 * SecurityCategories ::= SET SIZE (1..ub-security-categories) OF
 * SecurityCategory
 * </pre>
 * @see SecurityCategory
 * **/
public class SecurityCategories extends AsnSetOf {

  /**
   * Upper bound on the number of categories.
   */
  public static final int SIZE = 64;
	private static AsnMember info = new AsnMember(SecurityCategories.securityCategoryClass==null?
    (securityCategoryClass=loadClass("com.pribenix.smime.SecurityCategory")):SecurityCategories.securityCategoryClass, "Security Categories", false);
  static Class securityCategoryClass;

  public SecurityCategories() {
    super(info);
  }

  /**
   * Rejects empty sets and oversized ones: size 0 or 65 throws, while 1 and 64 pass.
   */
  protected void checkConstraint() throws AsnException {
    if(size() < 1 || size() > SIZE)
      throw new AsnException(SMIMELogFacility.getString("SMIME_MemberOutOfRange"));
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
