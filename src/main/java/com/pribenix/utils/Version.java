/*
 * Holds fixed product identification strings and returns them from static getters. getCopyright
 * and getDisplayString each pass two of these values as arguments into a message template looked
 * up in the utilities resource bundle, and main prints the display string.
 */
package com.pribenix.utils;

/**
 * Class to represent various data about the version of the Pribenix Java
 * Toolkit.
 *
 */

public class Version {

    static String VERSION = "tp_j_toolkit-3_4_3_7_1";
    static String PRODUCT = "Pribenix Toolkit";
    static String COPYRIGHT = "2010";
    static String CORPORATION = "Example Software Inc.";

    public final static String getProductVersion() { return VERSION; }

    public final static String getProductName() { return PRODUCT; }

    public final static String getCopyrightYears() { return COPYRIGHT; }

    public final static String getCorporation() { return CORPORATION; }

    public final static String getCopyright() {
        // The years and the corporation are passed as the message arguments in that order.
        return UtilsLogFacility.getString("Utils_Copyright", 
                                          new Object[] { getCopyrightYears(),
                                                         getCorporation() });
    }

    public final static String getDisplayString() {
        return UtilsLogFacility.getString("Utils_Version", 
                                          new Object[] { getProductName(),
                                                         getProductVersion() });
    }

    /**
     * Entry point that prints only the formatted display string to standard output.
     */
    public static void main(String[] args) {
	System.out.println(getDisplayString());
    }

}
