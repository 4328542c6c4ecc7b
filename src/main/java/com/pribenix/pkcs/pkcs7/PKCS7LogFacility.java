/*
 * Gives the package one shared log facility named "PKCS#7", whose message texts come from the
 * PKCS7Messages resource bundle. format looks a key up and fills in up to two arguments, and log
 * writes a throwable at the given priority.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;
import com.pribenix.utils.StaticLog;

import java.util.ResourceBundle;

class PKCS7LogFacility {

    private static final LogFacility facility =
            new LogFacilityString("PKCS#7",
                    ResourceBundle.getBundle("com.pribenix.resources.pkcs.pkcs7.PKCS7Messages"));

    static LogFacility getFacility() {
        return facility;
    }

    static final void log(int prio, Throwable t) { StaticLog.write(facility, prio, t); }

    static final String format(String str) { return facility.getString(str); }

    static final String format(String str, Object o) {
        return facility.getString(str, new Object[]{o});
    }

    static final String format(String str, Object o1, Object o2) {
        return facility.getString(str, new Object[]{o1, o2});
    }
}
