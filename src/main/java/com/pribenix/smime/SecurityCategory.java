/*
 * Pairs an object identifier under tag 0 with a value under tag 1 whose type depends on that
 * identifier. Both member classes are loaded on first use into the static Class fields.
 */
package com.pribenix.smime;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/**
 * Object to hold value of a security category.<br>
 * <pre>
 * SecurityCategory ::= SEQUENCE {
 * type  [0] OBJECT IDENTIFIER (TABLE SecurityCategory),
 * value [1] ANY DEFINED BY type }
 * </pre>
 * @see SecurityCategories
 * **/
public class SecurityCategory extends AsnSequence {

  public static final String TABLE = "SecurityCategory";
  public static final String
  ID        = "Type",
  ANY       = "Value";

  public static final AsnTag
  tagId        = new AsnTag(0, false),
  tagAny       = new AsnTag(1, true);

  private static AsnMember[] info = new AsnMember[]{
    new AsnMember(SecurityCategory.asnObjectIdClass==null?(asnObjectIdClass=loadClass("com.pribenix.asn.AsnObjectId")):SecurityCategory.asnObjectIdClass, ID, tagId, false),
    new AsnMember(SecurityCategory.asnAnyClass==null?(asnAnyClass=loadClass("com.pribenix.asn.AsnAny")):SecurityCategory.asnAnyClass, ANY, tagAny, false, null, 0)
  };
  static Class asnObjectIdClass, asnAnyClass;

  public SecurityCategory() {
    super(info);
  }

  /**
   * Index 0 is the type and index 1 the value, matching the order of the info table.
   */
  public SecurityCategory(AsnObjectId secCatId, AsnObject secCatValue) {
    super(info);
    setValue(0, secCatId);
    setValue(1, secCatValue);
  }

  /**
   * Ignores i and gives the same table name for every member.
   */
  public String getTableName(int i) {
    return TABLE;
  }

  public AsnObjectId getType(){
    return (AsnObjectId)getValue(0);
  }

  /**
   * This no-argument overload returns the value member at index 1. It differs from the inherited
   * getValue(int), which takes an index.
   */
  public AsnObject getValue(){
    return getValue(1);
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
