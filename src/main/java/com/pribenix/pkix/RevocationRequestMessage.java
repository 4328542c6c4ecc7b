package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;
import com.pribenix.pkix.cmp.RevDetails;
import com.pribenix.pkix.cmp.RevReqContent;

/*
 * this class is used to generate messages for revocation requests
 */
public class RevocationRequestMessage extends Message {

    // the revocation request information
    protected RevReqContent revMsg = null;

    /** Create a Certificate Revocation Request.
     */
    public RevocationRequestMessage() {
        // A new request starts with no revocation details; size() is 0.
        revMsg = new RevReqContent();
    }

    /** Get the number of revocation requests.
     * @return the number of revocation requests
     */
    public int size() {
        return revMsg.size();
    }

    /** Add a revocation detail to this revocation request.
     * @param req the revocation detail
     */
    public void addRevocation(RevocationDetail req) {
        // Stores the detail's own structure, so later edits through that RevocationDetail change
        // this request.
        revMsg.setValue(revMsg.size(), req.getDetail());
    }

    /** Return the i'th revocation detail from this revocation request.
     *  If no detail is present at the specified index, then null is returned.
     * @param index the index in this revocation request
     * @return the revocation detail at the specified index
     */
    public RevocationDetail getRevocation(int index) {
        RevDetails det = (RevDetails) revMsg.getValue(index);
        if (det == null)
            return null;
        // Wraps the stored structure without copying, so edits through the returned helper change
        // this request.
        return new RevocationDetail(det);
    }

    //
    // Return the body tag for this message type
    //
    public AsnTag getType() {
        return PKIBody.tagRevReq;
    }

    //
    // Return the body for this message type; the body
    // is a <revDetails> object.
    //
    public PKIBody getBody() {
        return new PKIBody(getType(), revMsg);
    }

    //
    // Set the body from a <revDetails> object
    //
    public void setBody(PKIBody content) {
        // Checks the content type rather than the tag, so a matching content under a different tag
        // is accepted.
        if (content.getChoice() instanceof RevReqContent) {
            revMsg = (RevReqContent)content.getChoice();
        }
        else {
            throw new IllegalArgumentException(
                PKIXLogFacility.getString("Invalid_RevReqMessages")
                );
        }
    }
}
