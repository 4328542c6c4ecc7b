package com.pribenix.utils;

/**
 * Builds the leading white space of the toString(int) outputs.
 */
public class Indent {

    /**
     * Private constructor: the class only holds static helpers and is never instantiated.
     */
    private Indent() {
    }

    /**
     * Returns exactly n spaces (none for n <= 0); callers cut strings by this length.
     */
    public static String indent(int n) {
        // Zero or a negative n gives the empty string; repeat would throw on a negative count.
        return n <= 0 ? "" : " ".repeat(n);
    }

    /**
     * Appends n spaces to buf and returns buf.
     */
    public static StringBuffer indent(StringBuffer buf, int n) {
        // The loop appends nothing when n is zero or negative, as indent(int) does.
        for (int i = 0; i < n; i++)
            buf.append(' ');
        return buf;
    }
}
