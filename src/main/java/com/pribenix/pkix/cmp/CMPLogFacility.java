/*
 * Supplies message text for the CMP package, looked up by key in the CMPMessages bundle through
 * one facility built at class load. Callers get only the looked-up strings, never the facility
 * itself.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

/**
 * Private class for handling log messages for this package
 */
class CMPLogFacility {
    private static final LogFacility facility =
            new LogFacilityString("CMP", ResourceBundle.getBundle("com.pribenix.resources.pkix.cmp.CMPMessages"));

    static String getString(String key) {
        return facility.getString(key);
    }

    static String getString(String key, Object[] args) {
        return facility.getString(key, args);
    }
}
