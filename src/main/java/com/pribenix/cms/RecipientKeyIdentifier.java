package com.pribenix.cms;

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
		// The optional date and other attribute are passed as null, leaving only the key
		// identifier.
		super(prmKeyId, null, null);
	}
}
