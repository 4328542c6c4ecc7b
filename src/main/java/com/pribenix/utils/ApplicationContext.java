package com.pribenix.utils;

/**
 * Tells what kind of host the toolkit runs in. A browser's Java runtime sets the "browser"
 * system property (the Java Plug-in does too); the browser is then told apart by that name or by
 * the virtual machine's "java.vendor". Outside a browser all three answers are false.
 */
public class ApplicationContext {

    private ApplicationContext() {
    }

    /**
     * True when running inside a browser.
     */
    public static boolean isApplet() {
        // An unset or unreadable property reads as empty, so this is false outside a browser.
        return property("browser").length() > 0;
    }

    /**
     * True inside Netscape's browser.
     */
    public static boolean isNetscape() {
        return isApplet() && host().indexOf("Netscape") >= 0;
    }

    /**
     * True inside Internet Explorer with the Microsoft virtual machine.
     */
    public static boolean isMicrosoft() {
        return isApplet() && host().indexOf("Microsoft") >= 0;
    }

    private static String host() {
        // Both names are searched, so either the browser name or the VM vendor can identify the
        // host.
        return property("browser") + " " + property("java.vendor");
    }

    // An applet may not be allowed to read the property; that counts as not set.
    private static String property(String name) {
        try {
            return System.getProperty(name, "");
        } catch (SecurityException e) {
            return "";
        }
    }
}
