package com.pribenix.utils;

/**
 * Thrown by Regexp when a regular expression cannot be parsed.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
