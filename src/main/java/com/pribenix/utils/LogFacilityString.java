/*
 * Pairs a facility name with a resource bundle and turns message keys into text. Each lookup
 * fetches the pattern from the bundle and runs it through MessageFormat, either with no arguments
 * or with the given ones. A missing key is reported on standard error while the warn flag is set,
 * then rethrown to the caller.
 */
package com.pribenix.utils;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
   Encapsulates a facility string and the resource bundle for it.
 */
public class LogFacilityString implements LogFacility {

    private String facility;
    private ResourceBundle bundle;
    private boolean warn = true;
    /**
     * Shared zero-length argument array, so that a key looked up without parameters still goes
     * through MessageFormat's quote handling.
     */
    static private final Object[] empty = new Object[] {};

    public LogFacilityString(String facility, ResourceBundle bundle) {
        this.facility = facility;
        this.bundle = bundle;
    }

    public String getFacility() {
        return facility;
    }

    public ResourceBundle getResourceBundle() {
        return bundle;
    }

    public String getString(String msg) {
        try {
            return MessageFormat.format(bundle.getString(msg), empty);
        } catch (MissingResourceException e) {
            if (warn)
                System.err.println("Cannot find key \"" 
                                   + e.getKey()
                                   + "\"");
            // The exception is rethrown whether or not the warning was printed.
            throw e;
        }
    }

    public String getString(String msg, Object[] params) {
        try {
            return MessageFormat.format(bundle.getString(msg), params);
        } catch (MissingResourceException e) {
            if (warn)
                System.err.println("Cannot find key \"" 
                                   + e.getKey()
                                   + "\"");
            throw e;
        }
    }

    public void setWarning(boolean warn) {
        this.warn = warn;
    }

    public boolean getWarning() {
        return warn;
    }
}
