package com.pribenix.pkix.ocsp;

import com.pribenix.pkix.pkix1explicit.Certificate;

/**
 * The certificate list of an OCSP request signature or of a BasicOCSPResponse:
 * SEQUENCE OF Certificate, the same list the CMP certificate store takes.
 */
public class Certificates extends com.pribenix.pkix.cmp.Certificates {

	/**
	 * Same encoding as the CMP list; this subclass only gives it an OCSP package name.
	 */
	public Certificates() {
		super();
	}

	/**
	 * Null entries are skipped.
	 */
	public Certificates(Certificate[] certs) {
		super(certs);
	}
}
