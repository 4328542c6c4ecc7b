package com.pribenix.smime;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * MLExpansionHistory ::= SEQUENCE SIZE (1..64) of MLData
 */
public class MLExpansionHistory extends AsnSequenceOf {

  /**
   * Every entry must be an MLData.
   */
  private static AsnMember info = 
                    new AsnMember((MLExpansionHistory.mlDataClass == null ? (mlDataClass = loadClass("com.pribenix.smime.MLData")) : MLExpansionHistory.mlDataClass),
                                  "list", false);

  // Default Constructor
  public MLExpansionHistory() {
    super(info);
  }

  
  // Semantic size check: between 1 and 64 members
  protected void checkConstraint() throws AsnException {
    // Enforces SIZE (1..64). Zero entries, or 65 or more, raise AsnException.
    if ((size() < 1) || (size() > 64)) {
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
  static Class mlDataClass;

}
