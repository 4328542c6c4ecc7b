package com.pribenix.cms;

/**
 * KEKIdentifier ::= SEQUENCE {
 *   keyIdentifier OCTET STRING,
 *   date GeneralizedTime OPTIONAL,
 *   other OtherKeyAttribute OPTIONAL
 * }
 */
public class KEKIdentifier extends ExtendedKeyIdentifier {

	/** Creates an empty identifier for decoding. */
	public KEKIdentifier() {
		super();
	}

	/** Creates an identifier holding only the key identifier. */
	public KEKIdentifier(byte[] prmKeyId) {
		// The optional date and other attribute are passed as null.
		super(prmKeyId, null, null);
	}
}
