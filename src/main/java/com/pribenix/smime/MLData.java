package com.pribenix.smime;

import com.pribenix.asn.AsnGeneralizedTime;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

/**
 * MLData ::= SEQUENCE
 */
public class MLData extends AsnSequence {

  // Field Names
  public static final String ID     = "Mail List Identifier";
  public static final String TIME   = "Expansion Time";

  public static final String POLICY = "ML Receipt Policy";



  /**
   * Member positions 0, 1 and 2 are used by index in setValue and getValue below, so reordering
   * this table breaks the constructor and the accessors. Only the receipt policy is optional.
   */
  private static AsnMember[] info = {
                      new AsnMember((MLData.entityIdentifierClass == null ? (entityIdentifierClass = loadClass("com.pribenix.smime.EntityIdentifier")) : MLData.entityIdentifierClass),
                                                        ID, false),
                      new AsnMember((MLData.asnGeneralizedTimeClass == null ? (asnGeneralizedTimeClass = loadClass("com.pribenix.asn.AsnGeneralizedTime")) : MLData.asnGeneralizedTimeClass),
                                                        TIME, false),
                      new AsnMember((MLData.mlReceiptPolicyClass == null ? (mlReceiptPolicyClass = loadClass("com.pribenix.smime.MLReceiptPolicy")) : MLData.mlReceiptPolicyClass),
                                                        POLICY, true)
                    };

  // Default Constructor
  public MLData() {
    super(info);
  }

  // Explicit Value Constructor
  public MLData(EntityIdentifier id, AsnGeneralizedTime time, MLReceiptPolicy policy) {
    super(info);
    // The indexes must match the order of the info table above.
    setValue(0, id);
    setValue(1, time);
    setValue(2, policy);
  }


  // Accessors
  public EntityIdentifier getId() {
    return (EntityIdentifier)getValue(0);
  }

  public AsnGeneralizedTime getTime() {
    return (AsnGeneralizedTime)getValue(1);
  }

  public MLReceiptPolicy getReceiptPolicy() {
    // Yields null when the optional receipt policy is absent.
    if (getValue(2) != null) {
      return (MLReceiptPolicy)getValue(2);
    }
    return null;
  }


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
  static Class entityIdentifierClass;
  static Class asnGeneralizedTimeClass;
  static Class mlReceiptPolicyClass;

}
