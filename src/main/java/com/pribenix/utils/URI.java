package com.pribenix.utils;

/**
 * A location such as "tcp://host:829/path", split into its parts. The scheme selects the
 * connection class that serves it.
 */
public class URI {

    private final java.net.URI uri;

    /**
     * @exception IllegalArgumentException if the text is not a URI
     */
    public URI(String uri) {
        // create wraps URISyntaxException as IllegalArgumentException, so no checked exception
        // escapes.
        this.uri = java.net.URI.create(uri);
    }

    /** The scheme, e.g. "tcp", or null for a relative URI. */
    public String getScheme() {
        return uri.getScheme();
    }

    /** The host, or null if there is none. */
    public String getHost() {
        // A URI such as "tcp:foo" has no authority, so this returns null.
        return uri.getHost();
    }

    /** The port, or -1 if none is given. */
    public int getPort() {
        // This is -1 when the text names no port; callers must supply a default.
        return uri.getPort();
    }

    public String toString() {
        return uri.toString();
    }
}
