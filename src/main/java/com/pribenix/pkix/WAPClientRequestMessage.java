package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;
import com.pribenix.pkix.cmp.WAPClientCertReqMessage;

/**
 * this class is used to generate messages for client requests
 */
public class WAPClientRequestMessage extends Message {

    // the client request information
    protected WAPClientCertReqMessage wapClientReq = null;

    /** Create a WAP client request message
     */
    public WAPClientRequestMessage() {
        // A new message starts with an empty request so getBody always has content.
        wapClientReq = new WAPClientCertReqMessage();
    }

    /** Create a WAP client request message 
     * @param req the client request
     */
    public WAPClientRequestMessage(WAPClientCertReqMessage req) {
        // The given request is kept as is, with no null check.
        wapClientReq = req;
    }

    /** Returns the client request associated with the message
     * @return the client request
     */
    public WAPClientCertReqMessage getRequest() {
        return wapClientReq;
    }

    //
    //     Return the body tag for this message type
    //
    public AsnTag getType() {
        return PKIBody.tagWAPClientCertReq;
    }

    //
    //  Return the body for this message type; the body
    // is a <wapClientReq> object.
    //
    public PKIBody getBody() {
        return new PKIBody(getType(), wapClientReq);
    }

    //
    //  Set the body from a <WAPClientCertReqMessage> object
    //
    public void setBody(PKIBody content) {
        // Only the content type is checked, not the body tag.
        if (content.getChoice() instanceof WAPClientCertReqMessage) {
            wapClientReq = (WAPClientCertReqMessage)content.getChoice();
        }
        else {
            throw new IllegalArgumentException(
            PKIXLogFacility.getString("Invalid_WAPClientCertReqMessage"));
        }
    }
}
