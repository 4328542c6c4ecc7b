/*
 * Models a receipt policy chosen from three alternatives: none (a NULL), insteadOf or
 * inAdditionTo, each carrying its own context tag 0, 1 or 2. The static member table pairs each
 * alternative's class, resolved through loadClass, with a label and that tag. Every constructor
 * hands the table to the AsnChoice base, and the object constructor picks the tag from its
 * argument's runtime type.
 */
package com.pribenix.smime;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnNull;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnTag;

/**
 * MLReceiptPolicy ::= CHOICE {
 *    none               [0] NULL,
 *    insteadOf          [1] InsteadOf,
 *    inAdditionTo       [2] InAdditionTo }
 */
public class MLReceiptPolicy extends AsnChoice {

  // Choice Tags
  public static final AsnTag tagNone         = new AsnTag(0L, false);
  public static final AsnTag tagInsteadOf    = new AsnTag(1L, false);
  public static final AsnTag tagInAdditionTo = new AsnTag(2L, false);

  private static AsnMember[] info = {
                      new AsnMember(MLReceiptPolicy.asnNullClass == null ? (asnNullClass = loadClass("com.pribenix.asn.AsnNull")) : MLReceiptPolicy.asnNullClass, 
                                                   "None", tagNone, false),
                      new AsnMember(MLReceiptPolicy.insteadOfClass == null ? (insteadOfClass = loadClass("com.pribenix.smime.InsteadOf")) : MLReceiptPolicy.insteadOfClass, 
                                                   "Instead Of", tagInsteadOf, false),
                      new AsnMember(MLReceiptPolicy.inAdditionToClass == null ? (inAdditionToClass = loadClass("com.pribenix.smime.InAdditionTo")) : MLReceiptPolicy.inAdditionToClass, 
                                                  "Inaddition To", tagInAdditionTo, false)
                    };

    public MLReceiptPolicy() {
        super(info);
    }

    public MLReceiptPolicy(AsnObject obj) {
        super(info);
        // A null argument takes the none branch as well, so setChoice gets null as the value under
        // tagNone.
        if ((obj instanceof AsnNull) || obj == null) {
            setChoice(tagNone, obj);
        } else if (obj instanceof InsteadOf) {
            setChoice(tagInsteadOf, obj);
        } else if (obj instanceof InAdditionTo) {
            setChoice(tagInAdditionTo, obj);
        } else {
            // Any other type, such as an AsnOctetString, is rejected, and the message includes the
            // object.
            throw new IllegalArgumentException(SMIMELogFacility.getString("SMIME_UnrecognizedObject",
                                                                        new Object[] {obj}));
        }
    }


    /**
     * Uses the caller's member table in place of the static one, and no choice is set.
     */
    public MLReceiptPolicy(AsnMember[] info) {
        super(info);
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
      // Since info's initializer calls this method, a missing class makes initialization of
      // MLReceiptPolicy itself fail.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


  // Static Class Cache
  static Class asnNullClass;
  /**
   * Filled by the ternaries in info during class initialization.
   */
  static Class insteadOfClass;
  static Class inAdditionToClass;

}
