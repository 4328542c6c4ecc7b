package com.pribenix.smime;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

/**
 * Message lookup and logging for this package; all user-visible text comes from the SMIMEMessages
 * resource bundle.
 */
class SMIMELogFacility {
  /**
   * The bundle is loaded when the class is first used; if it is missing, that first use fails.
   */
  private final static LogFacility facility = new LogFacilityString("SMIME", ResourceBundle.getBundle("com.pribenix.resources.smime.SMIMEMessages"));

  /**
   * Every call returns the same instance, which reads the one SMIMEMessages bundle.
   */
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
