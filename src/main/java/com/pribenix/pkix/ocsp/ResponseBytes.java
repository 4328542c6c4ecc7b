/*
 * Wraps an encoded response together with an object identifier that names its type.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

/**
 * ResponseBytes ::= SEQUENCE {
 *     responseType OBJECT IDENTIFIER,
 *     response OCTET STRING }
 */
public class ResponseBytes extends AsnSequence {
	public static final String RESPONSE_TYPE = "Response Type";
	public static final String RESPONSE = "Response";
	/**
	 * OCSPResponder puts the BasicOCSPResponse identifier at index 0 and the encoded
	 * BasicOCSPResponse, as an octet string, at index 1, so a reader must decode index 1 according
	 * to index 0.
	 */
	private static AsnMember[] info = {
		new AsnMember(ResponseBytes.asnObjectIdClass == null ?
            (ResponseBytes.asnObjectIdClass = classForName("com.pribenix.asn.AsnObjectId")) : ResponseBytes.asnObjectIdClass, RESPONSE_TYPE, false),
		new AsnMember(ResponseBytes.asnOctetStringClass == null ? 
            (ResponseBytes.asnOctetStringClass = classForName("com.pribenix.asn.AsnOctetString")) : ResponseBytes.asnOctetStringClass, RESPONSE, false)
	};

	public ResponseBytes() {
		super(info);
	}

    static Class asnObjectIdClass;
    static Class asnOctetStringClass;

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
