package com.pribenix.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Class to access various types of operating system resources.
 * This class allows for simpler replacement in a browser
 * environment.
 */
public class SystemAccess
{

    // the default system access has no security
    // restrictions whatsoever
    private static SystemAccess defaultSystem =
        new SystemAccess ();

    // a map of SystemAccess objects for various threads
    private static Hashtable threadSystems =
        new Hashtable ();

    /**
     * Indirect accessor for Long.getLong(String, long).
     */
    public Long getLong (String propertyName, long defaultValue)
    {
        return Long.getLong (propertyName, defaultValue);
    }

    /**
     * Indirect accessor for Long.getLong(String).
     */
    public Long getLong (String propertyName)
    {
        return Long.getLong (propertyName);
    }

    /**
     * Indirect accessor for Integer.getInteger(String, int).
     */
    public Integer getInteger (String propertyName, int defaultValue)
    {
        return Integer.getInteger (propertyName, defaultValue);
    }

    /**
     * Indirect accessor for Integer.getInteger(String).
     */
    public Integer getInteger (String propertyName)
    {
        return Integer.getInteger (propertyName);
    }

    /**
     * Indirect accessor for Boolean.getBoolean(String).
     */
    public boolean getBoolean (String propertyName)
    {
        return Boolean.getBoolean (propertyName);
    }

    /**
     * Indirect accessor for System.getProperties().
     */
    public Properties getProperties ()
    {
        return System.getProperties ();
    }

    /**
     * Indirect accessor for System.getProperty(String, String).
     */
    public String getProperty (String propertyName, String defaultValue)
    {
        return System.getProperty (propertyName, defaultValue);
    }

    /**
     * Indirect accessor for System.getProperty(String).
     */
    public String getProperty (String propertyName)
    {
        return System.getProperty (propertyName);
    }

    /**
     * Indirect accessor for System.loadLibrary(String).
     */
    public void loadLibrary (String libraryName)
    {
        System.loadLibrary (libraryName);
    }

    /**
     * Loads a properties file.
     *
     * @param fileName the name of the properties file
     * @return the resulting properties
     */
    public Properties loadProperties (String fileName) throws IOException
    {
        Properties result = new Properties ();
        // The stream opened here is closed before this method returns.
        InputStream in = fileInputStream (fileName);
        try
        {
            result.load (in);
        }
        finally
        {
            in.close ();
        }
        return result;
    }

    /**
     * Gets the SystemAccess object.
     */
    public static SystemAccess getSystemAccess ()
    {
        // A per-thread override takes precedence over the process-wide default. Entries are keyed
        // by Thread and are never removed here.
        SystemAccess result = (SystemAccess) threadSystems.get (
            Thread.currentThread ());
        if (result == null)
            return defaultSystem;
        else
            return result;
    }

    /**
     * Allows this thread to associate a custom SystemAccess object.
     */
    public static void setSystemAccess (SystemAccess system)
    {
        // This replaces any earlier object for the calling thread only. Other threads keep their
        // own object or the default.
        threadSystems.put (Thread.currentThread (), system);
    }

    /**
     * Indirect accessor for creating a new FileInputStream.
     */
    public InputStream fileInputStream (String fileName)
        throws IOException
    {
        return (new FileInputStream (fileName));
    }

    /**
     * Indirect accessor for creating a new FileOutputStream.
     */
    public OutputStream fileOutputStream (String fileName)
        throws IOException
    {
        return (new FileOutputStream (fileName));
    }

    /**
     * Indirect accessor for creating a new FileReader.
     */
    public Reader fileReader (String fileName)
        throws IOException
    {
        return (new FileReader (fileName));
    }

    /**
     * Indirect accessor for creating a new FileWriter.
     */
    public Writer fileWriter (String fileName)
        throws IOException
    {
        return (new FileWriter (fileName));
    }

    /**
     * Sets the default SystemAccess object.
     */
    public static void setDefaultSystemAccess (SystemAccess system)
    {
        // This changes the fallback for every thread that has not set its own object.
        defaultSystem = system;
    }

    /**
     * Sets the default browser SystemAccess object.
     */
    public static void setDefaultBrowserSystemAccess ()
    {
        // Outside an applet, the default is left unchanged.
        if (ApplicationContext.isApplet ())
        {
            try
            {
                // The implementation is created by name, so neither browser-specific class is
                // needed at compile time. In an applet that matches neither browser, the default
                // stays unchanged.
                if (ApplicationContext.isNetscape ())
                    defaultSystem = (SystemAccess) Creator.create (
                        "com.pribenix.utils.NetscapeSystemAccess", null);
                else if (ApplicationContext.isMicrosoft ())
                    defaultSystem = (SystemAccess) Creator.create (
                        "com.pribenix.utils.MicrosoftSystemAccess", null);
            }
            catch (CreatorException e)
            {
                // The failure is logged before it is rethrown unchecked, because only the message
                // text reaches the RuntimeException.
                StaticLog.write (UtilsLogFacility.getFacility (), 2, e);
                throw new RuntimeException (e.toString ());
            }
        }
    }

}
