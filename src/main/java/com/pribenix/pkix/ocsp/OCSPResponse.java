/*
 * Models an OCSP response as a sequence of a status and, under context tag 0, the response bytes.
 * OCSPResponder always sets the status and fills the bytes only when the status is VALID_CONFIRM.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

public class OCSPResponse extends AsnSequence {
	public static final String RESPONSE_STATUS = "Response Status";
	public static final String RESPONSE_BYTES = "Response Bytes";
	public static final AsnTag tagResponseBytes = new AsnTag(0L, true);

	/**
	 * Index 0 holds OCSPResponseStatus and index 1 holds ResponseBytes; the member classes are
	 * loaded reflectively while this table is built.
	 */
	private static AsnMember[] info = {
		new AsnMember(OCSPResponse.ocspResponseStatusClass == null ?  
            (OCSPResponse.ocspResponseStatusClass = classForName("com.pribenix.pkix.ocsp.OCSPResponseStatus"))
            : OCSPResponse.ocspResponseStatusClass, RESPONSE_STATUS, false),
		new AsnMember(OCSPResponse.responseBytesClass == null ?
            (OCSPResponse.responseBytesClass = classForName("com.pribenix.pkix.ocsp.ResponseBytes"))
            : OCSPResponse.responseBytesClass, RESPONSE_BYTES, tagResponseBytes, true)
	};

	public OCSPResponse() {
		super(info);
	}

    static Class ocspResponseStatusClass;
    static Class responseBytesClass;

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
