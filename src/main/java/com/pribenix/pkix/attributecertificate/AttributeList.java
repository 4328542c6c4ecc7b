package com.pribenix.pkix.attributecertificate;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.pkix.pkix1explicit.Attribute;

/**
 * The list of attributes of the holder.
 *
 * <pre>
 * AttributeList becomes:
 * SEQUENCE OF Attribute
 * </pre>
 */
public class AttributeList extends AsnSequenceOf {
  public static final String VALUE = "Attribute";
  static Class classAttribute;
  private static AsnMember info =
    new AsnMember(classAttribute == null ? classAttribute = classForName("com.pribenix.pkix.pkix1explicit.Attribute")
                  : classAttribute,VALUE, false);

  /**
   * Create a bare object suitable for object reflection or use in building
   * a larger structure.
   */
  public AttributeList() {
    super(info);
  }

  /**
   * Create an AttributeList from the attributes passed in; null entries are skipped.
   */
  public AttributeList(Attribute[] attributes) {
    super(info);
    // A null array gives an empty list, and null entries are dropped, so indices may be lower than
    // in the input array.
    if (attributes != null) {
      for (int i = 0; i < attributes.length; i++) {
        if (attributes[i] != null)
          addValue(attributes[i]);
      }
    }
  }

  /**
   * Return the value of the first Attribute matching the specified name.
   *
   * @param name        String, the attribute name looked up in the "Attributes" identifier map
   * @return AsnSetOf, the value of the attribute matching the specified name, or null
   *                   if there is no such attribute.
   */
  public AsnSetOf findFirst(String name) {
    int index = find(name, 0);
    return(index < 0 ? null : getAttribute(index));
  }

  /**
   * Return the index of the attribute whose object identifier matches the
   * one mapped from the name passed in, searching from the given index.
   * Return -1 if the name has no object identifier or there is no such attribute.
   * Calling find() again with the index after the last match finds the next occurrence.
   *
   * @param name        String, the attribute name looked up in the "Attributes" identifier map
   * @param fromWhere   int, from which to begin the search
   * @return int, the index of the matching attribute, or -1 if not found
   */
  public int find(String name,int fromWhere) {
    // Names go through the "Attributes" identifier map; a name it does not know returns -1 before
    // any scan.
    AsnObjectId oid = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier("Attributes",name);
    if (oid == null)
      return(-1);
    // A fromWhere at or past size() finds nothing and returns -1; a negative fromWhere would fail
    // in getValue.
    for (int i = fromWhere; i < size(); i++) {
      // The match is made only on the OID at index 0 of the attribute; duplicates are found in
      // list order.
      if (oid.equals(((Attribute)getValue(i)).getValue(0)))
        return(i);
    }
    return(-1);
  }

  /**
   * Return the value set of the attribute at the specified index.
   *
   * @param index int, the index of the attribute to get
   * @return AsnSetOf
   */
  public AsnSetOf getAttribute(int index) {
    // Returns the value set at index 1 of the attribute; an out-of-range index fails in getValue.
    return((AsnSetOf)((Attribute)getValue(index)).getValue(1));
  }


  // Loads a class by name for the member table.
  static Class classForName(String name) {
    try { return Class.forName(name); }
    catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
