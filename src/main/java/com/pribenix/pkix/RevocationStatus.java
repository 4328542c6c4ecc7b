package com.pribenix.pkix;

import com.pribenix.pkix.cmp.PKIStatusInfo;
import com.pribenix.pkix.crmf.CertId;
import com.pribenix.utils.Bits;

/** A helper class used to report on the status of each revocation request.
 */
public class RevocationStatus {

    // the revocation request status information
    protected PKIStatusInfo status;
    /**
     * Null when the status was built from a code, text and bits alone.
     */
    protected CertId id;

    /** Create the revocation request status information 
     * @param stat the status code of the revocation response.
     * @param s the status information
     * @param i the failure information
     */
    public RevocationStatus(int stat, String s, Bits i) {
        // Arguments go straight to PKIStatusInfo in this order: status code, text, failure bits.
        status = new PKIStatusInfo(stat, s, i);
        id = null;
    }

    /** Initialize the revocation request status information as specified in
     * <status, id> in RevRepContent.
     * @param s the status information
     * @param i the certificate to be revoked
     */
    public RevocationStatus(PKIStatusInfo s, CertId i) {
        status = s;
        id = i;
    }

    /** Get the numeric status code in this status.
     * @return the numeric status
     */
    public int getStatusCode() {
        return status.getStatus();
    }

    /**
     * Returns the held object itself, so changes to it show up in this status.
     */
    public PKIStatusInfo getStatus() {
        return status;
    }

    /** Get the current revocation request being described by this status
     * @return the certificate id, or null if none is set
     */
    public CertId getId() {
        return id;
    }
}
