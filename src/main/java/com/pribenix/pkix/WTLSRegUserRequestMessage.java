package com.pribenix.pkix;

import com.pribenix.asn.AsnNull;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * this class is used to generate messages for registration of a new WTLS user  
 */

public class WTLSRegUserRequestMessage extends Message {

    //
    // Return the body tag for this message type
    //
    public AsnTag getType() {
        return PKIBody.tagWTLSRegUserReq;
    }
    
    //
    // Return the body for this message type
    //
    public PKIBody getBody() {
        // This request carries no data, so the body is an ASN.1 NULL under the message tag.
        AsnNull nullASN = new AsnNull();
        return new PKIBody(getType(), nullASN);
    }
    
    //
    // Set the body; only its tag is checked
    //
    public void setBody(PKIBody content) {
        AsnTag t = content.getTag();
        // Nothing is loaded from the body; only a mismatched tag is rejected.
        if (!t.equals( this.getType() )) {
            throw new IllegalArgumentException(
            PKIXLogFacility.getString("Invalid_WTLSRegUserReqMessage"));
        }
    }
}
