/*
 * Gives this package one shared PKCS#12 message facility. It is built from its resource bundle
 * when the class initialises, so a missing bundle fails the first use of the class.
 */
package com.pribenix.pkcs.pkcs12;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

/**
 * Private class for handling log messages for this package
 */
class PKCS12LogFacility {
    private static final LogFacility facility =
            new LogFacilityString("PKCS#12", ResourceBundle.getBundle("com.pribenix.resources.pkcs.pkcs12.PKCS12Messages"));

    static LogFacility getFacility() {
        return facility;
    }

    static final String getString(String key) {
        return facility.getString(key);
    }
}
