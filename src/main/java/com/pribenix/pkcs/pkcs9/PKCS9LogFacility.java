/*
 * Holds one package-wide log facility, tagged "PKCS#9", whose messages come from a resource
 * bundle. It also offers two helpers that look up a message by key, with or without arguments
 * filled in.
 */
package com.pribenix.pkcs.pkcs9;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

/**
 * Private class for handling log messages for this package
 */
class PKCS9LogFacility {
    private static final LogFacility facility =
            new LogFacilityString("PKCS#9", ResourceBundle.getBundle("com.pribenix.resources.pkcs.pkcs9.PKCS9Messages"));

    static LogFacility getFacility() {
        return facility;
    }

    static final String format(String key) {
        return facility.getString(key);
    }

    static final String format(String key, Object[] args) {
        return facility.getString(key, args);
    }
}
