package com.pribenix.pkix.ocsp;

import java.io.IOException;

/**
 * Signals an error in the OCSP client.
 */
public class OCSPClientException extends IOException {

	/**
	 * No detail message; getMessage returns null.
	 */
	public OCSPClientException() {
	}
	
	public OCSPClientException(String detail) {
		super(detail);
	}
}
