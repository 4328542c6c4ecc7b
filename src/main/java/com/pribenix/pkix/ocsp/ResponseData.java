/*
 * Holds the response content the responder signs: version, responder identifier, production time,
 * the per-certificate answers and optional extensions. OCSPResponder fills indices 1 to 4, signs
 * encode(2) of the whole sequence and places that signature beside it in BasicOCSPResponse, so a
 * member set after signing would not be covered by the signature.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

public class ResponseData extends AsnSequence {

    public static final String VERSION = "Version";
    public static final String RESPONDER_ID = "Responder Identifier";
    public static final String PRODUCED_AT = "Produced At";
    public static final String RESPONSES = "Responses";
    public static final String EXTENSIONS = "Extensions";

    public static final AsnTag tagVersion = new AsnTag(0L, true);
    /**
     * Tag 1 marks the optional extensions, which OCSPResponder copies from member 3 of the
     * request's TBSRequest when they are present.
     */
    public static final AsnTag tagExtensions = new AsnTag(1L, true);

    /**
     * Index 0 is the version under tag 0 with default AsnInteger(0); OCSPResponder never sets
     * index 0.
     */
    private static AsnMember[] info = {
	    new AsnMember(ResponseData.asnIntegerClass == null ?
            (ResponseData.asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")) : ResponseData.asnIntegerClass, VERSION, tagVersion, 
            new AsnInteger(0)),
        new AsnMember(ResponseData.responderIdClass == null ?
            (ResponseData.responderIdClass = classForName("com.pribenix.pkix.ocsp.ResponderID")): ResponseData.responderIdClass, RESPONDER_ID, false),
	new AsnMember(ResponseData.pkixGeneralizedTimeClass == null ?
            (ResponseData.pkixGeneralizedTimeClass = classForName("com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime")) : ResponseData.pkixGeneralizedTimeClass, 
            PRODUCED_AT, false),
        new AsnMember(ResponseData.singleResponsesClass == null ? 
            (ResponseData.singleResponsesClass = classForName("com.pribenix.pkix.ocsp.SingleResponses")) : ResponseData.singleResponsesClass, RESPONSES, false),
        new AsnMember(ResponseData.extensionsClass == null ? 
            (ResponseData.extensionsClass = classForName("com.pribenix.pkix.pkix1explicit.Extensions")) : ResponseData.extensionsClass,
            EXTENSIONS, tagExtensions, true)
    };

    public ResponseData() {
        super(info);
    }

    /**
     * These class caches are filled during the info initializer, and they must stay without
     * initializers so that later textual static initialisation does not reset them.
     */
    static Class asnIntegerClass;
    static Class responderIdClass;
    static Class pkixGeneralizedTimeClass;
    static Class singleResponsesClass;
    static Class extensionsClass;
    
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
