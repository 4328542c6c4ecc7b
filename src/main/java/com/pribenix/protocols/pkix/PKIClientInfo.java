package com.pribenix.protocols.pkix;

import java.net.InetAddress;

/**
 * What a {@link PKIMessageHandler} is told about the client that sent a request.
 */
public class PKIClientInfo {

    /**
     * @param address the client's address.
     * @param port the client's port.
     */
    public PKIClientInfo(InetAddress address, int port) {
        this.address = address;
        this.port = port;
    }

    /**
     * Returns the client's address.
     */
    public InetAddress getAddress() { return address; }

    /**
     * Returns the client's port.
     */
    public int getPort() { return port; }

    /**
     * Both fields are final; the constructor stores the address as given, null included, with no
     * port range check.
     */
    private final InetAddress address;
    private final int port;
}
