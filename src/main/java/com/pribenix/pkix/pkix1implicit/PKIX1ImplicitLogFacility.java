/*
 * Supplies message text for the pkix1implicit package from a facility built once at class load
 * from the PKIX1ImplicitMessages bundle. Keys are looked up on their own or with arguments to fill
 * in.
 */
package com.pribenix.pkix.pkix1implicit;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

/**
 * Private class for handling log messages for this package
 */
class PKIX1ImplicitLogFacility {
    private static final LogFacility facility =
            new LogFacilityString("PKIX1Implicit", ResourceBundle.getBundle("com.pribenix.resources.pkix.pkix1implicit.PKIX1ImplicitMessages"));

    static String getString(String key) {
        return facility.getString(key);
    }

    static String getString(String key, Object[] args) {
        return facility.getString(key, args);
    }
}
