/*
 * Splits an ASCII character stream into tokens for the identifier-map parser. getNextToken first
 * skips blank characters. It then tries the fixed strings ("Table", "true", "false", "{", ";",
 * "}", ",") through a chain of per-position literal matchers. For every other kind it falls back
 * to a table-driven NFA, which also continues a finished keyword. Both paths write the best match
 * so far into jjmatchedKind and jjmatchedPos, and getNextToken pushes back any characters read
 * past it; skipped kinds restart matching, and no match raises TokenMgrError.
 */
package com.pribenix.asn;

import java.io.IOException;

class AsnIdentifierMapParserTokenManager implements AsnIdentifierMapParserConstants {
	/**
	 * Per NFA state, the round in which it was last queued; jjCheckNAdd compares this with jjround
	 * so a state is queued at most once per input character.
	 */
	private final int[] jjrounds = new int[13];

	/**
	 * Two halves of 13 slots: states for the current character are read from one half while states
	 * for the next character are written into the other, and the halves swap after every
	 * character.
	 */
	private final int[] jjstateSet = new int[26];

	protected char curChar;

	int curLexState = 0;

	int defaultLexState = 0;

	int jjnewStateCnt;

	int jjround;

	int jjmatchedPos;

	/**
	 * Best match so far as a kind; Integer.MAX_VALUE means nothing has matched yet.
	 */
	int jjmatchedKind;

	/**
	 * Called when a keyword match breaks off at pos, with the surviving candidates in active (bit
	 * n for kind n: 64 Table, 256 true, 512 false). If any candidate remains, the prefix read so
	 * far counts as kind 10 and state 13 is returned so the NFA can continue the word; -1 is a
	 * state with no transitions.
	 */
	private final int jjStopStringLiteralDfa_0(int pos, long active) {
		switch (pos) {
		case 0:
			if ((active & 0x340L) != 0L) {
				jjmatchedKind = 10;
				return 13;
			}

			return -1;
		case 1:
			if ((active & 0x340L) != 0L) {
				jjmatchedKind = 10;
				jjmatchedPos = 1;
				return 13;
			}

			return -1;
		case 2:
			if ((active & 0x340L) != 0L) {
				jjmatchedKind = 10;
				jjmatchedPos = 2;
				return 13;
			}

			return -1;
		case 3:
			if ((active & 0x240L) != 0L) {
				jjmatchedKind = 10;
				jjmatchedPos = 3;
				return 13;
			}

			if ((active & 0x100L) != 0L) {
				return 13;
			}

			return -1;
		default:
			return -1;
		}
	}

	private final int jjStartNfa_0(int pos, long active) {
		return jjMoveNfa_0(jjStopStringLiteralDfa_0(pos, active), pos + 1);
	}

	private final int jjStopAtPos(int pos, int kind) {
		jjmatchedKind = kind;
		jjmatchedPos = pos;
		return pos + 1;
	}

	/**
	 * Called once a whole keyword is read: records it, then reads one more character and runs the
	 * NFA from state 13, so a longer NFA match ending further on replaces the keyword; at end of
	 * input the keyword stands.
	 */
	private final int jjStartNfaWithStates_0(int pos, int kind, int state) {
		jjmatchedKind = kind;
		jjmatchedPos = pos;

		try {
			curChar = input_stream.readChar();
		} catch (IOException e) {
			return pos + 1;
		}

		return jjMoveNfa_0(state, pos + 1);
	}

	/**
	 * The first character decides the path: the four punctuation kinds finish at once, a keyword's
	 * first letter starts the literal chain with its candidate bits, and anything else goes
	 * straight to the NFA from state 0.
	 */
	private final int jjMoveStringLiteralDfa0_0() {
		switch (curChar) {
		case ',':
			return jjStopAtPos(0, 16);
		case ';':
			return jjStopAtPos(0, 14);
		case 'T':
			return jjMoveStringLiteralDfa1_0(64L);
		case 'f':
			return jjMoveStringLiteralDfa1_0(512L);
		case 't':
			return jjMoveStringLiteralDfa1_0(256L);
		case '{':
			return jjStopAtPos(0, 13);
		case '}':
			return jjStopAtPos(0, 15);
		default:
			return jjMoveNfa_0(0, 0);
		}
	}

	/**
	 * Each step reads one character and keeps only the candidates whose next letter matches, e.g.
	 * "Ta" keeps 64 & 576 = 64. At end of input the prefix goes to jjStopStringLiteralDfa_0 and
	 * the count of characters read is returned.
	 */
	private final int jjMoveStringLiteralDfa1_0(long active) {
		try {
			curChar = input_stream.readChar();
		} catch (IOException e) {
			jjStopStringLiteralDfa_0(0, active);
			return 1;
		}

		switch (curChar) {
		case 'a':
			return jjMoveStringLiteralDfa2_0(active, 576L);
		case 'r':
			return jjMoveStringLiteralDfa2_0(active, 256L);
		default:
			break;
		}

		return jjStartNfa_0(0, active);
	}

	private final int jjMoveStringLiteralDfa2_0(long old, long active) {
		// No candidate survived the previous letter, so the NFA restarts one position back with
		// the earlier set.
		if ((active &= old) == 0L) {
			return jjStartNfa_0(0, old);
		}

		try {
			curChar = input_stream.readChar();
		} catch (IOException e) {
			jjStopStringLiteralDfa_0(1, active);
			return 2;
		}

		switch (curChar) {
		case 'b':
			return jjMoveStringLiteralDfa3_0(active, 64L);
		case 'l':
			return jjMoveStringLiteralDfa3_0(active, 512L);
		case 'u':
			return jjMoveStringLiteralDfa3_0(active, 256L);
		default:
			break;
		}

		return jjStartNfa_0(1, active);
	}

	private final int jjMoveStringLiteralDfa3_0(long old, long active) {
		if ((active &= old) == 0L) {
			return jjStartNfa_0(1, old);
		}

		try {
			curChar = input_stream.readChar();
		} catch (IOException e) {
			jjStopStringLiteralDfa_0(2, active);
			return 3;
		}

		switch (curChar) {
		case 'e':
			if ((active & 0x100L) != 0L) {
				return jjStartNfaWithStates_0(3, 8, 13);
			}

			break;
		case 'l':
			return jjMoveStringLiteralDfa4_0(active, 64L);
		case 's':
			return jjMoveStringLiteralDfa4_0(active, 512L);
		default:
			break;
		}

		return jjStartNfa_0(2, active);
	}

	private final int jjMoveStringLiteralDfa4_0(long old, long active) {
		if ((active &= old) == 0L) {
			return jjStartNfa_0(2, old);
		}

		try {
			curChar = input_stream.readChar();
		} catch (IOException e) {
			jjStopStringLiteralDfa_0(3, active);
			return 4;
		}

		switch (curChar) {
		case 'e':
			// "Table" and "false" both end in 'e' at position 4; the surviving bit decides which
			// kind is recorded.
			if ((active & 0x40L) != 0L) {
				return jjStartNfaWithStates_0(4, 6, 13);
			} else if ((active & 0x200L) != 0L) {
				return jjStartNfaWithStates_0(4, 9, 13);
			}

			break;
		default:
			break;
		}

		return jjStartNfa_0(3, active);
	}

	private final void jjCheckNAdd(int state) {
		if (jjrounds[state] != jjround) {
			jjstateSet[jjnewStateCnt++] = state;
			jjrounds[state] = jjround;
		}
	}

	/**
	 * Queues jjnextStates[start..end] inclusive, without the once-per-round check.
	 */
	private final void jjAddStates(int start, int end) {
		do {
			jjstateSet[jjnewStateCnt++] = jjnextStates[start];
		} while (start++ != end);
	}

	private final void jjCheckNAddTwoStates(int state1, int state2) {
		jjCheckNAdd(state1);
		jjCheckNAdd(state2);
	}

	private final void jjCheckNAddStates(int start, int end) {
		do {
			jjCheckNAdd(jjnextStates[start]);
		} while (start++ != end);
	}

	private final void jjCheckNAddStates(int start) {
		jjCheckNAdd(jjnextStates[start]);
		jjCheckNAdd(jjnextStates[start + 1]);
	}

	static final long[] jjbitVec0 = { 0L, 0L, -1L, -1L };

	/**
	 * Simulates the NFA from startState, with curChar at index curPos. Each character moves every
	 * active state and keeps the smallest accepting kind, which is recorded as the match ending at
	 * curPos. Stops when no state remains or input ends, returning the count of characters read,
	 * which can exceed jjmatchedPos + 1.
	 */
	private final int jjMoveNfa_0(int startState, int curPos) {
		int startsAt = 0;
		jjnewStateCnt = 13;
		int i = 1;
		jjstateSet[0] = startState;
		int kind = Integer.MAX_VALUE;

		while (true) {
			// Stamps are reset before jjround wraps, so an old stamp can never equal a new round.
			if (++jjround == Integer.MAX_VALUE)
				ReInitRounds();

			if (curChar < 64) {
				long l = 1L << curChar;

				do {
					switch (jjstateSet[--i]) {
					// Start state: one character class enters state 9 (kind 12), a double quote
					// (34) enters string states 6 and 7, and character 35 enters run states 1, 2
					// and 4.
					case 0:
						if ((0x3ff000000000000L & l) != 0L) {
							jjCheckNAdd(9);
						} else if (curChar == 34) {
							jjCheckNAddTwoStates(6, 7);
						} else if (curChar == 35) {
							jjCheckNAddStates(0, 2);
						}

						break;
					// States 1 to 4 form a run ending at a line break. State 1 loops on every
					// character but 10 and 13 (the 0x2400 bits), and state 2 accepts either.
					// States 4 then 3 accept 13 followed by 10. Kind 5 is in jjtoSkip and is
					// dropped.
					case 1:
						if ((0xffffffffffffdbffL & l) != 0L)
							jjCheckNAddStates(0, 2);
						break;
					case 2:
						if ((0x2400L & l) != 0L && kind > 5)
							kind = 5;
						break;
					case 3:
						if (curChar == 10 && kind > 5)
							kind = 5;
						break;
					case 4:
						if (curChar == 13)
							jjstateSet[jjnewStateCnt++] = 3;
						break;
					case 5:
						if (curChar == 34)
							jjCheckNAddTwoStates(6, 7);
						break;
					case 6:
						// Below 64 the mask clears only bit 34, so the body runs up to the closing
						// double quote that state 7 accepts as kind 7.
						if ((0xfffffffbffffffffL & l) != 0L)
							jjCheckNAddTwoStates(6, 7);
						break;
					case 7:
						if (curChar == 34 && kind > 7)
							kind = 7;
						break;
					case 8:
						if ((0x3ff000000000000L & l) != 0L)
							jjCheckNAdd(9);
						break;
					case 9:
						if ((0x3ff400000000000L & l) == 0L)
							break;
						if (kind > 12)
							kind = 12;
						jjCheckNAdd(9);
						break;
					case 11:
						if ((0x3ff000000000000L & l) == 0L)
							break;
						if (kind > 10)
							kind = 10;
						jjCheckNAdd(11);
						break;
					case 12:
						if ((0x3ff401000000000L & l) == 0L)
							break;
						if (kind > 11)
							kind = 11;
						jjCheckNAdd(12);
						break;
					case 13:
						// State 13 fans out to state 12 (kind 11) and state 11 (kind 10); when
						// both accept at one position the smaller kind, 10, wins.
						if ((0x3ff401000000000L & l) != 0L) {
							if (kind > 11)
								kind = 11;
							jjCheckNAdd(12);
						}

						if ((0x3ff000000000000L & l) != 0L) {
							if (kind > 10)
								kind = 10;
							jjCheckNAdd(11);
						}

						break;
					default:
						break;
					}
				} while (i != startsAt);
			} else if (curChar < 128) {
				long l = 1L << (curChar & 077);

				do {
					switch (jjstateSet[--i]) {
					case 0:
						if ((0x7fffffe87fffffeL & l) == 0L)
							break;
						if (kind > 10)
							kind = 10;
						jjCheckNAddTwoStates(11, 12);
						break;
					case 1:
						jjAddStates(0, 2);
						break;
					case 6:
						jjAddStates(3, 4);
						break;
					case 11:
						if ((0x7fffffe87fffffeL & l) == 0L)
							break;
						if (kind > 10)
							kind = 10;
						jjCheckNAdd(11);
						break;
					case 12:
						if ((0x7fffffe87fffffeL & l) == 0L)
							break;
						if (kind > 11)
							kind = 11;
						jjCheckNAdd(12);
						break;
					case 13:
						if ((0x7fffffe87fffffeL & l) != 0L) {
							if (kind > 11)
								kind = 11;
							jjCheckNAdd(12);
						}

						if ((0x7fffffe87fffffeL & l) != 0L) {
							if (kind > 10)
								kind = 10;
							jjCheckNAdd(11);
						}

						break;
					default:
						break;
					}
				} while (i != startsAt);
			} else {
				// jjbitVec0 word hiByte covers low-byte values hiByte*64 to hiByte*64+63, so only
				// 128 to 255 have bits set.
				int hiByte = (curChar & 0xff) >> 6;
				long l = 1L << (curChar & 077);

				do {
					switch (jjstateSet[--i]) {
					case 1:
						if ((jjbitVec0[hiByte] & l) != 0L)
							jjAddStates(0, 2);
						break;
					case 6:
						if ((jjbitVec0[hiByte] & l) != 0L)
							jjAddStates(3, 4);
						break;
					default:
						break;
					}
				} while (i != startsAt);
			}

			// Something accepted here, so the match now ends at this character; later characters
			// can only lengthen it.
			if (kind != Integer.MAX_VALUE) {
				jjmatchedKind = kind;
				jjmatchedPos = curPos;
				kind = Integer.MAX_VALUE;
			}

			++curPos;
			// Swaps halves: i becomes the end of the new states, jjnewStateCnt the old read base,
			// startsAt the other base (0 or 13). Equality means nothing was queued; e.g. in the
			// first round, states written at 13..14 give i = 15 against startsAt = 13, so it
			// continues.
			if ((i = jjnewStateCnt) == (startsAt = 13 - (jjnewStateCnt = startsAt)))
				return curPos;

			try {
				curChar = input_stream.readChar();
			} catch (IOException e) {
				return curPos;
			}
		}
	}

	static final int[] jjnextStates = { 1, 2, 4, 6, 7 };

	static final String[] jjstrLiteralImages = { "", null, null, null, null, null, "Table", null,
			"true", "false", null, null, null, "{", ";", "}", "," };

	static final String[] lexStateNames = { "DEFAULT", };

	/**
	 * Bit n marks kind n as a returned token: 131009 sets bits 0 and 6 to 16; 62 below sets bits 1
	 * to 5, the skipped kinds.
	 */
	static final long[] jjtoToken = { 131009L, };

	static final long[] jjtoSkip = { 62L, };

	private ASCII_CharStream input_stream;

	AsnIdentifierMapParserTokenManager(ASCII_CharStream stream) {
		input_stream = stream;
	}

	AsnIdentifierMapParserTokenManager(ASCII_CharStream stream, int lexState) {
		this(stream);
		SwitchTo(lexState);
	}

	void ReInit(ASCII_CharStream stream) {
		jjnewStateCnt = 0;
		jjmatchedPos = 0;
		curLexState = defaultLexState;
		input_stream = stream;
		ReInitRounds();
	}

	/**
	 * jjround never equals the MIN_VALUE stamps, so every state counts as not yet queued.
	 */
	private final void ReInitRounds() {
		jjround = -2147483647;
		int i = 13;

		while (i-- > 0) {
			jjrounds[i] = Integer.MIN_VALUE;
		}
	}

	void ReInit(ASCII_CharStream stream, int lexState) {
		ReInit(stream);
		SwitchTo(lexState);
	}

	/**
	 * Only state 0 exists, as lexStateNames has one entry; other values throw and leave
	 * curLexState unchanged.
	 */
	void SwitchTo(int lexState) {
		if (lexState >= 1 || lexState < 0)
			throw new TokenMgrError("Error: Ignoring invalid lexical state : " + lexState
					+ ". State unchanged.", TokenMgrError.INVALID_LEXICAL_STATE);
		else
			curLexState = lexState;
	}

	/**
	 * Literal kinds take their fixed image, others the stream text; bounds come from the stream,
	 * so this must follow any backup.
	 */
	private final Token jjFillToken() {
		Token t = Token.newToken(jjmatchedKind);
		t.kind = jjmatchedKind;
		String im = jjstrLiteralImages[jjmatchedKind];
		t.image = (im == null) ? input_stream.GetImage() : im;
		t.beginLine = input_stream.getBeginLine();
		t.beginColumn = input_stream.getBeginColumn();
		t.endLine = input_stream.getEndLine();
		t.endColumn = input_stream.getEndColumn();
		return t;
	}

	final Token getNextToken() {
		Token matchedToken;
		int curPos = 0;

		for (;;) {
			try {
				// End of input yields a kind 0 token whose image is the empty literal.
				curChar = input_stream.BeginToken();
			} catch (IOException e) {
				jjmatchedKind = 0;
				matchedToken = jjFillToken();
				return matchedToken;
			}

			try {
				input_stream.backup(0);
				while (curChar <= 32 && (0x100002600L & (1L << curChar)) != 0L)
					curChar = input_stream.BeginToken();
			} catch (IOException e) {
				continue;
			}

			jjmatchedKind = Integer.MAX_VALUE;
			jjmatchedPos = 0;
			curPos = jjMoveStringLiteralDfa0_0();
			if (jjmatchedKind == Integer.MAX_VALUE)
				break;
			// Characters read past the match go back, e.g. curPos 4 with jjmatchedPos 2 backs up
			// one.
			if (jjmatchedPos + 1 < curPos)
				input_stream.backup(curPos - jjmatchedPos - 1);
			if ((jjtoToken[jjmatchedKind >> 6] & (1L << (jjmatchedKind & 077))) != 0L) {
				matchedToken = jjFillToken();
				return matchedToken;
			}
		}

		int error_line = input_stream.getEndLine();
		int error_column = input_stream.getEndColumn();
		String error_after = null;
		boolean EOFSeen = false;
		// Peeks one character to tell end of input from a bad character; at end the position moves
		// past the last character, or to the next line after a line break.
		try {
			input_stream.readChar();
			input_stream.backup(1);
		} catch (IOException e1) {
			EOFSeen = true;
			error_after = curPos <= 1 ? "" : input_stream.GetImage();
			if (curChar == '\n' || curChar == '\r') {
				error_line++;
				error_column = 0;
			} else {
				error_column++;
			}
		}

		if (!EOFSeen) {
			input_stream.backup(1);
			error_after = curPos <= 1 ? "" : input_stream.GetImage();
		}

		throw new TokenMgrError(EOFSeen, curLexState, error_line, error_column, error_after, curChar,
				TokenMgrError.LEXICAL_ERROR);
	}
}
