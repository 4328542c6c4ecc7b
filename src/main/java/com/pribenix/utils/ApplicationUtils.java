package com.pribenix.utils;

import java.io.InputStream;

/**
 * Helpers for finding the configuration files that ship with the toolkit.
 */
public class ApplicationUtils {

    private ApplicationUtils() {
    }

    /**
     * Opens a resource on the class path, such as "com/pribenix/config/asn/oid.map".
     * A leading '/' is ignored. The thread's context class loader is tried when the toolkit's own
     * loader does not find it.
     *
     * @return the open stream, or null if the resource does not exist
     */
    public static InputStream getResource(String name) {
        if (name == null)
            return null;
        // Class loader resource names take no leading '/'. Kept, it would make the lookup fail.
        if (name.startsWith("/"))
            name = name.substring(1);
        ClassLoader loader = ApplicationUtils.class.getClassLoader();
        // A null loader means the bootstrap loader, so the system class loader is asked instead.
        InputStream in = loader == null ? ClassLoader.getSystemResourceAsStream(name)
                                        : loader.getResourceAsStream(name);
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        // The context loader is only a fallback. When both loaders have the resource, the
        // toolkit's own copy is returned.
        if (in == null && context != null)
            in = context.getResourceAsStream(name);
        return in;
    }
}
