package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;
import com.pribenix.pkix.cmp.WAPServerCertReqMessage;

/**
 * this class is used to generate messages for server requests
 */
public class WAPServerRequestMessage extends Message {

    // the server request information
    protected WAPServerCertReqMessage wapServerReq = null;

    /** Create a WAP server request message
     */
    public WAPServerRequestMessage() {
        // A new message starts with an empty request so getBody always has content.
        wapServerReq = new WAPServerCertReqMessage();
    }

    /** Create a WAP server request message 
     * @param req the server request
     */
    public WAPServerRequestMessage(WAPServerCertReqMessage req) {
        wapServerReq = req;
    }

    /** Returns the server request associated with the message
     * @return the server request
     */
    public WAPServerCertReqMessage getRequest() {
        return wapServerReq;
    }

    /**
     * Replaces the held request without copying it or checking for null.
     */
    public void setRequest(WAPServerCertReqMessage req) {
        wapServerReq = req;
    }

    //
    //      Return the body tag for this message type
    //
    public AsnTag getType() {
        return PKIBody.tagWAPServerCertReq;
    }

    //
    //  Return the body for this message type; the body is a <wapServerReq>
    //  object.
    //
    public PKIBody getBody() {
        return new PKIBody(getType(), wapServerReq);
    }

    //
    //   Set the body from a <WAPServerCertReqMessage> object
    //
    public void setBody(PKIBody content) {
        // Only the content type is checked, not the body tag.
        if (content.getChoice() instanceof WAPServerCertReqMessage) {
            wapServerReq = (WAPServerCertReqMessage)content.getChoice();
        }
        else {
            throw new IllegalArgumentException(
            PKIXLogFacility.getString("Invalid_WAPServerCertReqMessage"));
        }
    }
}
