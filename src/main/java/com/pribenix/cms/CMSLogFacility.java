package com.pribenix.cms;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;
import com.pribenix.utils.StaticLog;

import java.util.ResourceBundle;

/**
 * Message lookup and logging for this package; all user-visible text comes from the CMSMessages
 * resource bundle.
 */
class CMSLogFacility {
  /**
   * The bundle loads when the class initialises, so a missing bundle fails the first use of this
   * class.
   */
  private final static LogFacility facility = new LogFacilityString("CMS", ResourceBundle.getBundle("com.pribenix.resources.cms.CMSMessages"));

  static LogFacility getFacility() {
    return facility;
  }

  /**
   * For messages that take no arguments.
   */
  static String getString(String id) {
    return facility.getString(id);
  }

  static String getString(String id, Object[] args) {
    return facility.getString(id, args);
  }
}
