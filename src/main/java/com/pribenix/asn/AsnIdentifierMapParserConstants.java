package com.pribenix.asn;

/**
 * Token kinds of the OID map grammar, as numbered by AsnIdentifierMapParserTokenManager.
 * Kinds 1 to 4 are the skipped white space characters.
 */
interface AsnIdentifierMapParserConstants {

	/**
	 * These numbers must match the token manager's numbering and the positions in tokenImage; a
	 * change to one needs a change to all three.
	 */
	int EOF = 0;
	int COMMENT = 5;
	int TABLE = 6;
	int STRING = 7;
	int TRUE = 8;
	int FALSE = 9;
	int IDENT = 10;
	int CLASSNAME = 11;
	int OID = 12;
	int LBRACE = 13;
	int SEMICOLON = 14;
	int RBRACE = 15;
	int COMMA = 16;

	/** The only lexical state. */
	int DEFAULT = 0;

	/** Printable form of each kind, for ParseException messages. */
	String[] tokenImage = {
		"<EOF>", "\" \"", "\"\\t\"", "\"\\n\"", "\"\\r\"", "<COMMENT>", "\"Table\"", "<STRING>",
		"\"true\"", "\"false\"", "<IDENT>", "<CLASSNAME>", "<OID>", "\"{\"", "\";\"", "\"}\"", "\",\"",
	};
}
