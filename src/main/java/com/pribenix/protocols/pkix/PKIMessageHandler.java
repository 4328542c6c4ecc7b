package com.pribenix.protocols.pkix;

import com.pribenix.utils.Parameters;

/**
 * Implement a PKI Message Handler, which handles
 * requests and creates the responses.
 */
public interface PKIMessageHandler {

    /**
     * The default handler class name.
     */
    public static final String DEFAULT_HANDLER =
        "com.pribenix.server.pkix.ServerHandler";

    /**
     * Name of parameter and system property pointing
     * to the name of the handler
     * implementation classname.
     */
    public static final String HANDLER_POINTER =
        "com.pribenix.protocols.MessageHandler";

    /**
     * Initializes the Handler.
     */
    public void init(Parameters p);

    /**
     * Handles a request and returns what response the backend created.<br><br>
     *
     * Must not throw any {@link RuntimeException},
     * instead the request should be resolved and if
     * necessary a {@link com.pribenix.protocols.pkix.PKIErrorMessageResponse}
     * returned.
     *
     * @param requ the request.
     * @param clientInfo the client-info.
     */
    public PKIResponse handleMessage(PKIRequest requ, PKIClientInfo clientInfo);

    /**
     * Stops the Handler.
     */
    public void stop();

}
