package com.pribenix.asn;

/**
 * Thrown by AsnIdentifierMapParserTokenManager when the OID map holds a character sequence
 * that starts no token, or when an unknown lexical state is asked for.
 */
class TokenMgrError extends Error {

	/** No token matches the input. */
	static final int LEXICAL_ERROR = 0;

	/** SwitchTo was given a lexical state that does not exist. */
	static final int INVALID_LEXICAL_STATE = 2;

	/** @param reason one of the reason codes above; nothing reads it back. */
	TokenMgrError(String message, int reason) {
		super(message);
	}

	/**
	 * Builds the message for a lexical error at the given line and column, after the text
	 * errorAfter of the current token.
	 */
	TokenMgrError(boolean EOFSeen, int lexState, int errorLine, int errorColumn, String errorAfter, char curChar, int reason) {
		// At end of input curChar is left out. Otherwise it is quoted and followed by its decimal
		// code, e.g. 'x' (120).
		this("Lexical error at line " + errorLine + ", column " + errorColumn + ".  Encountered: "
			+ (EOFSeen ? "<EOF> " : "'" + curChar + "' (" + (int)curChar + "), ")
			+ "after : \"" + errorAfter + "\"", reason);
	}
}
