package com.pribenix.asn;

/**
 * Listener interface for receiving logging/status events on the ASN.1
 * parse.
 */
public interface AsnLogListener {
	/**
	 * Invoked when an event occurs.
	 */
	public void sendEvent(AsnLogEvent args);
}
