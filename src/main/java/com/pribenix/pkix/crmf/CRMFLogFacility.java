/*
 * Keeps one CRMF log facility, built once from the CRMFMessages bundle when the class loads.
 * getFacility passes it to loggers, and getString looks up message text by key.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

/**
 * Private class for handling log messages for this package
 */
class CRMFLogFacility {
    private static final LogFacility facility =
            new LogFacilityString("CRMF", ResourceBundle.getBundle("com.pribenix.resources.pkix.crmf.CRMFMessages"));

    static LogFacility getFacility() {
        return facility;
    }

    static String getString(String key) {
        return facility.getString(key);
    }
}
