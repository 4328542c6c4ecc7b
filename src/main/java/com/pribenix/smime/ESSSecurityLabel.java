/*
 * Models an ASN.1 SET holding a required security-policy identifier and optional classification,
 * privacy mark and security categories. Because this is a SET, members are stored and read by
 * their tags rather than by position. The constructors add each optional member only when it is
 * usable: the classification only within 0..MAX, and the mark and categories only when they are
 * non-null. Each getter returns null, or -1 for the classification, when its member is absent.
 */
package com.pribenix.smime;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSet;
import com.pribenix.asn.AsnTag;

public class ESSSecurityLabel extends AsnSet {
  public static final String ID = "Security Policy Identifier";
  public static final String CLASSIFICATION = "Security Classification";
  public static final String PRIVACY = "Privacy Mark";
  public static final String CATEGORIES = "Security Categories";
  public static final int UNMARKED = 0;
  public static final int UNCLASSIFIED = 1;
  public static final int RESTRICTED = 2;
  public static final int CONFIDENTIAL = 3;
  public static final int SECRET = 4;
  public static final int TOPSECRET = 5;
  /**
   * Upper bound accepted for a classification; the named levels run from 0 to 5.
   */
  public static final int MAX = 256;

  public static final AsnTag tagId = AsnTag.TagObjectId;
  public static final AsnTag tagClassification = AsnTag.TagInteger;
  /**
   * Static and reassigned by each constructor that receives a mark, so it holds the tag of the
   * most recently supplied mark across all instances.
   */
  public static AsnTag tagPrivacy = null;
  public static final AsnTag tagCategories = AsnTag.TagSet;

  static Class asnObjectIdClass, asnIntegerClass, essPrivacyMarkClass, securityCategoriesClass;
  protected static AsnMember[] info = {
    new AsnMember(
      (asnObjectIdClass==null) ?
      (asnObjectIdClass = classForName("com.pribenix.asn.AsnObjectId")) :
      asnObjectIdClass, ID, false),
    new AsnMember(
      (asnIntegerClass==null) ?
      (asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")) :
      asnIntegerClass, CLASSIFICATION, true),
    new AsnMember(
      (essPrivacyMarkClass==null) ?
      (essPrivacyMarkClass = classForName("com.pribenix.smime.ESSPrivacyMark")) :
      essPrivacyMarkClass, PRIVACY, true),
    new AsnMember(
      (securityCategoriesClass==null) ?
      (securityCategoriesClass= classForName("com.pribenix.smime.SecurityCategories")) :
      securityCategoriesClass, CATEGORIES, true),
  };

  public ESSSecurityLabel() {
    super(info);
  }

  /**
   * A classification outside 0..256, such as -1, is left out, and getClassification then returns
   * -1.
   */
  public ESSSecurityLabel(AsnObjectId oid, int classification, ESSPrivacyMark mark, SecurityCategories cats) {
    super(info);
    setValue(tagId, oid);
    if(classification >= UNMARKED && classification <= MAX)
      setValue(tagClassification, new AsnInteger(classification));
    if(mark != null) {
      // The mark's tag depends on its chosen alternative (PrintableString or UTF8String), so the
      // mark is stored under that tag.
      tagPrivacy = mark.getTag();
      setValue(tagPrivacy, mark);
    }
    if(cats != null) {
      setValue(tagCategories, cats);
    }
  }

  /**
   * The classification must not be null because its integer value is read for the range check.
   */
  public ESSSecurityLabel(AsnObjectId oid, AsnInteger classification, ESSPrivacyMark mark, SecurityCategories cats) {
    super(info);
    setValue(tagId, oid);
    if(classification.getInt() >= UNMARKED && classification.getInt() <= MAX)
      setValue(tagClassification, classification);
    if(mark != null) {
      tagPrivacy = mark.getTag();
      setValue(tagPrivacy, mark);
    }
    if(cats != null) {
      setValue(tagCategories, cats);
    }
  }

  public AsnObjectId getId() {
    return (AsnObjectId)getValue(tagId);
  }

  public int getClassification () {
    if(getValue(tagClassification) != null)
      return(((AsnInteger)getValue(tagClassification)).getInt());
    return -1;
  }

  /**
   * Checks both tags a privacy mark can be stored under, UTF8String first.
   */
  public String getPrivacyMark() {
    if(getValue(AsnTag.TagUTF8) != null)
      return ((ESSPrivacyMark)getValue(AsnTag.TagUTF8)).getPrivacyMark();
    else if(getValue(AsnTag.TagPrintableString) != null)
      return ((ESSPrivacyMark)getValue(AsnTag.TagPrintableString)).getPrivacyMark();
    else
      return null;
  }

  public SecurityCategories getSecurityCategories() {
    if(getValue(tagCategories) != null)
      return (SecurityCategories)getValue(tagCategories);
    return null;
  }

  static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch(ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }

}
