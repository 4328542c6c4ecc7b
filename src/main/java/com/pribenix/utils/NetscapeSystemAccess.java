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
import java.util.Properties;

import netscape.security.PrivilegeManager;

/**
 * Class to implement System Access for Netscape.
 */
public class NetscapeSystemAccess extends SystemAccess {

    /**
     * Privilege target names passed to PrivilegeManager; they must be spelled exactly as shown.
     */
    public static final String THREE_O_ACCESS = "30Capabilities";
    public static final String FILE_ACCESS = "UniversalFileAccess";
    public static final String LINK_ACCESS = "UniversalLinkAccess";
    public static final String PROP_READ_ACCESS = "UniversalPropertyRead";
    public static final String PROP_WRITE_ACCESS = "UniversalPropertyWrite";
    public static final String CONNECT_ACCESS = "UniversalConnect";
    public static final String CLIPBOARD_ACCESS = "UniversalSystemClipboardAccess";
    public static final String FILE_READ_ACCESS = "UniversalFileRead";
    public static final String FILE_WRITE_ACCESS = "UniversalFileWrite";

    /**
     * Constructor for the NetscapeSystemAccess object
     */
    public NetscapeSystemAccess() {
        // Asks for every target up front, which can raise one grant prompt at construction instead
        // of several during use.
        PrivilegeManager.enablePrivilege(THREE_O_ACCESS); 
        PrivilegeManager.enablePrivilege(LINK_ACCESS); 
         PrivilegeManager.enablePrivilege(FILE_ACCESS);
        PrivilegeManager.enablePrivilege(PROP_READ_ACCESS);
        PrivilegeManager.enablePrivilege(PROP_WRITE_ACCESS);
        PrivilegeManager.enablePrivilege(CONNECT_ACCESS);  
        PrivilegeManager.enablePrivilege(CLIPBOARD_ACCESS);
        PrivilegeManager.enablePrivilege(FILE_READ_ACCESS);  
        PrivilegeManager.enablePrivilege(FILE_WRITE_ACCESS);
    }

     /**
     * Gets the long attribute of the NetscapeSystemAccess object
     *
     * @param name the property name
     * @param def the default value
     * @return The long value
     */
    public Long getLong(String name, long def) {
        // Each method enables its privilege again, because enablePrivilege lasts only for the
        // calling frame.
        PrivilegeManager.enablePrivilege(PROP_READ_ACCESS);
        return Long.getLong(name, def);
    }

    /**
     * Gets the long attribute of the NetscapeSystemAccess object
     *
     * @param name the property name
     * @return The long value
     */
    public Long getLong(String name) {
        PrivilegeManager.enablePrivilege(PROP_READ_ACCESS);
        return Long.getLong(name);
    }

    /**
     * Gets the integer attribute of the NetscapeSystemAccess object
     *
     * @param name the property name
     * @param def the default value
     * @return The integer value
     */
    public Integer getInteger(String name, int def) {
        PrivilegeManager.enablePrivilege(PROP_READ_ACCESS);
        return Integer.getInteger(name, def);
    }

    /**
     * Gets the integer attribute of the NetscapeSystemAccess object
     *
     * @param name the property name
     * @return The integer value
     */
    public Integer getInteger(String name) {
        PrivilegeManager.enablePrivilege(PROP_READ_ACCESS);
        return Integer.getInteger(name);
    }

    /**
     * Gets the boolean attribute of the NetscapeSystemAccess object
     *
     * @param name the property name
     * @return The boolean value
     */
    public boolean getBoolean(String name) {
        PrivilegeManager.enablePrivilege(PROP_READ_ACCESS);
        return Boolean.getBoolean(name);
    }

    /**
     * Gets the properties attribute of the NetscapeSystemAccess object
     *
     * @return The properties value
     */
    public Properties getProperties() {
        // Write access is requested here because the returned Properties object is live and can be
        // changed.
        PrivilegeManager.enablePrivilege(PROP_WRITE_ACCESS);
        return System.getProperties();
    }

    /**
     * Gets the property attribute of the NetscapeSystemAccess object
     *
     * @param name the property name
     * @param def the default value
     * @return The property value
     */
    public String getProperty(String name, String def) {
        PrivilegeManager.enablePrivilege(PROP_READ_ACCESS);
        return System.getProperty(name, def);
    }

    /**
     * Gets the property attribute of the NetscapeSystemAccess object
     *
     * @param name the property name
     * @return The property value
     */
    public String getProperty(String name) {
        PrivilegeManager.enablePrivilege(PROP_READ_ACCESS);
        return System.getProperty(name);
    }
    
    /**
     * Loads a native library.
     *
     * @param libname the library name
     */
    public void loadLibrary(String libname) {
        // Native library loading is covered by the link privilege.
        PrivilegeManager.enablePrivilege(LINK_ACCESS);
        System.loadLibrary(libname);
    }
 
   /**
     * fileInputStream
     *
     * @param fn the filename
     * @return The inputStream object
     */
   public InputStream fileInputStream(String fn) throws IOException {
       // Reading and writing use separate file privileges here, unlike the single FILEIO
       // permission on the Microsoft VM.
       PrivilegeManager.enablePrivilege(FILE_READ_ACCESS);
       return new FileInputStream(fn);
   }

   /**
     * fileOutputStream
     *
     * @param fn the filename
     * @return The outputStream object
     */
   public OutputStream fileOutputStream(String fn) throws IOException {
       PrivilegeManager.enablePrivilege(FILE_WRITE_ACCESS);
       return new FileOutputStream(fn);
   } 


   /**
     * fileReader
     *
     * @param fn the filename
     * @return The reader object
     */
   public Reader fileReader(String fn) throws IOException {
       PrivilegeManager.enablePrivilege(FILE_READ_ACCESS);
       return new FileReader(fn);
   } 
    
   /**
     * fileWriter
     *
     * @param fn the filename
     * @return The writer object
     */
   public Writer fileWriter(String fn) throws IOException {
       PrivilegeManager.enablePrivilege(FILE_WRITE_ACCESS);
       return new FileWriter(fn);
   } 

}
