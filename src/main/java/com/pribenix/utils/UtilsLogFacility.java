package com.pribenix.utils;

import java.util.ResourceBundle;

/**
 * Package-private utility class to handle geting messages out of the properties file.
 *
 */

class UtilsLogFacility {

    private static final LogFacility facility;

    static {
        // Loaded once when the class is first used. If the bundle is missing, class initialization
        // fails, and every TimeUtils and Version call that needs a message fails too.
        ResourceBundle bundle = ResourceBundle.getBundle("com.pribenix.resources.utils.UtilsMessages");
        facility = new LogFacilityString("Utilities", bundle);        
    }

    private UtilsLogFacility() {
	// Prevents instantiation and extension.
    }

    static LogFacility getFacility() {
	return facility;
    }

    /**
     * Returns the localized message for key from the "Utilities" facility.
     */
    static String getString(String key) {
	return facility.getString(key);        
    }
        
    static String getString(String key, Object[] values) {
	return facility.getString(key, values);
    }
}
