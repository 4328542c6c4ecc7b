package com.pribenix.utils;

import java.util.Hashtable;

/**
 * Debug provides static methods related to debugging (tracing)
 */
public class Debug {
    public static final String ALL = "all";

    /**
     * Only presence of the key matters; the Boolean value is never read.
     */
    private static final Boolean value = new Boolean(true);

    private static final Hashtable debugMap;

    static {
		debugMap = new Hashtable();
    }

    private Debug() {
    }

    /**
     * Enables tracing on the specified id
     */
    public final static void enable(String id) {
	debugMap.put(id,value);
    }

    /**
     * Checks if tracing is enables for the specified component
     */
    public final static boolean isEnabled(String id) {
	// Enabling the id "all" turns tracing on for every id.
	return (debugMap.containsKey(id) || debugMap.containsKey(ALL));
    }

    /**
     * Checks if the specified component is enabled and if so writes the trace message to system.err
     */
    public final static void trace(String id,String msg) {
        if(debugMap.containsKey(id) || debugMap.containsKey(ALL)) {
	    System.err.println(msg);
	}
    }
}
