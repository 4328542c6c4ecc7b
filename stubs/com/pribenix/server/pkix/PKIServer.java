/*
 * Stand-in for the CA server of the PKI line protocol (RFC 2510 TCP with the version-10
 * extension), which this project talks to but does not hold. It listens on 127.0.0.1 only,
 * decodes requests with PKIData, hands each to the PKIMessageHandler named by the parameter or
 * system property com.pribenix.protocols.MessageHandler (default ServerHandler) and writes the
 * handler's response, closing the connection when the response carries the close-flag.
 *   java -cp "target/classes:target/lib/*" com.pribenix.server.pkix.PKIServer <port>
 */
package com.pribenix.server.pkix;

import com.pribenix.protocols.pkix.ConnClosedException;
import com.pribenix.protocols.pkix.PKIClientInfo;
import com.pribenix.protocols.pkix.PKIData;
import com.pribenix.protocols.pkix.PKIErrorMessageResponse;
import com.pribenix.protocols.pkix.PKIMessageHandler;
import com.pribenix.protocols.pkix.PKIRequest;
import com.pribenix.protocols.pkix.PKIResponse;
import com.pribenix.utils.EnvSetup;
import com.pribenix.utils.Parameters;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class PKIServer implements Runnable {

    /** The largest request body accepted, in bytes. */
    public static final String MAX_SIZE = "com.pribenix.server.pkix.maxSize";

    private final ServerSocket server;
    private final PKIMessageHandler handler;
    private final int maxSize;

    /**
     * Binds to 127.0.0.1 and initialises the handler.
     *
     * @param port the port, 0 for any free one.
     */
    public PKIServer(int port, Parameters p) throws Exception {
        String name = p.getStringProperty(PKIMessageHandler.HANDLER_POINTER, PKIMessageHandler.DEFAULT_HANDLER);
        handler = (PKIMessageHandler)Class.forName(name).getDeclaredConstructor().newInstance();
        handler.init(p);
        maxSize = p.getIntProperty(MAX_SIZE, 1 << 20);
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public int getPort() { return server.getLocalPort(); }

    public PKIMessageHandler getHandler() { return handler; }

    /** Accepts connections, each served on its own thread, until {@link #stop()}. */
    public void run() {
        try {
            while (true) {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s));
                t.setDaemon(true);
                t.start();
            }
        }
        catch (IOException e) {
            // closed by stop()
        }
    }

    private void serve(Socket s) {
        try (s) {
            PKIClientInfo info = new PKIClientInfo(s.getInetAddress(), s.getPort());
            InputStream in = s.getInputStream();
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            PKIResponse rsp;
            do {
                // getData answers a bad version, size or type itself with an error response
                PKIData req = PKIData.getData(in, maxSize, false);
                if (req instanceof PKIErrorMessageResponse) {
                    rsp = (PKIResponse)req;
                }
                else if (req instanceof PKIRequest) {
                    try {
                        rsp = handler.handleMessage((PKIRequest)req, info);
                    }
                    catch (RuntimeException e) {
                        rsp = PKIErrorMessageResponse.generalServerError(e.toString());
                    }
                    rsp.setFields((PKIRequest)req);
                }
                else {
                    rsp = PKIErrorMessageResponse.invalidMessageType(req.getType());
                    rsp.setFlags(req.getFlags());
                }
                rsp.output(out, false);
            } while ((rsp.getFlags() & PKIData.CLOSE) == 0 && rsp.getVersion() >= PKIData.SUPP_VERSION);
        }
        catch (ConnClosedException e) {
            // the client went away
        }
        catch (IOException e) {
            System.err.println(e);
        }
    }

    public void stop() throws IOException {
        server.close();
        handler.stop();
    }

    /**
     * Runs the stand-in CA: <code>PKIServer port</code>; settings are read from system properties.
     */
    public static void main(String[] args) throws Exception {
        EnvSetup.setup();
        PKIServer s = new PKIServer(Integer.parseInt(args[0]), new Parameters(System.getProperties()));
        System.out.println("PKI stand-in CA on 127.0.0.1:" + s.getPort());
        s.run();
    }
}
