/*
 * Splits a string around one separator character, at its first or last occurrence, and drops the
 * separator itself.
 */
package com.pribenix.utils;

import java.io.Serializable;

public class NameParser implements Serializable {
    private String prefix;
    private String suffix;

    // Splits s at the last (fromEnd) or first occurrence of separator
    public NameParser(String s, char separator, boolean fromEnd) {
        int which;
        if (fromEnd)
            which = s.lastIndexOf(separator);
        else
            which = s.indexOf(separator);
        // With no separator the whole string is the prefix and the suffix stays null; for example,
        // "a.b.c" split from the end on '.' gives "a.b" and "c".
        if (which == -1)
            prefix = s;
        else {
            prefix = s.substring(0, which);
            suffix = s.substring(which+1);
        }
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }
}
