/*
 * Defines a challenge as a sequence of three mandatory members: a one-way function identifier, a
 * witness and the challenge bytes.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

public class Challenge extends AsnSequence {
	public static final String OWF = "One Way Function";
	public static final String WITNESS = "Witness";
	public static final String CHALLENGE = "Challenge";

	/**
	 * Witness and challenge share one cached class, so the third entry reuses the class that the
	 * second one loaded; the array order fixes the member order.
	 */
	private static AsnMember[] info = {
		new AsnMember(Challenge.owfAlgorithmIdentifierClass == null ? (Challenge.owfAlgorithmIdentifierClass = classForName ("com.pribenix.pkix.cmp.OWFAlgorithmIdentifier")) : Challenge.owfAlgorithmIdentifierClass, OWF, false), 
		new AsnMember(Challenge.asnOctetStringClass == null ? (Challenge.asnOctetStringClass = classForName ("com.pribenix.asn.AsnOctetString")) : Challenge.asnOctetStringClass, WITNESS, false), 
		new AsnMember(Challenge.asnOctetStringClass == null ? (Challenge.asnOctetStringClass = classForName ("com.pribenix.asn.AsnOctetString")) : Challenge.asnOctetStringClass, CHALLENGE, false)
	};

	public Challenge() {
		super(info);
	}

        /**
         * These fields have no initializers, so the values set while info is built are kept.
         */
        static Class owfAlgorithmIdentifierClass;
        static Class asnOctetStringClass;


        static Class classForName (String name) {
                try {
                        return Class.forName(name);
                } catch (ClassNotFoundException ex) {
                        throw new NoClassDefFoundError(ex.getMessage());
                }
        }
}
