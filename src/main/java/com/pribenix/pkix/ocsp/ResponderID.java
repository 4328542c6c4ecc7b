/*
 * Identifies the responder either by Name under tag 1 or by a key-hash octet string under tag 2,
 * with the alternative chosen through setChoice.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnTag;

/**
 * ResponderID ::= CHOICE {
 *     byName [1] Name,
 *     byKey [2] KeyHash}
 * KeyHash ::= OCTET STRING
 */
public class ResponderID extends AsnChoice {
	public static final String NAME = "Name";
	public static final String KEY_HASH = "Key Hash";
	public final static AsnTag tagName = new AsnTag(1L, true);
	public final static AsnTag tagKeyHash = new AsnTag(2L, true);

	/**
	 * OCSPResponder picks tagKeyHash when no responder name is given and stores the SHA1 digest of
	 * the responder certificate's raw public key; otherwise it picks tagName and stores the name.
	 */
	private static AsnMember[] info = {
		new AsnMember(ResponderID.nameClass == null ?
            (ResponderID.nameClass = classForName("com.pribenix.pkix.pkix1explicit.Name")) : ResponderID.nameClass,
			NAME, tagName, false),
		new AsnMember(ResponderID.asnOctetStringClass == null ?
            (ResponderID.asnOctetStringClass = classForName("com.pribenix.asn.AsnOctetString")) : ResponderID.asnOctetStringClass,
            KEY_HASH, tagKeyHash, false)
	};
	public ResponderID() {
		super(info);
	}

    static Class nameClass;
    static Class asnOctetStringClass;

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
