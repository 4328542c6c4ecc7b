/*
 * Keeps one package-wide LogFacility named "Security", built once at class load from the
 * SecurityMessages bundle; package classes log through getFacility and format messages through
 * getString.
 */
package com.pribenix.security;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

/**
 * Private class for handling log messages for this package
 */
class SecurityLogFacility {
    /**
     * The bundle is looked up in the static initializer, so a missing bundle makes the first use
     * of this class fail.
     */
    private static final LogFacility facility =
            new LogFacilityString("Security", ResourceBundle.getBundle("com.pribenix.resources.security.SecurityMessages"));

    static LogFacility getFacility() {
        return facility;
    }

    static String getString(String key, Object[] args) {
        return facility.getString(key, args);
    }
}
