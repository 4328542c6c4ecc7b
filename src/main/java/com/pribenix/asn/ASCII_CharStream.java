package com.pribenix.asn;

import java.io.IOException;
import java.io.InputStream;

/**
 * Character stream for AsnIdentifierMapParserTokenManager: reads bytes as ISO-8859-1
 * characters, keeps the characters of the current token so the token manager can back up
 * and take the token image, and tracks line and column (both from 1) of every character.
 * End of input is signalled by an IOException, as the token manager expects.
 */
class ASCII_CharStream {

	private InputStream in;
	private char[] buf = new char[256];
	private int[] lines = new int[256];
	private int[] cols = new int[256];

	/** Characters held in buf; bufpos is the last one handed out, tokenBegin the token start. */
	private int len = 0;
	private int bufpos = -1;
	private int tokenBegin = 0;

	private int line, column;
	private boolean prevCR = false, prevLF = false;

	ASCII_CharStream(InputStream in, int startline, int startcolumn) {
		this.in = in;
		line = startline;
		// One less than the start column, because readChar adds one before it stores a column.
		column = startcolumn - 1;
	}

	/** Starts a new token with the next character; characters before it are dropped. */
	char BeginToken() throws IOException {
		// Keep one character before the token, so a backup past the start stays in range.
		int keep = bufpos;
		// Nothing is dropped while bufpos is 0 or -1. Example: bufpos 10 and len 12 move
		// characters 10 and 11 to 0 and 1, so len becomes 2 and bufpos 0.
		if (keep > 0) {
			System.arraycopy(buf, keep, buf, 0, len - keep);
			System.arraycopy(lines, keep, lines, 0, len - keep);
			System.arraycopy(cols, keep, cols, 0, len - keep);
			len -= keep;
			bufpos = 0;
		}
		// Set to -1 while reading, so that at end of input readChar pins tokenBegin to the last
		// character, and the begin getters fall back to line and column.
		tokenBegin = -1;
		char c = readChar();
		tokenBegin = bufpos;
		return c;
	}

	/** Next character: one given back by backup, else a new one from the input. */
	char readChar() throws IOException {
		// Characters given back by backup are handed out again before the stream is read.
		if (bufpos + 1 < len)
			return buf[++bufpos];
		int b = in.read();
		if (b < 0) {
			if (tokenBegin == -1)
				tokenBegin = bufpos;
			throw new IOException("EOF");
		}
		// lines and cols grow with buf, so one index always names a character together with its
		// line and column.
		if (len == buf.length) {
			char[] nb = new char[len * 2];
			System.arraycopy(buf, 0, nb, 0, len);
			buf = nb;
			int[] nl = new int[len * 2], nc = new int[len * 2];
			System.arraycopy(lines, 0, nl, 0, len);
			System.arraycopy(cols, 0, nc, 0, len);
			lines = nl;
			cols = nc;
		}
		// Each byte becomes the char of the same value, as in ISO-8859-1.
		char c = (char)(b & 0xff);
		// A line ends after LF, or after a CR that no LF follows.
		if (prevLF || (prevCR && c != '\n')) {
			line++;
			column = 0;
		}
		prevCR = c == '\r';
		prevLF = c == '\n';
		column++;
		buf[len] = c;
		lines[len] = line;
		cols[len] = column;
		bufpos = len++;
		return c;
	}

	/** Gives back the last amount characters; readChar returns them again. */
	void backup(int amount) {
		// amount must be at most bufpos + 1, so that bufpos stays at -1 or above.
		bufpos -= amount;
	}

	/** The text of the current token. */
	String GetImage() {
		// The length includes the character at bufpos, hence the + 1.
		return new String(buf, tokenBegin, bufpos - tokenBegin + 1);
	}

	int getBeginLine() {
		return tokenBegin < 0 ? line : lines[tokenBegin];
	}

	int getBeginColumn() {
		return tokenBegin < 0 ? column : cols[tokenBegin];
	}

	int getEndLine() {
		return bufpos < 0 ? line : lines[bufpos];
	}

	int getEndColumn() {
		return bufpos < 0 ? column : cols[bufpos];
	}
}
