/*
 * Looks up message text for the management package by key, through a single facility named
 * Management and created at class load from the ManagementMessages bundle.
 */
package com.pribenix.pkix.management;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

/**
 * Private class for handling log messages for this package
 */
class ManagementLogFacility {
    private static final LogFacility facility =
            new LogFacilityString("Management", ResourceBundle.getBundle("com.pribenix.resources.pkix.management.ManagementMessages"));

    static String getString(String key) {
        return facility.getString(key);
    }
}
