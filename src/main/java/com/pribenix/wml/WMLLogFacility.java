/*
 * Gives the WML package one shared log facility under the name "WML", backed by the WMLMessages
 * resource bundle. It is used to look up message texts by id, optionally filled with arguments,
 * and to write Throwables to the static log.
 */
package com.pribenix.wml;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;
import com.pribenix.utils.StaticLog;

import java.util.ResourceBundle;

class WMLLogFacility {
  /**
   * The bundle is loaded once when the class initialises; a missing bundle makes that
   * initialisation fail.
   */
  private final static LogFacility facility = new LogFacilityString("WML", ResourceBundle.getBundle("com.pribenix.resources.wml.WMLMessages"));

  static LogFacility getFacility() {
    return facility;
  }

  static String getString(String id) {
    return facility.getString(id);
  }

  static String getString(String id, Object[] args) {
    return facility.getString(id, args);
  }

  final static void log(int mask, Throwable th) {
    StaticLog.write(facility, mask, th);
  }
}
