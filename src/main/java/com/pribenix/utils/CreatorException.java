package com.pribenix.utils;

/**
 * Thrown by Creator when an object cannot be built from a class and constructor arguments.
 */
public class CreatorException extends Exception {

    /**
     * Only a message is kept; no cause is chained.
     */
    public CreatorException(String message) {
        super(message);
    }
}
