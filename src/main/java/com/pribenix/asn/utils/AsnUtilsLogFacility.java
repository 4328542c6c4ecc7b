package com.pribenix.asn.utils;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

/**
 * Holds the shared "AsnUtils" message facility. The bundle loads at class initialisation, so a
 * missing bundle fails the first use of this class.
 */
class AsnUtilsLogFacility {
	private final static LogFacility facility =
		new LogFacilityString(
			"AsnUtils",
			ResourceBundle.getBundle("com.pribenix.resources.asn.utils.AsnUtilsMessages")
			);

	/**
	 * No instances; everything here is static.
	 */
	private AsnUtilsLogFacility() {
	}

	/**
	 * Every caller gets this same single instance.
	 */
	static LogFacility getFacility() {
		return facility;
	}

	static String getString(String key, Object [] args) {
		return facility.getString(key, args);
	}
}
