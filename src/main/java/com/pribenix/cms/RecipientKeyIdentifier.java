package com.pribenix.cms;

import java.util.Calendar;

/**
 * RecipientKeyIdentifier ::= SEQUENCE {
 *   subjectKeyIdentifier SubjectKeyIdentifier,
 *   date GeneralizedTime OPTIONAL,
 *   other OtherKeyAttribute OPTIONAL
 * }
 */
public class RecipientKeyIdentifier extends ExtendedKeyIdentifier {

	/** Creates an empty identifier for decoding. */
	public RecipientKeyIdentifier() {
		super();
	}

	/** Creates an identifier holding only the key identifier. */
	public RecipientKeyIdentifier(byte[] prmKeyId) {
		super(prmKeyId, null, null);
	}

	/** Creates a populated identifier; a null date or attribute is left out. */
	public RecipientKeyIdentifier(byte[] prmKeyId, Calendar prmDate, OtherKeyAttribute prmOE) {
		super(prmKeyId, prmDate, prmOE);
	}
}
