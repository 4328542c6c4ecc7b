package com.pribenix.utils;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class representing a regular expression and support methods for
 * variable length strings.
 */
public class Regexp implements Serializable {

    /** Class to read in a regular expression string as a recursive
	grammar.

	REGEXP := TERM | TERM `|' REGEXP;
	TERM := FACTOR | FACTOR TERM;
	FACTOR := ATOM | ATOM `*' | ATOM `+' | ATOM `?'
	ATOM := CHAR | [RANGES] | [`^' RANGES] | (REGEXP) | `.'

     */
    static class RegexpParser {
	private static final String className = "com.pribenix.utils.Regexp.RegexpParser";

	int offset, parennumber;
	String regexp;

	static final int
	    T_CHAR      = 0,
	    T_EOF       = 1,
	    T_OR        = 2,
	    T_STAR      = 3,
	    T_PLUS      = 4,
	    T_QUESTION  = 5,
	    T_LPAREN    = 6,
	    T_RPAREN    = 7,
	    T_DOT       = 8,
	    T_LBRACKET  = 9;

	int chardata, nexttoken;

	static final int
	    S_NORMAL = 0,
	    S_NONE = 1;

	int syntax = S_NORMAL;

	RegexpParser(String regexp) {
	    this.parennumber = 1;/*group zero is for whole pattern */
	    this.regexp = regexp;
	    this.offset = 0;
	}

	private String left() {
	    return regexp.substring(offset);
	}

	Token parse() throws ParseException {
	    next();
	    Token tree=parseRegexp();
	    // If text remains after the token where parsing stopped, a ParseException is raised; "a)b"
	    // is one example.
	    if (offset != regexp.length()) {
		throw new ParseException (UtilsLogFacility
					  .getString("Utils_Exception14",
						new Object[] {
						    className,
						    left(),
						}));
	    }
	    return tree;
	}

	private void setSyntax(int which) {
	    syntax = which;
	}

	private final int read() {
	    return nexttoken;
	}

	private final void next() throws ParseException {
	    int token;
	    if (offset < regexp.length()) {
		chardata = regexp.charAt(offset++);
		if (syntax == S_NORMAL)
		    switch (chardata) {
		    case '|':	token = T_OR; break;
		    case '?':	token = T_QUESTION; break;
		    case '+':	token = T_PLUS; break;
		    case '*':	token = T_STAR; break;
		    case '(':	token = T_LPAREN; break;
		    case ')':	token = T_RPAREN; break;
		    case '[':	token = T_LBRACKET; break;
		    case '.':	token = T_DOT; break;
		    // A backslash makes the following char a literal T_CHAR. A backslash at the very end
		    // of the pattern raises ParseException.
		    case '\\':	if (offset < regexp.length()) {
				    /* meaning of escaped char */
				    token = T_CHAR;
				    chardata = regexp.charAt(offset++);
				    break;
				} else
				    throw new
					ParseException (UtilsLogFacility
						.getString("Utils_Exception15",
						    new Object[] {
							className,
						    }));

		    default:	token = T_CHAR;
		    }
		else
		    token = T_CHAR;
	    } else {
		token = T_EOF;
		chardata = -1;
	    }
	    nexttoken = token;
	}

	Token parseRegexp() throws ParseException {
	    Token left = parseTerm(), u = null;
	    // Alternatives are kept flat, so "a|b|c" is one UNION with three children.
	    while (read() == T_OR) {
		next();
		if (u == null) {
		    u = new Token(Token.UNION);
		    u.addElement(left);
		    left = u;
		}
		left.addElement(parseTerm());
	    }
	    return left;
	}

	Token parseTerm() throws ParseException {
	    int token;

	    switch (token = read()) {
	    case T_OR:
	    case T_RPAREN:
	    case T_EOF:
		// An empty alternative, as in "a|" or "()", becomes EMPTY and matches zero chars.
		return new Token(Token.EMPTY);
	    }

	    Token left = parseFactor();

	    while ((token = read()) != T_OR &&
		   token != T_RPAREN &&
		   token != T_EOF) {
		// Concatenation nests to the left: "abc" becomes CONCAT(CONCAT(a,b),c).
		left = new Token(left, parseFactor());
	    }

	    return left;
	}

	Token parseFactor() throws ParseException {
	    Token atom = parseAtom();
	    Token u;

	    switch(read()) {
	    case T_STAR:
		next();
		atom = new Token(Token.CLOSURE, atom);
		break;
	    case T_PLUS:
		next();
		// "a+" becomes a followed by a*, with the same atom object as both children. toString
		// relies on that sharing to print "+". toNFA expands the atom twice into separate states.
		atom = new Token(atom, new Token(Token.CLOSURE, atom));
		break;
	    case T_QUESTION:
		next();
		// "a?" becomes a union of EMPTY and the atom, and toString recognises exactly this shape.
		u = new Token(Token.UNION);
		u.addElement(new Token(Token.EMPTY));
		u.addElement(atom);
		atom = u;
		break;
	    }
	    return atom;
	}

	Token parseAtom() throws ParseException {
	    Token left = null;

	    switch (read()) {
	    case T_LPAREN:
		next();
		/* group number is taken before parsing nested groups */
		int paren = parennumber++;
		// The number is taken before recursing, so groups are numbered by opening parenthesis. In
		// "(a(b))" the outer group is 1 and the inner group is 2.
		left = new Token(Token.PAREN, parseRegexp(), paren);
		if (read() != T_RPAREN)
		    throw new
			ParseException(UtilsLogFacility
				       .getString("Utils_Exception16",
						  new Object[] {
						      className,
						      left(),
						  }));
		next();
		break;
	    case T_CHAR:
		left = new Token(Token.CHAR, chardata);
		next();
		break;
	    case T_DOT:
		next();
		left = new Token(Token.RANGE);
		// '.' is the range 1..65534. toString prints "." only for exactly this single pair.
		left.addRange(Token.PERIOD_START, Token.PERIOD_END);
		break;
	    case T_LBRACKET:
		// S_NONE makes next() return every char, backslash included, as T_CHAR, so brackets have
		// no escapes. It must be set before next() reads past '['.
		setSyntax(S_NONE);
		next();
		boolean caret = false;
		// A '^' negates only as the first char after '['. chardata is tested because the token is
		// always T_CHAR here.
		if (chardata == '^') {
		    caret = true;
		    next();
		}
		left = new Token(caret ? Token.NRANGE : Token.RANGE);
		boolean first = true;
		int lastchar = -1;
		boolean dash = false;
		while (true) {
		    int b;
		    if (read() == T_EOF) break;
		    b = chardata;
		    // A ']' right after "[" or "[^" is literal, so "[]a]" matches ']' or 'a'.
		    if (b == ']' && !first) break;
		    next();
		    first = false;
		    switch (b) {
		    // A leading '-' is literal. After a char, a '-' marks a pending range.
		    case '-':
			if (lastchar < 0)
			    lastchar = '-';
			else dash = true;
			break;
		    default:
			if (lastchar < 0) {
			    lastchar = b;
			    dash = false;
			} else if (!dash) {
			    left.addRange(lastchar, lastchar);
			    lastchar = b;
			} else {
			    left.addRange(lastchar, b);
			    lastchar = -1;
			    dash = false;
			}
		    }
		}

		// A leftover char and a trailing dash become literals, so "[a-]" matches 'a' or '-'.
		if (lastchar >= 0)
		    left.addRange(lastchar, lastchar);
		if (dash)
		    left.addRange('-', '-');
		if (read() == T_EOF)
		    throw new ParseException(UtilsLogFacility
			.getString("Utils_Exception17",
				   new Object[] {
				       className,
				   }));
		// Normal syntax must be restored before this next() consumes ']' and tokenizes what
		// follows.
		setSyntax(S_NORMAL);
		next();
		break;
	    default:
		throw new
		    ParseException(UtilsLogFacility
				   .getString("Utils_Exception18",
					      new Object[] {
						  className,
						  new Character((char)read()),
						  new Character((char)chardata),
					      }));
	    }
	    return left;
	}

    }

    /** A class representing a token
     */
    static class Token implements Serializable {
	int type;
	int chardata;
	static final int
	    CHAR = 0,
	    CONCAT = 1,
	    UNION = 2,
	    CLOSURE = 3,
	    RANGE = 4,
	    NRANGE = 5,
	    PAREN = 6,
	    EMPTY = 7;

	/** Range support */
	int ranges[];
	static final int
	    PERIOD_START = 1,
	    PERIOD_END =   65534;

	int parennumber;
	Token child, child2;
	Vector children;

	Token(int type) {
	    this.type = type;
	}

	Token(int type, Token child) {
	    this.type = type;
	    this.child = child;
	}

	Token(int type, Token child, int parennumber) {
	    this.type = type;
	    this.child = child;
	    this.parennumber = parennumber;
	}

	Token(Token left, Token right) {
	    this.type=CONCAT;
	    this.child=left;
	    this.child2=right;
	}

	Token(int type, int chardata) {
	    this.type = type;
	    this.chardata = chardata;
	}

	void addElement(Token t) {
	    if (children == null)
		children = new Vector();
	    children.addElement(t);
	}

	/**
	 * Each call grows the array by one lo,hi pair. Reversed bounds are swapped, so "[z-a]" acts as
	 * [a-z].
	 */
	void addRange(int from, int to) {
	    int newranges[];
	    int n = 0;
	    if (ranges == null)
		ranges = new int[2];
	    else {
		n = ranges.length;
		newranges = new int[n + 2];
		System.arraycopy(ranges, 0, newranges, 0, n);
		ranges = newranges;
	    }
	    if (from <= to) {
		ranges[n++] = from;
		ranges[n] = to;
	    } else {
		ranges[n++] = to;
		ranges[n] = from;
	    }
	}


	public String toString() {
	    String s="";
	    switch(type) {
	    case CHAR:
		// Chars that are special outside brackets are escaped again. Range contents are printed
		// raw.
		if (0 <= "|*+?().[\\".indexOf(chardata))
		    s = "\\"+(char)chardata;
		else
		    s = "" + (char)chardata;
		break;
	    case CONCAT:
		// This prints "+" only when child2 is a closure of this same child object, the shape
		// parseFactor builds.
		if (child2.type == CLOSURE && child2.child == child)
		    s = child.toString() + "+";
		else
		    s = child.toString() + child2.toString();
		break;

	    case UNION:
		if (children.size() == 2 &&
		    ((Token)children.elementAt(0)).type == EMPTY) {
		    s = children.elementAt(1).toString() + "?";
		    break;
		}
		{
		    Enumeration e=children.elements();
		    StringBuffer sb=new StringBuffer();
		    sb.append(e.nextElement().toString());
		    while(e.hasMoreElements()) {
			sb.append('|');
			sb.append(e.nextElement().toString());
		    }
		    s=sb.toString();
		}
		break;
	    case CLOSURE:
		s = child.toString()+"*";
		break;
	    case EMPTY:
		s = "";
		break;
	    case RANGE:
		if (ranges.length == 2 &&
		    ranges[0] == PERIOD_START &&
		    ranges[1] == PERIOD_END)
		    s = ".";
		else {
		    StringBuffer sb = new StringBuffer();
		    sb.append("[");
		    for (int i = 0; i < ranges.length; i += 2) {
			if (ranges[i] == ranges[i+1]) {
			    sb.append((char)ranges[i]);
			} else {
			    sb.append((char)ranges[i]);
			    sb.append('-');
			    sb.append((char)ranges[i+1]);
			}
		    }
		    sb.append("]");
		    s = sb.toString();
		}
		break;
	    case NRANGE:
		{
		    StringBuffer sb = new StringBuffer();
		    sb.append("[^");
		    for (int i = 0; i < ranges.length; i += 2) {
			if (ranges[i] == ranges[i+1]) {
			    sb.append((char)ranges[i]);
			} else {
			    sb.append((char)ranges[i]);
			    sb.append('-');
			    sb.append((char)ranges[i+1]);
			}
		    }
		    sb.append("]");
		    s = sb.toString();
		}
		break;
	    case PAREN:
		s = "("+child.toString()+")";
	    }
	    return s;
	}



    }

    /** A class representing a node in a finite state machine
	matching a regular expression.
     */
    static class NFANode extends Vector {
	/* Offset at which this node was last entered on the current search path, or -1 */
	transient int pathOffset = -1;
    }

    /** A class representing a transition matching either:

	    1. just one character
	    2. any character in a range
	    3. any character not in a range
	    4. with no access of the input stream (epsilon transition)

    */
    static class NFAArrow {
    	static final int
	    CHAR = 0,
	    EPSILON = 1,
	    RANGE = 2,
	    NRANGE = 3;

	int type;
	int chardata;
	int regnumber;

	/* Non-epsilon transitions */
    	int ranges[];
	NFANode to;

	/* Constructor for single char/epsilon */
	NFAArrow(int type, int chardata, NFANode to) {
	    this.type = type;
	    this.to = to;
	    // For EPSILON the int is a group mark: +n opens group n, -n closes it, and 0 means no
	    // group.
	    if (type == CHAR)
		this.chardata = chardata;
	    else
		this.regnumber = chardata;
	}

	/* Constructor for range/nrange */
	NFAArrow(int type, int ranges[], NFANode to) {
	    this.type = type;
	    this.ranges = ranges;
	    this.to = to;
	}

	/**
	 * Epsilon arrows never reach here, because NFAmatch0 follows them without calling match.
	 */
	boolean match(int c) {
	    boolean bool = false;
	    if (type == CHAR)
		return c == chardata;
	    else if (type == RANGE) {
		for (int i = 0; i < ranges.length; i += 2)
		    if (ranges[i] <= c && c <= ranges[i+1]) {
			return true;
		    }
	    } else if (type == NRANGE) {
		for (int i = 0; i < ranges.length; i += 2)
		    if (ranges[i] <= c && c <= ranges[i+1]) {
			return false;
		    }
		return true;
	    } else System.err.println(UtilsLogFacility
				    .getString("Utils_RegExpError"));
	    return bool;
	}
    }

    /** Starting and ending points of NFA */
    transient NFANode nfastart = null, nfaterm = null;

    /** Converts a token to an NFA, by creating an NFANode
     */
    void toNFA(Token tree) {
	// The NFA is built once. Being transient, it is null after deserialization and is rebuilt
	// through prepare().
	if (nfastart == null) {
	    nfastart = new NFANode();
	    nfaterm = new NFANode();
	    toNFA(tree, nfastart, nfaterm);
	}
    }

    /** Converts a token to an NFA, using start and
        finish as beginning and ending.
    */
    void toNFA(Token tree, NFANode start, NFANode finish) {
	switch(tree.type) {
	case Token.CHAR:
	    start.addElement(new NFAArrow(NFAArrow.CHAR, tree.chardata, finish));
	    break;
	case Token.CONCAT:
	    {
		NFANode middle = new NFANode();
		toNFA(tree.child, start, middle);
		toNFA(tree.child2, middle, finish);
	    }
	    break;
	case Token.UNION:
	    {
		Enumeration e=tree.children.elements();
		while (e.hasMoreElements()) {
		    // Each alternative gets its own entry node so branches share no states.
		    NFANode u = new NFANode();
		    start.addElement(new NFAArrow(NFAArrow.EPSILON,
				    0, u));
		    toNFA((Token)e.nextElement(), u, finish);
		}
	    }
	    break;
	case Token.CLOSURE:
	    {
		NFANode u = new NFANode();
		NFANode v = new NFANode();
		// u exits straight to finish for zero repetitions. After the body, v loops back to u for
		// further repetitions.
		start.addElement(new NFAArrow(NFAArrow.EPSILON, 0, u));
		toNFA(tree.child, u, v);
		v.addElement(new NFAArrow(NFAArrow.EPSILON, 0, u));
		u.addElement(new NFAArrow(NFAArrow.EPSILON, 0, finish));
	    }
	    break;
	case Token.EMPTY:
	    start.addElement(new NFAArrow(NFAArrow.EPSILON, 0, finish));
	    break;
	case Token.PAREN:
	    {
		NFANode u = new NFANode();
		NFANode v = new NFANode();
		start.addElement(new NFAArrow(NFAArrow.EPSILON,
				tree.parennumber, u));
		toNFA(tree.child, u, v);
		v.addElement(new NFAArrow(NFAArrow.EPSILON,
				-tree.parennumber, finish));
	    }
	    break;
	case Token.RANGE:
	    start.addElement(new NFAArrow(NFAArrow.RANGE, tree.ranges, finish));
	    break;
	case Token.NRANGE:
	    start.addElement(new NFAArrow(NFAArrow.NRANGE, tree.ranges, finish));
	    break;
	}
    }

    /** An array of positions for groups, initialized to -1 and set by
	match() */
    transient int positions[];

    /** Actually do the NFA matching, starting at start/offset and
     *  continuing to end.  The array of positions is maintained and is
     *  valid if the return value of NFAmatch (length consumed) is
     *  non-negative.
     */
    int NFAmatch(String s, int offset, int end) {
	if (nfastart == null) prepare();
	for (int i = 0; i < positions.length; i++)
	    positions[i] = -1;
	return NFAmatch0(nfastart, s, offset, end, positions);
    }

    /**
     * Depth-first search over every arrow leaving node. It returns the longest end offset reached,
     * or -1. The group positions from the winning branch are copied back into groups only on
     * success, so a failed search leaves the caller's array unchanged.
     */
    int NFAmatch0(NFANode node, String s, int offset, int end, int groups[]) {
	int position = -1, trialposition;
	int trialgroups[];

	// Reaching the terminal node accepts even if input remains. The caller decides whether the
	// consumed length must cover the whole string.
	if (node == nfaterm) {
	    position = offset;
	}
	else if (offset > end)
	    position = -1;
	else if (node.pathOffset == offset)
	    // This node is already on the current path at this offset, so the path made no progress.
	    position = -1;
	else {
	    int savedoffset = node.pathOffset;
	    node.pathOffset = offset;
	    trialgroups = (int[]) groups.clone();
	    int tempgroups[] = new int[groups.length];
	    Enumeration e = node.elements();

	    while(e.hasMoreElements()) {
		NFAArrow next = (NFAArrow)e.nextElement();
		trialposition = -1;
		// Each arrow starts from the caller's group marks, so marks set by an earlier branch do
		// not leak into this one.
		System.arraycopy(groups, 0, tempgroups, 0, groups.length);

		switch(next.type) {
		case NFAArrow.CHAR:
		case NFAArrow.RANGE:
		case NFAArrow.NRANGE:
		    // A character arrow needs one more input char, so at end it fails instead of reading
		    // past end.
		    if (offset >= end) trialposition = -1;
		    else if (next.match(s.charAt(offset))) {
			trialposition = NFAmatch0(next.to, s,
				offset+1, end, tempgroups);
		    }
		    break;
		case NFAArrow.EPSILON:
		    // A positive regnumber n marks a group start in slot 2n and a negative one marks the
		    // end in slot 2n+1. For example, group 2 writes slots 4 and 5. Zero touches no slot.
		    if (next.regnumber > 0)
			tempgroups[next.regnumber*2] = offset;
		    else if (next.regnumber < 0)
			tempgroups[-next.regnumber*2+1] = offset;
		    trialposition = NFAmatch0(next.to, s, offset, end, tempgroups);
		}

		// The comparison is strict, so on equal lengths the earlier arrow keeps its group
		// positions. For a union, that is the alternative listed first.
		if (trialposition > position) {
		    position = trialposition;
		    System.arraycopy(tempgroups, 0, trialgroups, 0,
			    trialgroups.length);
		}
	    }

	    if (position >= 0) {
		System.arraycopy(trialgroups, 0, groups, 0, groups.length);
	    }
	    node.pathOffset = savedoffset;
	}
	return position;
    }

    void prepare() {
	toNFA(tokentree);
	// There are two slots per group, start then end. A value of -1 means the group took no part in
	// the match.
	positions = new int[nofparen*2];
	for (int i = 0; i < nofparen*2; i++)
	    positions[i] = -1;
    }

    /* Serialization... */
    String regexp;
    int nofparen;

    /* The token tree we create... */
    Token tokentree;

    /** The constructor.  Converts string to an internal structure which we will need.
     */
    public Regexp(String regexp) throws ParseException {
	this.regexp = regexp;
	RegexpParser parser = new RegexpParser(regexp);
	tokentree = parser.parse();
	// parennumber ends one above the last group number, so nofparen counts group 0 as well. For
	// example, "(a)(b)" gives 3, and positions gets 6 slots.
	nofparen = parser.parennumber;
    }


    /** Simple debug tool */
    public String toString() {
	return tokentree.toString();
    }

    transient String target;

    /** Scans for a match anywhere in the string.
        Returns offset at which match begins, or -1.
    */
    public int match(String target) {
	int l, x;
	this.target = target;
	l = target.length();
	// The leftmost start offset that matches wins, taking the longest match there.
	for (int i = 0; i < l; i++) {
	    if (0 <= (x = NFAmatch(target, i, l))) {
		// The NFA holds no marks for group 0, so its bounds are filled in here.
		positions[0] = i;
		positions[1] = x;
		return i;
	    }
	}
	return -1;
    }

    /** Does the regular expression match the ENTIRE string? */
    public boolean exactMatch(String target) {
	this.target = target;
	int l = target.length();
	// NFAmatch yields the longest end, so equality with l means the whole string matched.
	if (l == NFAmatch(target, 0, l)) {
	    positions[0] = 0;
	    positions[1] = l;
	    return true;
	}
	return false;
    }

    /** Return start of substring to n'th expression parenthesis */
    public int getMatchedBeginning(int n) {
	return positions[n*2];
    }
    /** Return end of substring to n'th expression parenthesis */
    public int getMatchedEnd(int n) {
	return positions[n*2+1];
    }
    /** Return n'th expression parenthesis */
    public String getMatchedString(int n) {
	return target.substring(positions[n*2], positions[n*2+1]);
    }

    /** Gets the number of subexpressions (groups) in this regular
	expression */
    public int getNumberOfGroups() {
	return nofparen;
    }

    /** Substitutes the string with substitutions delimited by \n {a
	digit}; returns the result.  Return the concatenation of the
	string up to the beginning of the match, the substitution, and
	the string from the end of the substitution */
    public String substitute(String substitution) {
	StringBuffer sb = new StringBuffer();
	int lastpos = 0, j = 0, k;

	// "\\n" with a digit n below nofparen is replaced by group n, so only groups 0-9 can be
	// referenced. Any other backslash pair is copied unchanged. This needs a prior successful
	// match. For example, after matching "b" in "abc", "[\\0]" gives "a[b]c".
	while ((k = substitution.indexOf('\\', j)) >= 0) {
	    j = k;
	    if ((k = Character.digit(substitution.charAt(j+1), 10)) >= 0 &&
	        k < nofparen) {
		sb.append(substitution.substring(lastpos, j)).
		    append(getMatchedString(k));
		lastpos = j + 2;
	    }
	    // Both the backslash and its following char are skipped, so neither is scanned again.
	    j += 2;
	}

	return target.substring(0, positions[0]) +
	       sb.toString() +
	       substitution.substring(lastpos) +
	       target.substring(positions[1]);
    }

    /** For testing */
    public static void main(String argv[]) {
	if (argv.length < 2) {
	    System.err.println("Usage: com.pribenix.utils.Regexp <regexp> <string> [<subst>]");
	    return;
	}
	try {
	    Regexp dingdong = new Regexp(argv[0]);
	    System.out.println("Regexp: "+dingdong);
	    System.out.println("Match position: " + dingdong.match(argv[1]));
	    for(int i = 0; i < dingdong.getNumberOfGroups(); i++) {
		if (i == 0)
		    System.out.print("To whole pattern: ");
		else
		    System.out.print("[" + i + "]: ");
		// A group that took no part in the match has -1.
		if (dingdong.getMatchedBeginning(i) < 0) {
		    System.out.println("-1");
		    continue;
		}
			 System.out.print(dingdong.getMatchedBeginning(i) + ", " +
			 dingdong.getMatchedEnd(i) + ", ");
			 System.out.println(dingdong.getMatchedString(i));
	    }
	    if (argv.length > 2)
		System.out.println("Substitution: " +
			dingdong.substitute(argv[2]));
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
