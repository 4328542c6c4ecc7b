package com.pribenix.utils;

import java.util.StringTokenizer;

/**
 * Static wrapper for a log.
 */
public class StaticLog
{

    /**
     * The log is created when the class loads, before the static block below applies the level
     * property to it.
     */
    private static LogInterface log = new Log ();

    /**
     * Name of the system property giving the log levels that are
     * applied by {@link #setCustomProperties()}.
     * <P>
     * The value is a comma-delimited list of entries, each in the form
     * <BLOCKQUOTE><CODE>[facility:][min-]max</CODE></BLOCKQUOTE>
     * An entry without a facility changes the default logging level,
     * and a missing minimum level is taken as 0.
     */
    public final static String PRIBENIX_LOGLEVEL = "pribenix.loglevel";

    /**
     * Private constructor prevents construction of this class.
     */
    private StaticLog ()
    {
    }

    /**
     * Sets the format string.
     */
    public static void setLogFormat (String format)
    {
        log.setLogFormat (format);
    }

    /**
     * Gets the format string.
     */
    public static String getLogFormat ()
    {
        return log.getLogFormat ();
    }

    static {
        // Runs after the log field is initialized because static initializers run in textual
        // order, so the property is applied to the log created above.
        setCustomProperties();
    }

    /**
     * Sets the static log according to the custom Pribenix properties.
     */
    public static void setCustomProperties ()
    {
      try {
        String property = SystemAccess.getSystemAccess ().getProperty
          (PRIBENIX_LOGLEVEL);
        // An absent property sets the default level to a maximum of 2 with a minimum of 0.
        if (property == null)
        {
          // default to all facilities at level 2
          setLevel (null, 2);
        }
        else
        {
          StringTokenizer tokens = new StringTokenizer (property, ",");
          while (tokens.hasMoreTokens ())
          {
            String token = tokens.nextToken ();
            String facility = null;
            String levels = null;
            int    minimumCategory, maximumCategory;
            // An entry with no colon, such as "3" or "1-4", sets the default level because its
            // facility stays null.
            int    index = token.indexOf (':');
            if (index < 0)
            {
                facility = null;
                levels = token.substring (index + 1);
            }
            else
            {
                facility = token.substring (0, index).trim ();
                levels = token.substring (index + 1);
            }
            // With no dash, index is -1, so substring(index + 1) reads the whole string as the
            // maximum: "5" gives 0-5, and "2-5" gives 2-5.
            index = levels.indexOf ('-');
            try {
                if (index < 0)
                {
                    minimumCategory = 0;
                }
                else
                {
                    minimumCategory = Integer.parseInt
                        (levels.substring (0, index).trim ());
                }
                maximumCategory = Integer.parseInt
                        (levels.substring (index + 1).trim ());
                log.setLevel (facility, minimumCategory, maximumCategory);
            }
            catch (NumberFormatException e)
            {
                // A malformed entry is reported and skipped, and the remaining entries are still
                // applied.
                System.err.println (UtilsLogFacility.getString
                    ("SL_InvalidLogLevel", new Object[] {property, token, e}));
            }
          }
        }
      } catch (SecurityException e) {
          // insufficient privilege to access this property
      }
    }

    /**
     * Replaces the log object.  Note that the level of the
     * new log will be set to the level of the original log.
     */
    public static void setLog (LogInterface newLog)
    {
        // The old default maximum is read before the swap so that it can be copied onto the new
        // log. Only the default is carried over, and the minimum is reset to 0.
        int defaultLevel = getLevel (null);
        log = newLog;
        setLevel (null, defaultLevel);
    }

    /**
     * Writes the resolved message to the stream.
     */
    public static void write (LogFacility facility, int priority, String text)
    {
        // The text is resolved through the facility, so a null facility throws here before the log
        // is reached.
        log.write (facility, priority, facility.getString (text));
    }

    /**
     * Writes the resolved text message with parameters
     * to the stream.
     */
    public static void write (LogFacility facility,
                              int priority, String text, Object[] parms)
    {
        log.write (facility, priority, facility.getString (text, parms));
    }

    /**
     * Writes an exception to the stream.
     * @param facility the facility for this exception
     * @param priority the exception priority
     */
    public static void write (LogFacility facility,
                              int priority, Throwable throwable)
    {
        log.write (facility, priority, throwable);
    }

    /**
     * Sets the default logging level.
     */
    public static void setLevel (int priority)
    {
        setLevel (null, priority);
    }

    /**
     * Gets the default logging level.
     */
    public static int getLevel ()
    {
        return getLevel (null);
    }

    /**
     * Sets the logging level for a given facility.
     */
    public static void setLevel (String facility, int priority)
    {
        // Setting a level through this class always resets the minimum to 0.
        log.setLevel (facility, 0, priority);
    }

    /**
     * Gets the logging level for a given facility.
     */
    public static int getLevel (String facility)
    {
        // Element 1 of the level array is the maximum. This is the same value that the setters
        // store as the maximum.
        return log.getLevel (facility)[1];
    }

    /**
     * Flushes the log.
     */
    public static void flush ()
    {
        log.flush ();
    }

    /**
     * Closes the log.
     */
    public static void close ()
    {
        log.close ();
    }
}
