/*
 * Models the body of a CMP message as an ASN.1 CHOICE. One static member table, info, pairs each
 * allowed tag with the Java class that holds that alternative and a text label, and both
 * constructors hand this same table to AsnChoice. The table is filled once during class
 * initialization: lookupClass loads each content class by name, and static Class fields cache the
 * result so that a class named by several entries is loaded only once. The tag, not the class,
 * tells the alternatives apart, because several entries share a content class. Besides tags [0] to
 * [26], the table carries 3GPP and wireless entries built with a different first tag argument.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnTag;

/**
 * The body of a PKIMessage.
 * 
 *      PKIBody ::= CHOICE { -- message-specific body elements
 *          ir          [0]  CertReqMessages,        --Initialization Request
 *          ip          [1]  CertRepMessage,         --Initialization Response
 *          cr          [2]  CertReqMessages,        --Certification Request
 *          cp          [3]  CertRepMessage,         --Certification Response
 *          p10cr       [4]  CertificationRequest,
 *          popdecc     [5]  POPODecKeyChallContent,  --pop Challenge
 *          popdecr     [6]  POPODecKeyRespContent,   --pop Response
 *          kur         [7]  CertReqMessages,        --Key Update Request
 *          kup         [8]  CertRepMessage,         --Key Update Response
 *          krr         [9]  CertReqMessages,        --Key Recovery Request
 *          krp         [10] KeyRecRepContent,       --Key Recovery Response
 *          rr          [11] RevReqContent,          --Revocation Request
 *          rp          [12] RevRepContent,          --Revocation Response
 *          ccr         [13] CertReqMessages,        --Cross-Cert. Request
 *          ccp         [14] CertRepMessage,         --Cross-Cert. Response
 *          ckuann      [15] CAKeyUpdAnnContent,     --CA Key Update Ann.
 *          cann        [16] CertAnnContent,         --Certificate Ann.
 *          rann        [17] RevAnnContent,          --Revocation Ann.
 *          crlann      [18] CRLAnnContent,          --CRL Announcement
 *          pkiconf     [19] NULL,  --confirmation   --Confirmation UTF8String,
 *          nested      [20] PKIMessage,             --Nested Message
 *          genm        [21] GenMsgContent,          --General Message
 *          genp        [22] GenRepContent,          --General Response
 *          error       [23] ErrorMsgContent,        --Error Message
 *          certConf    [24] CertConfirmContent,     --Certificate confirm
 *          pollReq     [25] PollReqContent,         --Polling request
 *          pollRep     [26] PollRepContent          --Polling response
 *      }
 *
 * <P>
 *
 * <I>The CHOICE identifies the specific service required or
 * request/response being performed.</I>
 * <P>
 *
 * <I>Some of the bodytypes above have not been documented yet. In
 * order to maintain alignment with the CMP ASN.1 module those body
 * types have been added with a value of type NULL.</I>
 */
public class PKIBody extends AsnChoice
{
    /**
     * Labels passed as the name of each AsnMember in info; each constant is used by exactly one
     * entry, so a label also identifies a single alternative.
     */
    public static final String INIT_REQ = "Initialization Request";
    public static final String INIT_RESP = "Initialization Response";
    public static final String CERT_REQ = "Certificate Request";
    public static final String CERT_RESP = "Certificate Response";
    /**
     * The PKCS10 entry is the only one whose class comes from the pkcs10 package
     * (CertificationRequest).
     */
    public static final String PKCS10_REQ = "Certificate Request(PKCS10)";
    public static final String POP_REQ = "Proof of Possession Request";
    public static final String POP_RESP = "Proof of Possession Response";
    public static final String UPDATE_REQ = "Update Request";
    public static final String UPDATE_RESP = "Update Response";
    public static final String RECOVERY_REQ = "Recovery Request";
    public static final String RECOVERY_RESP = "Recovery Response";
    public static final String REVOCATION_REQ = "Revocation Request";
    public static final String REVOCATION_RESP = "Revocation Response";
    public static final String CROSS_CERT_REQ = "Cross Certification Request";
    public static final String CROSS_CERT_RESP = "Cross Certification Response";
    public static final String CA_KEY_UPDATE = "CA Key Update Request";
    /**
     * The CERT_ANN entry holds a Certificate from the pkix1explicit package.
     */
    public static final String CERT_ANN = "Certificate Announcement";
    public static final String REVOCATION_ANN = "Revocation Announcement";
    public static final String CRL_ANN = "CRL Announcement";
    /**
     * The PKI_CONFIRM entry has AsnNull as its member class, so this alternative carries nothing
     * beyond its tag.
     */
    public static final String PKI_CONFIRM = "PKIConfirmation";
    public static final String NESTED_MESSAGE = "Nested Message";
    public static final String INFO_REQ = "Information Request";
    public static final String INFO_RESP = "Information Response";
    public static final String ERROR_MSG = "Error Message";
    public static final String CERT_CONFIRM = "Certificate Confirm";
    /**
     * The POLL_REQUEST entry also uses AsnNull, so a polling request built through this table has
     * no fields of its own.
     */
    public static final String POLL_REQUEST = "Polling Request";
    public static final String POLL_RESPONSE = "Polling Response";
    // 3GPP values
    public static final String TRANS_POLL_REQUEST = "Transport Polling Request";
    public static final String TRANS_POLL_RESPONSE = "Transport Polling Response";
    /**
     * Of the three 3GPP labels, NO_RESPONSE pairs with AsnNull, TRANS_POLL_REQUEST with AsnInteger
     * and TRANS_POLL_RESPONSE with TransportPollRepContent.
     */
    public static final String NO_RESPONSE = "Negative Poll Response";
    // Wireless (WAP) values
    public static final String WAP_SERVER_CERT_REQ
        = "WAP Server Certificate Request";
    /**
     * WTLS_REG_USER_REQ is the one wireless entry whose member class is AsnNull.
     */
    public static final String WTLS_REG_USER_REQ = "WTLS Reg User Request";
    /**
     * Both wireless responses reuse CertRepMessage, the class already used by the ip, cp, kup and
     * ccp entries.
     */
    public static final String WAP_SERVER_CERT_RESP
        = "WAP Server Certificate Response";
    public static final String WAP_CLIENT_CERT_REQ
        = "WAP Client Certificate Request";
    public static final String WAP_CLIENT_CERT_RESP
        = "WAP Client Certificate Response";

    /**
     * The two-argument tags carry the numbers 0 to 26 in the order of the CHOICE above, and each
     * number appears once among them, so within this set a number picks exactly one alternative.
     */
    public static final AsnTag tagInitReq = new AsnTag( 0L, true );
    public static final AsnTag tagInitResp = new AsnTag( 1L, true );
    /**
     * tagCertReq shares its content class CertReqMessages with tagInitReq, tagKeyUpdReq,
     * tagKeyRecReq and tagCrossCertReq, so only the tag says which kind of request a body holds.
     */
    public static final AsnTag tagCertReq = new AsnTag( 2L, true );
    public static final AsnTag tagCertResp = new AsnTag( 3L, true );
    public static final AsnTag tagPKCS10Req = new AsnTag( 4L, true );
    public static final AsnTag tagPOPReq = new AsnTag( 5L, true );
    public static final AsnTag tagPOPResp = new AsnTag( 6L, true );
    public static final AsnTag tagKeyUpdReq = new AsnTag( 7L, true );
    public static final AsnTag tagKeyUpdResp = new AsnTag( 8L, true );
    public static final AsnTag tagKeyRecReq = new AsnTag( 9L, true );
    public static final AsnTag tagKeyRecResp = new AsnTag( 10L, true );
    public static final AsnTag tagRevReq = new AsnTag( 11L, true );
    public static final AsnTag tagRevResp = new AsnTag( 12L, true );
    public static final AsnTag tagCrossCertReq = new AsnTag( 13L, true );
    public static final AsnTag tagCrossCertResp = new AsnTag( 14L, true );
    public static final AsnTag tagCAUpdAnn = new AsnTag( 15L, true );
    public static final AsnTag tagCertAnn = new AsnTag( 16L, true );
    public static final AsnTag tagRevAnn = new AsnTag( 17L, true );
    public static final AsnTag tagCRLAnn = new AsnTag( 18L, true );
    /**
     * tagPKIConfirm [19] and tagPollReq [25] both lead to AsnNull members, so only the tag tells
     * them apart.
     */
    public static final AsnTag tagPKIConfirm = new AsnTag( 19L, true );
    /**
     * tagNested [20] maps to PKIMessage, so a body can hold an entire message.
     */
    public static final AsnTag tagNested = new AsnTag( 20L, true );
    public static final AsnTag tagInfoReq = new AsnTag( 21L, true );
    public static final AsnTag tagInfoResp = new AsnTag( 22L, true );
    public static final AsnTag tagError = new AsnTag( 23L, true );
    /**
     * tagCertConfirm [24] maps to CertsStatus.
     */
    public static final AsnTag tagCertConfirm = new AsnTag( 24L, true );
    public static final AsnTag tagPollReq = new AsnTag( 25L, true );
    public static final AsnTag tagPollResp = new AsnTag( 26L, true );

    // 3GPP tag values (context-specific class)
    public static final AsnTag tagNoResp = new AsnTag( 192, 1L, true );
    /**
     * The 3GPP tags use the three-argument constructor with 192 as the first argument. Their
     * numbers 1 to 3 repeat those of tagInitResp, tagCertReq and tagCertResp, so that first
     * argument is all that sets them apart from those entries.
     */
    public static final AsnTag tagTransPollReq = new AsnTag( 192, 2L, true );
    public static final AsnTag tagTransPollRsp = new AsnTag( 192, 3L, true );
    
    // Wireless tag values (context-specific class) start at this number
    static private final int WIRELESS_START_TAG = 10;

    /**
     * The wireless numbers run from WIRELESS_START_TAG (10) to 14, with the same 192 first
     * argument as the 3GPP tags; for example, tagWAPClientCertReq is 10 + 3 = 13. Starting at 10
     * keeps them clear of the 3GPP numbers 1 to 3. Lowering the constant below 4 would make a
     * wireless tag repeat a 3GPP tag exactly.
     */
    public static final AsnTag tagWAPServerCertReq = new AsnTag( 192, WIRELESS_START_TAG, true );
    public static final AsnTag tagWTLSRegUserReq = new AsnTag( 192, WIRELESS_START_TAG + 1, true );
    public static final AsnTag tagWAPServerCertResp = new AsnTag( 192, WIRELESS_START_TAG + 2, true );
    public static final AsnTag tagWAPClientCertReq = new AsnTag( 192, WIRELESS_START_TAG + 3, true );
    public static final AsnTag tagWAPClientCertResp = new AsnTag( 192, WIRELESS_START_TAG + 4, true );

    /**
     * Shared member table used by AsnChoice for every PKIBody; each entry gives the content class,
     * the label, the tag and the boolean false. Entries read the cache through the qualified name
     * PKIBody.xxxClass because Java rejects a simple-name read of a static field declared later in
     * the text, while a simple-name assignment is allowed. When a cache field is null, lookupClass
     * loads the class and the assignment stores it, so CertReqMessages is loaded for the first
     * entry and reused by the four later CertReqMessages entries.
     */
    protected static AsnMember [] info = {
        new AsnMember( PKIBody.certReqMessagesClass == null ?
                       (certReqMessagesClass = lookupClass(
                            "com.pribenix.pkix.crmf.CertReqMessages")) :
                                PKIBody.certReqMessagesClass,
                       INIT_REQ, tagInitReq, false ),
        new AsnMember( PKIBody.certRepMessageClass == null ?
                       (certRepMessageClass = lookupClass(
                            "com.pribenix.pkix.cmp.CertRepMessage")) :
                                PKIBody.certRepMessageClass,
                       INIT_RESP, tagInitResp, false ),
        new AsnMember( PKIBody.certReqMessagesClass == null ?
                       (certReqMessagesClass = lookupClass(
                                "com.pribenix.pkix.crmf.CertReqMessages")) :
                                    PKIBody.certReqMessagesClass,
                       CERT_REQ, tagCertReq, false ),
        new AsnMember( PKIBody.certRepMessageClass == null ?
                       (certRepMessageClass = lookupClass(
        		        	"com.pribenix.pkix.cmp.CertRepMessage")) :
        			        	PKIBody.certRepMessageClass,
                       CERT_RESP, tagCertResp, false ),
        new AsnMember( PKIBody.certificationRequestClass == null ?
                       (certificationRequestClass = lookupClass(
                                "com.pribenix.pkcs.pkcs10.CertificationRequest")) :
                                    PKIBody.certificationRequestClass,
                       PKCS10_REQ, tagPKCS10Req, false ),
        new AsnMember( PKIBody.popoDecKeyChallContentClass == null ?
                       (popoDecKeyChallContentClass = lookupClass(
                                "com.pribenix.pkix.cmp.POPODecKeyChallContent")) :
                                    PKIBody.popoDecKeyChallContentClass,
                       POP_REQ, tagPOPReq, false ),
        new AsnMember( PKIBody.popoDecKeyRespContentClass == null ?
                        (popoDecKeyRespContentClass = lookupClass(
                                "com.pribenix.pkix.cmp.POPODecKeyRespContent")) :
                                    PKIBody.popoDecKeyRespContentClass,
                       POP_RESP, tagPOPResp, false ),
        new AsnMember( PKIBody.certReqMessagesClass == null ?
                       (certReqMessagesClass = lookupClass(
                                "com.pribenix.pkix.crmf.CertReqMessages")) :
                                    PKIBody.certReqMessagesClass,
                       UPDATE_REQ, tagKeyUpdReq, false ),
        new AsnMember( PKIBody.certRepMessageClass == null ?
                       (certRepMessageClass = lookupClass(
                                "com.pribenix.pkix.cmp.CertRepMessage")) :
                                    PKIBody.certRepMessageClass,
                       UPDATE_RESP, tagKeyUpdResp, false ),
        new AsnMember( PKIBody.certReqMessagesClass == null ?
                       (certReqMessagesClass = lookupClass(
                                "com.pribenix.pkix.crmf.CertReqMessages")) :
                                    PKIBody.certReqMessagesClass,
                       RECOVERY_REQ, tagKeyRecReq, false ),
        new AsnMember( PKIBody.keyRecRepContentClass == null ?
                       (keyRecRepContentClass = lookupClass(
                                "com.pribenix.pkix.cmp.KeyRecRepContent")) :
                                    PKIBody.keyRecRepContentClass,
                       RECOVERY_RESP, tagKeyRecResp, false ),
        new AsnMember( PKIBody.revReqContentClass == null ?
                       (revReqContentClass = lookupClass(
                                "com.pribenix.pkix.cmp.RevReqContent")) :
                                    PKIBody.revReqContentClass,
                       REVOCATION_REQ, tagRevReq, false ),
        new AsnMember( PKIBody.revRepContentClass == null ?
                       (revRepContentClass = lookupClass(
                                "com.pribenix.pkix.cmp.RevRepContent")) :
                                    PKIBody.revRepContentClass,
                       REVOCATION_RESP, tagRevResp, false ),
        new AsnMember( PKIBody.certReqMessagesClass == null ?
                      (certReqMessagesClass = lookupClass(
                               "com.pribenix.pkix.crmf.CertReqMessages")) :
                                   PKIBody.certReqMessagesClass,
                       CROSS_CERT_REQ, tagCrossCertReq, false ),
        new AsnMember( PKIBody.certRepMessageClass == null ?
                       (certRepMessageClass = lookupClass(
                                "com.pribenix.pkix.cmp.CertRepMessage")) :
                                    PKIBody.certRepMessageClass,
                       CROSS_CERT_RESP, tagCrossCertResp, false ),
        new AsnMember( PKIBody.caKeyUpdAnnContentClass == null ?
                       (caKeyUpdAnnContentClass = lookupClass(
                                "com.pribenix.pkix.cmp.CAKeyUpdAnnContent")) :
                                    PKIBody.caKeyUpdAnnContentClass,
                       CA_KEY_UPDATE, tagCAUpdAnn, false ),
        new AsnMember( PKIBody.certificateClass == null ?
                       (certificateClass = lookupClass(
                                "com.pribenix.pkix.pkix1explicit.Certificate")) :
                                    PKIBody.certificateClass,
                       CERT_ANN, tagCertAnn, false ),
        new AsnMember( PKIBody.revAnnContentClass == null ?
                       (revAnnContentClass = lookupClass(
                                "com.pribenix.pkix.cmp.RevAnnContent")) :
                                    PKIBody.revAnnContentClass,
                       REVOCATION_ANN, tagRevAnn, false ),
        new AsnMember( PKIBody.crlAnnContentClass == null ?
                       (crlAnnContentClass = lookupClass(
                                "com.pribenix.pkix.cmp.CRLAnnContent")) :
                                    PKIBody.crlAnnContentClass,
                       CRL_ANN, tagCRLAnn, false ),
        new AsnMember( PKIBody.asnNullClass == null ?
                       (asnNullClass = lookupClass(
                                "com.pribenix.asn.AsnNull")) :
                                    PKIBody.asnNullClass,
                       PKI_CONFIRM, tagPKIConfirm, false ),
        new AsnMember( PKIBody.pkiMessageClass == null ?
                       (pkiMessageClass = lookupClass(
                                "com.pribenix.pkix.cmp.PKIMessage")) :
                                    PKIBody.pkiMessageClass,
                       NESTED_MESSAGE, tagNested, false ),
        new AsnMember( PKIBody.genMsgContentClass == null ?
                       (genMsgContentClass = lookupClass(
                                "com.pribenix.pkix.cmp.GenMsgContent")) :
                                    PKIBody.genMsgContentClass,
                       INFO_REQ, tagInfoReq, false ),
        new AsnMember( PKIBody.genRepContentClass == null ?
                       (genRepContentClass = lookupClass(
                                "com.pribenix.pkix.cmp.GenRepContent")) :
                                    PKIBody.genRepContentClass,
                       INFO_RESP, tagInfoResp, false ),
        new AsnMember( PKIBody.errorMsgContentClass == null ?
                       (errorMsgContentClass = lookupClass(
                                "com.pribenix.pkix.cmp.ErrorMsgContent")) :
                                    PKIBody.errorMsgContentClass,
                       ERROR_MSG, tagError, false ),
        new AsnMember( PKIBody.certsStatusClass == null ?
                       (certsStatusClass = lookupClass(
                                "com.pribenix.pkix.cmp.CertsStatus")) :
                                    PKIBody.certsStatusClass,
                       CERT_CONFIRM, tagCertConfirm, false),
        new AsnMember( PKIBody.asnNullClass == null ?
                       (asnNullClass = lookupClass(
                               "com.pribenix.asn.AsnNull")) :
                                    PKIBody.asnNullClass,
                       POLL_REQUEST, tagPollReq, false ),
        new AsnMember( PKIBody.pollRepContentClass == null ?
                       (pollRepContentClass = lookupClass(
                            "com.pribenix.pkix.cmp.PollRepContent")) :
                                PKIBody.pollRepContentClass,
                       POLL_RESPONSE, tagPollResp, false ),

            // adding 3GPP additional values
        new AsnMember( PKIBody.asnNullClass == null ?
                       (asnNullClass = lookupClass(
                               "com.pribenix.asn.AsnNull")) :
                                    PKIBody.asnNullClass,
                       NO_RESPONSE, tagNoResp, false ),
        new AsnMember( PKIBody.asnIntegerClass == null ?
                       (asnIntegerClass = lookupClass(
                               "com.pribenix.asn.AsnInteger")) :
                                    PKIBody.asnIntegerClass,
                       TRANS_POLL_REQUEST, tagTransPollReq, false ),
        new AsnMember( PKIBody.transportPollRepContentClass == null ?
                       (transportPollRepContentClass = lookupClass(
                               "com.pribenix.pkix.cmp.TransportPollRepContent")) :
                                    PKIBody.transportPollRepContentClass,
                       TRANS_POLL_RESPONSE, tagTransPollRsp, false ),

        // adding wireless values
        new AsnMember( PKIBody.wapServerCertReqMessageClass == null ?
                       (wapServerCertReqMessageClass = lookupClass(
                               "com.pribenix.pkix.cmp.WAPServerCertReqMessage")) :
                                    PKIBody.wapServerCertReqMessageClass,
                       WAP_SERVER_CERT_REQ, tagWAPServerCertReq, false ),
        new AsnMember( PKIBody.asnNullClass == null ?
                       (asnNullClass = lookupClass(
                               "com.pribenix.asn.AsnNull")) :
                                    PKIBody.asnNullClass,
                       WTLS_REG_USER_REQ, tagWTLSRegUserReq, false ),
        new AsnMember( PKIBody.certRepMessageClass == null ?
                       (certRepMessageClass =  lookupClass(
                               "com.pribenix.pkix.cmp.CertRepMessage")) :
                                   PKIBody.certRepMessageClass,
                       WAP_SERVER_CERT_RESP, tagWAPServerCertResp, false ),
        new AsnMember( PKIBody.wapClientCertReqMessageClass == null ?
                        (wapClientCertReqMessageClass = lookupClass(
                                "com.pribenix.pkix.cmp.WAPClientCertReqMessage")) :
                                    PKIBody.wapClientCertReqMessageClass,
                       WAP_CLIENT_CERT_REQ, tagWAPClientCertReq, false ),
        new AsnMember( PKIBody.certRepMessageClass == null ?
                       (certRepMessageClass = lookupClass(
                               "com.pribenix.pkix.cmp.CertRepMessage")) :
                                   PKIBody.certRepMessageClass,
                        WAP_CLIENT_CERT_RESP, tagWAPClientCertResp, false ),
    };

    /**
     * Cache fields that are filled while info is initialized. They have no initializer of their
     * own, and static initializers run in textual order, so an explicit = null here would run
     * after info and reset every cached value, although the table would keep its classes.
     */
    static Class certReqMessagesClass;
    /**
     * certRepMessageClass backs six entries: ip, cp, kup, ccp and both wireless responses.
     */
    static Class certRepMessageClass;
    static Class certificationRequestClass;
    static Class popoDecKeyChallContentClass;
    static Class popoDecKeyRespContentClass;
    static Class keyRecRepContentClass;
    static Class revReqContentClass;
    static Class revRepContentClass;
    static Class caKeyUpdAnnContentClass;
    static Class certificateClass;
    static Class revAnnContentClass;
    static Class crlAnnContentClass;
    /**
     * asnNullClass backs four entries (pkiconf, pollReq, NO_RESPONSE and WTLS_REG_USER_REQ); only
     * the first of them triggers a lookup.
     */
    static Class asnNullClass;
    static Class pkiMessageClass;
    static Class genMsgContentClass;
    static Class genRepContentClass;
    static Class errorMsgContentClass;
    static Class certsStatusClass;
    static Class pollRepContentClass;
    /**
     * asnIntegerClass, transportPollRepContentClass and the two WAP request classes are used only
     * by the 3GPP and wireless entries.
     */
    static Class asnIntegerClass;
    static Class transportPollRepContentClass;
    static Class wapServerCertReqMessageClass;
    static Class wapClientCertReqMessageClass;

    /**
     * Builds a choice over the shared table without passing a tag or value, so this constructor
     * picks no alternative.
     */
    public PKIBody()
    {
        // Passes the static table itself, so every instance sees the same entries.
        super( info );
    }

    /**
     * Pass one of the tag constants above together with a value of that member's class, for
     * example tagRevReq with a RevReqContent; how a tag absent from info is handled rests with
     * AsnChoice.
     */
    public PKIBody( AsnTag tag, AsnObject value )
    {
        super( info, tag, value );
    }

    /**
     * Loads the named class with Class.forName, which also runs that class's static
     * initialization. A static field initializer may not throw checked exceptions, so
     * ClassNotFoundException is rethrown as an Error. Such an Error leaves PKIBody's static
     * initialization unwrapped, and the JVM then marks PKIBody unusable, so later uses fail with
     * NoClassDefFoundError as well.
     */
    static Class lookupClass( String pClassName )
    {
        try
        {
            // The one-argument forName resolves through the class loader that defined PKIBody.
            return Class.forName( pClassName );
        }
        catch ( ClassNotFoundException e )
        {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
