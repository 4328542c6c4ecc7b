package com.pribenix.pkcs.pkcs10;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

/**
 * Private class for handling log messages for this package
 */
class PKCS10LogFacility {
    /**
     * The bundle loads at class initialisation; a missing bundle fails its first use.
     */
    private static final LogFacility facility =
            new LogFacilityString("PKCS#10", ResourceBundle.getBundle("com.pribenix.resources.pkcs.pkcs10.PKCS10Messages"));

    static LogFacility getFacility() {
        return facility;
    }
}
