/*
 * Records when a certificate was revoked and, optionally under context tag 0, why it was revoked.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

public class RevokedInfo extends AsnSequence {
	public static final String REVOCATION_TIME = "Revocation Time";
	public static final String REVOCATION_REASON = "Revocation Reason";
	public static final AsnTag tagRevocationReason = new AsnTag(0L, true);

	/**
	 * Index 0 is the revocation time and index 1 is the reason, typed as CRLReason. OCSPResponder
	 * sets only the time, using the moment the response is built, and attaches this value only
	 * when the status tag equals CertStatus.tagRevokedInfo.
	 */
	private static AsnMember[] info = {
		new AsnMember(RevokedInfo.pkixGeneralizedTimeClass == null ?
            (RevokedInfo.pkixGeneralizedTimeClass = classForName("com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime")) : RevokedInfo.pkixGeneralizedTimeClass,
			REVOCATION_TIME, false),
		new AsnMember(RevokedInfo.asnIntegerClass == null ? 
            (RevokedInfo.asnIntegerClass = classForName("com.pribenix.pkix.pkix1implicit.CRLReason")) : RevokedInfo.asnIntegerClass,
			REVOCATION_REASON, tagRevocationReason, true)
	};

	public RevokedInfo() {
		super(info);
	}

	static Class pkixGeneralizedTimeClass;
	static Class asnIntegerClass;

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
