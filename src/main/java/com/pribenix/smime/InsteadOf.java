package com.pribenix.smime;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * InsteadOf ::= SEQUENCE SIZE (1..MAX) OF GeneralNames
 */
public class InsteadOf extends AsnSequenceOf {

  /**
   * Every list entry must be a GeneralNames. The class is loaded by name during class
   * initialization, and a missing class surfaces as NoClassDefFoundError.
   */
  private static AsnMember info = 
                    new AsnMember((InsteadOf.generalNamesClass == null ? (generalNamesClass = loadClass("com.pribenix.pkix.pkix1implicit.GeneralNames")) : InsteadOf.generalNamesClass),
                                  "list", false);

  // Default Constructor
  public InsteadOf() {
    super(info);
  }

  
  // Semantic size check: at least one member
  protected void checkConstraint() throws AsnException {
    // Enforces SIZE (1..MAX). An empty list raises AsnException, and no upper bound is checked.
    if (size() < 1) {
      throw new AsnException(SMIMELogFacility.getString("SMIME_MemberOutOfRange"));
    }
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
  static Class generalNamesClass;

}
