/*
 * Pairs one certificate identifier with optional per-request extensions under context tag 0.
 * OCSPResponder reads member 0 of each Request as the CertID it answers for.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

public class Request extends AsnSequence {
	public static final String CERT_ID = "Certificate Identifier";
	public static final String EXTENSIONS = "Extensions";
	public static final AsnTag tagExtensions =
		new AsnTag(0L, true);
	/**
	 * Index 0 is the CertID and index 1 holds the Extensions; the member classes are looked up by
	 * name once, while this table is built.
	 */
	private static AsnMember[] info = {
		new AsnMember(Request.certIdClass == null ? 
            (Request.certIdClass = classForName("com.pribenix.pkix.ocsp.CertID")) : Request.certIdClass, CERT_ID, false),
		new AsnMember(Request.extensionsClass == null ? 
            (Request.extensionsClass = classForName("com.pribenix.pkix.pkix1explicit.Extensions")) : Request.extensionsClass, EXTENSIONS, tagExtensions, true)
	};

	public Request() {
		super (info);
	}
	
    static Class certIdClass;
    static Class extensionsClass;

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
