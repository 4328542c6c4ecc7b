package com.pribenix.protocols.pkix;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

/**
 * Message lookup and logging for the PKI line protocol; public because the scheme subpackages
 * log through it too.
 */
public class ProtocolsPKIXLogFacility {
    /**
     * The bundle is loaded when the class is first used. If it is missing, that first use fails,
     * and so does any later use of the class.
     */
    private static final LogFacility facility =
            new LogFacilityString("ProtocolsPKIX", ResourceBundle.getBundle("com.pribenix.resources.protocols.pkix.ProtocolsPKIXMessages"));

    /**
     * Every call returns the same instance. Code in other packages passes it to StaticLog.write.
     */
    public static LogFacility getFacility() {
        return facility;
    }

    public static String getString(String key) {
        return facility.getString(key);
    }

    public static String getString(String key, Object[] args) {
        return facility.getString(key, args);
    }
}
