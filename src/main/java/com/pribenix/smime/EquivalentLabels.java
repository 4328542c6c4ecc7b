package com.pribenix.smime;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * EquivalentLabels ::= SEQUENCE OF ESSSecurityLabel
 *  -- list of equivalent labels, one per security domain
 */
public class EquivalentLabels extends AsnSequenceOf {

  /**
   * Every list entry must be an ESSSecurityLabel. No size check is made here, so an empty list is
   * not rejected by this class.
   */
  private static AsnMember info = 
                    new AsnMember((EquivalentLabels.esSecurityLabelClass == null ? (esSecurityLabelClass = loadClass("com.pribenix.smime.ESSSecurityLabel")) : EquivalentLabels.esSecurityLabelClass),
                                  "list", false);

  // Default Constructor
  public EquivalentLabels() {
    super(info);
  }

  // Accessor is inherited from AsnSequenceOf

	
	/**
	 * Helper routine for class loading
	 * "Class.forName" throws a checked exception. This does not belong to the body of static
	 * initializer blocks. This helper routine turns that exception into an Error (unchecked)
	 */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


  // Static Class Cache
  static Class esSecurityLabelClass;

}
