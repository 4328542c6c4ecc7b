/*
 * Represents a SEQUENCE OF organization unit names in which every element is an
 * AsnPrintableString. The single member below is passed to AsnSequenceOf as the element
 * description and carries no size constraint.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * Models a list of OrganizationUnitName
 *
 *       OrganizationUnitNames ::= SEQUENCE OF OrganizationUnitName
 */
public class OrganizationUnitNames extends AsnSequenceOf {

  public static final String VALUE = "Organization Unit";

  private static AsnMember info = 
      new AsnMember(OrganizationUnitNames.asnPrintableStringClass == null ? (OrganizationUnitNames.asnPrintableStringClass = loadClass("com.pribenix.asn.AsnPrintableString")) : OrganizationUnitNames.asnPrintableStringClass,
                    VALUE, false);

  static Class asnPrintableStringClass;

  public OrganizationUnitNames() {
    super(info);
  }

  static Class loadClass(String name) {
    try { return Class.forName(name); } 
    catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }
}
