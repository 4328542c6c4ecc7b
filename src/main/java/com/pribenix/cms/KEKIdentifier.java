package com.pribenix.cms;

import java.util.Calendar;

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
		super(prmKeyId, null, null);
	}

	/** Creates a populated identifier; a null date or attribute is left out. */
	public KEKIdentifier(byte[] prmKeyId, Calendar prmDate, OtherKeyAttribute prmOE) {
		super(prmKeyId, prmDate, prmOE);
	}
}
