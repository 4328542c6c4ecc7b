/*
 * Keeps one log facility for the pkix1explicit package, built once at class load from the
 * PKIX1ExplicitMessages bundle. getFacility exposes it for logging, and the two getString methods
 * fetch text by key, the second filling in arguments.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

/**
 * Private class for handling log messages for this package
 */
class PKIX1ExplicitLogFacility {
    private static final LogFacility facility =
            new LogFacilityString("PKIX1Explicit", ResourceBundle.getBundle("com.pribenix.resources.pkix.pkix1explicit.PKIX1ExplicitMessages"));

    static LogFacility getFacility() {
        return facility;
    }

    static String getString(String key) {
        return facility.getString(key);
    }

    static String getString(String key, Object[] args) {
        return facility.getString(key, args);
    }
}
