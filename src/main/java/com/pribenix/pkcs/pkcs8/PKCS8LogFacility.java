package com.pribenix.pkcs.pkcs8;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

/**
 * Private class for handling log messages for this package
 */
class PKCS8LogFacility {
    /**
     * Loaded once with the class; a missing PKCS8Messages bundle makes class initialisation fail.
     */
    private static final LogFacility facility =
            new LogFacilityString("PKCS#8", ResourceBundle.getBundle("com.pribenix.resources.pkcs.pkcs8.PKCS8Messages"));

    static LogFacility getFacility() {
        return facility;
    }
}
