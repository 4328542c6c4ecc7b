package com.pribenix.utils;

import java.util.ResourceBundle;

/**
 * Pairs a facility name, which is used for level filtering and the %F field, with the resource
 * bundle that holds its messages.
 */
public interface LogFacility {

    public String getFacility();

    public ResourceBundle getResourceBundle();

    public String getString(String msg);

    public String getString(String msg, Object[] args);

    /**
       Tells whether to output a warning when a string wasn't found.
       @param warn true to display warning messages
    */
    public void setWarning(boolean warn);

    /**
       Whether or not warning messages will be displayed when a string is missing
       @return true if the warning messages should be displayed
     */
    public boolean getWarning();
}
