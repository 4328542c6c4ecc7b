package com.pribenix.wtls;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

/**
 * Message lookup and logging for this package; all user-visible text comes from the WTLSMessages
 * resource bundle.
 */
class WTLSLogFacility
{
  /**
   * The bundle is loaded at class initialization, so a missing bundle fails the first use of this
   * class.
   */
  private final static LogFacility facility = new LogFacilityString("WTLS", ResourceBundle.getBundle("com.pribenix.resources.wtls.WTLSMessages"));

  static LogFacility getFacility()
  {
    return facility;
  }

  static String getString(String id)
  {
    return facility.getString(id);
  }

  static String getString(String id, Object[] args)
  {
    // The args fill the placeholders in the message with the given id.
    return facility.getString(id, args);
  }
}
