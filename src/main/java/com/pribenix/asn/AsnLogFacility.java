/*
 * Loads the AsnMessages resource bundle once, at class initialization, into a LogFacilityString
 * named "Asn", and offers static lookups of message text by key.
 */
package com.pribenix.asn;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

class AsnLogFacility {
	private final static LogFacility facility =
		new LogFacilityString(
			"Asn",
			ResourceBundle.getBundle("com.pribenix.resources.asn.AsnMessages")
			);

	private AsnLogFacility() {
	}

	static LogFacility getFacility() {
		return facility;
	}

	static String getString(String key) {
		return facility.getString(key);
	}

	static String getString(String key, Object [] args) {
		return facility.getString(key, args);
	}
}
