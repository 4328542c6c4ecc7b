package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.CRLS;
import com.pribenix.pkix.cmp.PKIBody;
import com.pribenix.pkix.cmp.PKIStatusInfo;
import com.pribenix.pkix.cmp.PKIStatusInfos;
import com.pribenix.pkix.cmp.RevCerts;
import com.pribenix.pkix.cmp.RevRepContent;
import com.pribenix.pkix.crmf.CertId;

/** RevocationResponseMessages are generated in response to RevocationRequest
 * messages.  They hold revocation status information for each request, just
 * like RevRepContent does.<p>
 *
 * Additionally, these responses can also hold a complete CRL for distribution
 * to other entities.
 */
public class RevocationResponseMessage extends Message {

    // the revocation response information
    protected RevRepContent repMsg = new RevRepContent();

    /** Create a Certificate Revocation Response.
     */
    public RevocationResponseMessage() {
        // Slot 0 always holds a status list, so the status methods can cast it without a null
        // check.
        repMsg.setValue(0, new PKIStatusInfos());
    }

    /** Add the specified revocation request status to this revocation response 
     * @param req the revocation request status 
     */
    public void addStatus(RevocationStatus req) {
        ((PKIStatusInfos)repMsg.getValue(0)).
            addValue(req.getStatus());
        // A cert id list is created only when a status carries an id, and each id is stored at
        // the index of its matching status.
        if (req.getId() != null) {
            RevCerts rc = (RevCerts) repMsg.getValue(1);
            if (rc == null) {
                rc = new RevCerts();
                repMsg.setValue(1, rc);
            }
            rc.setValue(getNumberStatus() - 1, req.getId());
        }
    }

    /** Set the status of the i'th revocation request in this request
     * @param index the index to be set
     * @param req the revocation request status 
     */
    public void setStatus(int index, RevocationStatus req) {
        ((PKIStatusInfos)repMsg.getValue(0)).
            setValue(index, req.getStatus());
        RevCerts rc = (RevCerts) repMsg.getValue(1);
        // No id list is created here; without one, the id is dropped.
        if ((rc != null) && (req.getId() != null)) {
            rc.setValue(index, req.getId());
        }
    }

    /** Return the number of revocation request status entries in the revocation response 
     * @return size the size of the list of revocation stati 
     */
    public int getNumberStatus() {
        return ((PKIStatusInfos)repMsg.getValue(0)).size();
    }

    /** Return the i'th revocation request status in this revocation response 
     * @param i the index to be retrieved
     * @return status the status at the specified index 
     */
    public RevocationStatus getStatus(int i) {
        PKIStatusInfos status = (PKIStatusInfos) repMsg.getValue(0);
        RevCerts rc = (RevCerts) repMsg.getValue(1);
        // With no id list every status is returned with a null id; with one, each index pairs a
        // status with the id at the same index.
        if (rc == null)
            return (new RevocationStatus((PKIStatusInfo)status.getValue(i), null));
        return (
            new RevocationStatus((PKIStatusInfo)status.getValue(i),
                                 (CertId)rc.getValue(i))
            );
    }

    /** Add the specified CRL to this revocation response.
     * @param crl the CRL
     */
    public void addCRL(com.pribenix.pkix.pkix1explicit.CertificateList crl) {
        // The CRL list is made on first add, so getNumberCRL reports 0 until then.
        CRLS crls = (CRLS)repMsg.getValue(2);
        if (crls == null) {
            crls = new CRLS();
            repMsg.setValue(2, crls);
        }
        crls.setValue(crls.size(), crl);
    }

    /** Get the number of CRLs present in this revocation response
     * @return the number of CRLs
     */
    public int getNumberCRL() {
        CRLS crls = (CRLS) repMsg.getValue(2);
        if (crls == null)
            return 0;
        return (crls.size());
    }

    /** Return the i'th CRL from this revocation response.
     *  If no CRLs are present, an exception is thrown.
     * @param index the index of the CRL to be returned
     * @return CertificateList the CRL at the specified index
     */
    public com.pribenix.pkix.pkix1explicit.CertificateList getCRL(int index) {
        CRLS crls = (CRLS) repMsg.getValue(2);
        if (crls != null)
            return ((com.pribenix.pkix.pkix1explicit.CertificateList) crls.getValue(index));
        // Having no CRLs at all is reported as an argument error instead of returning null.
        throw new IllegalArgumentException(
            PKIXLogFacility.getString("CRLS_Missing")
            );
    }

    //
    // *     Return the body tag for this message type
    //
    public AsnTag getType() {
        return PKIBody.tagRevResp;
    }

    //
    // *     Return the body for this message type; the body
    // *     is a <revRepContent> object.
    //
    public PKIBody getBody() {
        return new PKIBody(getType(), repMsg);
    }

    //
    // *     Set the body from a <revRepContent> object
    //
    public void setBody(PKIBody content) {
        if (content.getChoice() instanceof RevRepContent) {
            repMsg = (RevRepContent)content.getChoice();
        }
        else {
            throw new IllegalArgumentException(
                PKIXLogFacility.getString("Invalid_RevRepMessages")
                );
        }
    }
}
