/*
 * Gives the attribute certificate package one log facility, labelled AttributeCertificate and
 * created once at class load from the ACMessages bundle. getFacility hands it to loggers, and the
 * getString methods turn message keys into text, with or without arguments.
 */
package com.pribenix.pkix.attributecertificate;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

/**
 * Private class for handling log messages for this package
 */
class ACLogFacility {
    private static final LogFacility facility =
            new LogFacilityString("AttributeCertificate", ResourceBundle.getBundle("com.pribenix.resources.pkix.attributecertificate.ACMessages"));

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
