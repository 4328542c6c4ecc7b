/*
 * Wraps a sequence of CertifiedKeyPair elements that must contain at least one entry.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class CertifiedKeyPairs extends AsnSequenceOf {
	public static final String VALUE = "Key Pair";

	/**
	 * classForName runs only while the cached certifiedKeyPairClass is still null, and a missing
	 * class becomes a NoClassDefFoundError.
	 */
	private static AsnMember info = new AsnMember(CertifiedKeyPairs.certifiedKeyPairClass == null ? (CertifiedKeyPairs.certifiedKeyPairClass = 
		classForName ("com.pribenix.pkix.cmp.CertifiedKeyPair")) : CertifiedKeyPairs.certifiedKeyPairClass, VALUE, false);

	public CertifiedKeyPairs() {	// CertifiedKeyPairs ::= SEQUENCE SIZE (1..MAX) OF CertifiedKeyPair
		super(info);
	}

        /**
         * A sequence with no key pairs fails with an AsnException whose message is looked up under
         * CMP_NoKeyPair.
         */
        protected void checkConstraint() throws AsnException {
                if (size() < 1)
                        throw new AsnException(CMPLogFacility.getString("CMP_NoKeyPair"));
        }

        static Class certifiedKeyPairClass;


        static Class classForName (String name) {
                try {
                        return Class.forName(name);
                } catch (ClassNotFoundException ex) {
                        throw new NoClassDefFoundError(ex.getMessage());
                }
        }
}
