/*
 * A SET OF Attribute values whose schema is one shared member slot typed to the Attribute class.
 * Both lookup methods resolve a symbolic name through the "Attributes" table of AsnIdentifierMap
 * into an object identifier, then compare it with element 0 of each Attribute in order; findFirst
 * returns the matching entry's element 1, and find returns its index.
 */
package com.pribenix.pkcs.pkcs6;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.pkix.pkix1explicit.Attribute;

public class Attributes extends AsnSetOf {

  public static final String VALUE = "Attribute";

  /**
   * Shared by every instance; attributeClass is still null when this initializer runs, so
   * loadClass resolves the class once here.
   */
  private static AsnMember info = new AsnMember(
    Attributes.attributeClass == null ?
      Attributes.attributeClass = loadClass(
"com.pribenix.pkix.pkix1explicit.Attribute") : Attributes.attributeClass,
    VALUE,
    false);
  static Class attributeClass;

  public Attributes() {
    super(info);
  }
  
  public Attributes(Attribute[] attrs) {
    super(info);
    // A null array gives an empty set, and null entries are skipped rather than added.
    if (attrs == null) return;
    for (int i = 0; i < attrs.length; i++) {
      if (attrs[i] == null) continue;
      addValue(attrs[i]);
    }
  }
  
  /**
   * Returns null both for an unknown name and for no matching entry.
   */
  public AsnSetOf findFirst(String attr) {
    AsnObjectId id = (AsnObjectId)AsnIdentifierMap.
      getObjectIdentifier("Attributes", attr);
    if (id == null) return null;
    for (int i = 0; i < size(); i++) {
      if (id.equals(((Attribute)getValue(i)).getValue(0)))
        return getAttribute(i);
    }
    return null;
  }
  
  /**
   * Passing the previous hit plus one walks repeated attributes; -1 means no match or unknown
   * name.
   */
  public int find(String attr, int startFrom) {
    AsnObjectId id = (AsnObjectId)AsnIdentifierMap.
      getObjectIdentifier("Attributes", attr);
    if (id == null) return -1;
    for (int i = startFrom; i < size(); i++) {
      if (id.equals(((Attribute)getValue(i)).getValue(0)))
        return i;
    }
    return -1;
  }
  
  public AsnSetOf getAttribute(int at) {
    return (AsnSetOf)((Attribute)getValue(at)).getValue(1);
  }
  
  /**
   * Turns the checked exception into an Error so it can run inside static initializers.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
