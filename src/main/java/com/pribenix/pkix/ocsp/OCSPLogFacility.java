package com.pribenix.pkix.ocsp;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

/**
 * Message lookup and logging for this package; all user-visible text comes from the OCSPMessages
 * resource bundle.
 */
class OCSPLogFacility {
  /**
   * One instance per class load; a missing OCSPMessages bundle stops the class from initialising,
   * so every lookup here fails.
   */
  private final static LogFacility facility = new LogFacilityString("OCSP", ResourceBundle.getBundle("com.pribenix.resources.pkix.ocsp.OCSPMessages"));

  static LogFacility getFacility() {
    return facility;
  }

  static String getString(String id) {
    return facility.getString(id);
  }

  static String getString(String id, Object[] args) {
    return facility.getString(id, args);
  }
}
