package com.pribenix.asn;

import java.io.InputStream;
import java.util.Vector;

/**
 * Traces the decoding of ASN.1 structures for the current thread: the start and end of each
 * structured object, and the problems found, are sent as AsnLogEvents to the registered
 * AsnLogListeners (e.g. AsnLogPrinter). With no listener nothing is done.
 */
public class AsnLogger {

    /**
     * Each thread has its own logger, so concurrent decodes don't share depth or root. A listener
     * added on one thread hears only that thread's events.
     */
    private static final ThreadLocal currentLogger = new ThreadLocal() {
        protected Object initialValue() {
            return new AsnLogger();
        }
    };

    private final Vector listeners = new Vector();

    /** The object whose decoding started the current trace. */
    private AsnObject rootObject;

    private int depth;

    /**
     * @return the logger of the current thread.
     */
    public static AsnLogger getCurrentLogger() {
        return (AsnLogger)currentLogger.get();
    }

    public void addLogListener(AsnLogListener listener) {
        listeners.addElement(listener);
    }

    public void removeLogListener(AsnLogListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Notes the start of decoding obj from in.
     *
     * @return the stream to decode from.
     */
    public InputStream startLogging(InputStream in, AsnObject obj) {
        // Only the outermost start sets the root; nested starts only increase depth.
        if (depth++ == 0)
            rootObject = obj;
        send(new AsnLogEvent(AsnLogEvent.ASN_LOG_EVENT_TYPE_START_OBJECT, rootObject, obj, 0, null));
        // The same stream is returned.
        return in;
    }

    /**
     * Notes the end of decoding obj.
     */
    public void endLogging(AsnObject obj) {
        send(new AsnLogEvent(AsnLogEvent.ASN_LOG_EVENT_TYPE_END_OBJECT, rootObject, obj, 0, null));
        // The depth > 0 guard keeps an end that comes after a reset by logProblem from making
        // depth negative.
        if (depth > 0 && --depth == 0)
            rootObject = null;
    }

    /**
     * Sends an event of the type (see AsnLogEvent) about obj.
     */
    public void logEvent(int type, AsnObject obj, String message) {
        // Outside a trace, obj is reported as its own root.
        send(new AsnLogEvent(type, rootObject == null ? obj : rootObject, obj, 0, message));
    }

    /**
     * Sends an event about a problem. A problem reported by the root object ends the trace.
     */
    public void logProblem(int type, AsnObject obj, String message, Exception exception, Error error) {
        send(new AsnLogEvent(type, rootObject == null ? obj : rootObject, obj, 0, message, exception, error));
        // A problem in the root resets the trace, so the next decode starts a new one.
        if (obj == rootObject) {
            depth = 0;
            rootObject = null;
        }
    }

    private void send(AsnLogEvent event) {
        for (int i = 0; i < listeners.size(); i++)
            ((AsnLogListener)listeners.elementAt(i)).sendEvent(event);
    }
}
