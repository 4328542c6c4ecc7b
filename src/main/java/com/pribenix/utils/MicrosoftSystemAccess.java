package com.pribenix.utils;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

/**
 * Class to implement System Access for MSVM in IExplorer.
 */
public class MicrosoftSystemAccess extends SystemAccess {
    /**
     * Constructor for the MicrosoftSystemAccess object
     */
    public MicrosoftSystemAccess() {
        // Asserts all three permissions that this class uses, so that later calls made from other
        // frames also succeed.
        PolicyEngine.assertPermission(PermissionID.SYSTEM);
        PolicyEngine.assertPermission(PermissionID.PROPERTY);
        PolicyEngine.assertPermission(PermissionID.FILEIO);
    }

    /**
     * Gets the long attribute of the MicrosoftSystemAccess object
     *
     * @param name the property name
     * @param def the default value
     * @return The long value
     */
    public Long getLong(String name, long def) {
        // Each method asserts its permission again, because an assertion applies only to the frame
        // that makes it.
        PolicyEngine.assertPermission(PermissionID.PROPERTY);
        return Long.getLong(name, def);
    }

    /**
     * Gets the long attribute of the MicrosoftSystemAccess object
     *
     * @param name the property name
     * @return The long value
     */
    public Long getLong(String name) {
        PolicyEngine.assertPermission(PermissionID.PROPERTY);
        return Long.getLong(name);
    }

    /**
     * Gets the integer attribute of the MicrosoftSystemAccess object
     *
     * @param name the property name
     * @param def the default value
     * @return The integer value
     */
    public Integer getInteger(String name, int def) {
         PolicyEngine.assertPermission(PermissionID.PROPERTY);
        return Integer.getInteger(name, def);
    }

    /**
     * Gets the integer attribute of the MicrosoftSystemAccess object
     *
     * @param name the property name
     * @return The integer value
     */
    public Integer getInteger(String name) {
        PolicyEngine.assertPermission(PermissionID.PROPERTY);
        return Integer.getInteger(name);
    }

    /**
     * Gets the boolean attribute of the MicrosoftSystemAccess object
     *
     * @param name the property name
     * @return The boolean value
     */
    public boolean getBoolean(String name) {
         PolicyEngine.assertPermission(PermissionID.PROPERTY);
         return Boolean.getBoolean(name);
    }

    /**
     * Gets the properties attribute of the MicrosoftSystemAccess object
     *
     * @return The properties value
     */
    public Properties getProperties() {
      // Returns the live System properties, not a copy.
      PolicyEngine.assertPermission(PermissionID.PROPERTY);
      return System.getProperties();
    }

    /**
     * Gets the property attribute of the MicrosoftSystemAccess object
     *
     * @param name the property name
     * @param def the default value
     * @return The property value
     */
    public String getProperty(String name, String def) {
        PolicyEngine.assertPermission(PermissionID.PROPERTY);
        return System.getProperty(name, def);
    }
    /**
     * Gets the property attribute of the MicrosoftSystemAccess object
     *
     * @param name the property name
     * @return The property value
     */
    public String getProperty(String name) {
        PolicyEngine.assertPermission(PermissionID.PROPERTY);
        return System.getProperty(name);
    }
    
   /**
     * Loads a native library.
     *
     * @param libname the library name
     */
    public void loadLibrary(String libname) {
       // Loading native code needs SYSTEM rather than FILEIO.
       PolicyEngine.assertPermission(PermissionID.SYSTEM);
       System.loadLibrary(libname);
    }
 
   /**
     * fileInputStream
     *
     * @param fn the filename
     * @return The inputStream object
     */
   public InputStream fileInputStream(String fn) throws IOException {
       // FILEIO covers both reads and writes; there is no separate read or write permission.
       PolicyEngine.assertPermission(PermissionID.FILEIO);
       return new FileInputStream(fn);
   } 

   /**
     * fileOutputStream
     *
     * @param fn the filename
     * @return The outputStream object
     */
   public OutputStream fileOutputStream(String fn) throws IOException {
       PolicyEngine.assertPermission(PermissionID.FILEIO);
       return new FileOutputStream(fn);
   } 


   /**
     * fileReader
     *
     * @param fn the filename
     * @return The reader object
     */
   public Reader fileReader(String fn) throws IOException {
       PolicyEngine.assertPermission(PermissionID.FILEIO);
       return new FileReader(fn);
   } 

   /**
     * fileWriter
     *
     * @param fn the filename
     * @return The writer object
     */
   public Writer fileWriter(String fn) throws IOException {
       PolicyEngine.assertPermission(PermissionID.FILEIO);
       return new FileWriter(fn);
   } 

}
