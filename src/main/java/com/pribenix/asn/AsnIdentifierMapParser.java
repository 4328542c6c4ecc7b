package com.pribenix.asn;

import java.io.InputStream;

/**
 * Parser for the OID map read by AsnIdentifierMap. Grammar (white space and # comments up to
 * the end of a line are skipped):
 *
 * <pre>
 * File  ::= ( "Table" Name "{" Row* "}" )* EOF
 * Row   ::= Name "," (CLASSNAME | IDENT) "," OID [ "," ("true" | "false") ] ";"
 * Name  ::= STRING | IDENT
 * </pre>
 *
 * A STRING is "..." without escapes and may list several comma-separated names of one row.
 * OID is digits and dots; a plain integer of two digits or more is taken as an AsnInteger key.
 * The flag tells whether the algorithm parameters are mandatory and defaults to true.
 */
class AsnIdentifierMapParser implements AsnIdentifierMapParserConstants {

	private AsnIdentifierMapParserTokenManager token_source;

	/** The last token consumed; its next field holds the lookahead token once read. */
	private Token token = new Token();

	AsnIdentifierMapParser(InputStream stream) {
		token_source = new AsnIdentifierMapParserTokenManager(new ASCII_CharStream(stream, 1, 1));
	}

	/**
	 * Parses the next table of the map.
	 *
	 * @return The table, or null at the end of the input.
	 */
	AsnTable TableList() throws ParseException {
		// End of input is accepted only between tables.
		if (next() == EOF)
			return null;
		consume(TABLE);
		AsnTable table = new AsnTable(name(consume(STRING, IDENT)));
		consume(LBRACE);
		// End of input inside a table fails at the next consume with a ParseException.
		while (next() != RBRACE) {
			// "}" is listed only for the message when neither a row nor the end follows
			Token first = consume(STRING, IDENT, RBRACE);
			consume(COMMA);
			String className = consume(CLASSNAME, IDENT).image;
			consume(COMMA);
			String oid = consume(OID).image;
			boolean mandatory = true;
			if (next() == COMMA) {
				consume(COMMA);
				mandatory = consume(TRUE, FALSE).kind == TRUE;
			}
			consume(SEMICOLON);
			try {
				// Errors from the row are reported with the line of its first token.
				table.addRow(new AsnTableRow(name(first), className, oid, mandatory));
			} catch (Exception e) {
				// duplicate names or identifiers, or a malformed identifier
				throw new ParseException("Line " + first.beginLine + ": " + e.getMessage());
			}
		}
		consume(RBRACE);
		return table;
	}

	/** Kind of the lookahead token. */
	private int next() {
		// The lookahead is read once and kept, so repeated calls to next() consume nothing.
		if (token.next == null)
			token.next = token_source.getNextToken();
		return token.next.kind;
	}

	/** Consumes the lookahead token if it is of one of the given kinds. */
	private Token consume(int... kinds) throws ParseException {
		int kind = next();
		for (int i = 0; i < kinds.length; i++) {
			if (kinds[i] == kind)
				return token = token.next;
		}
		// Each expected kind is given as a one-token sequence, the form ParseException takes.
		int[][] expected = new int[kinds.length][];
		for (int i = 0; i < kinds.length; i++)
			expected[i] = new int[] { kinds[i] };
		throw new ParseException(token, expected, tokenImage);
	}

	/** A name token's text, without the quotes of a STRING. */
	private static String name(Token t) {
		// Drops the first and last characters, the quotes. Example: "RSA,rsaEncryption" gives
		// RSA,rsaEncryption, and its commas are left for AsnTableRow.
		return t.kind == STRING ? t.image.substring(1, t.image.length() - 1) : t.image;
	}
}
