package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnNull;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;
import com.pribenix.security.SecurityUtils;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.util.Map;

/**
 * Builds signed OCSP responses from a serial-to-status map. The request's CertIDs and extensions
 * are kept in fields during createResponse, so concurrent calls on one instance overwrite each
 * other's state.
 */
public class OCSPResponder extends OCSP {

	/**
	 * Signs ResponseData and must suit the algorithm in sigAlg.
	 */
	private PrivateKey rspPrivKey;

	/**
	 * CertID in client OCSP request.
	 */
	private CertID[] clientCertID = null;

	/**
	 * Certificate list returned by OCSP response signed by client.
	 */

	private Certificates clientCertsList = null;

	/**
	 * Certificate status tags keyed by certificate serial number.
	 */
	private Map certStatus = null;

	/**
	 * Name of the signature algorithm.
	 */
	private String sigAlg = "SHA1withRSA";

	/**
	 * Extensions specified in OCSP request data.
	 */
	private Extensions extensions = null;

	public OCSPResponder() {

	}
	
	/**
	 * Class constructor of OCSPResponder, certs in SingleResponse will be omitted.
	 * @param caCertList
	 * @param rspPrivKey
	 * @param certStatus
	 * @param sigAlg
	 */
	public OCSPResponder(

		Certificates caCertList,
		PrivateKey rspPrivKey,
		Map certStatus,
		String sigAlg) {
		
		this(caCertList, rspPrivKey, certStatus, null, sigAlg);
	}
	
	/**
	 * Class constructor of OCSPResponder, Client specified or CA stored OCSP signing certificates
	 * will be omitted.
	 * @param caCertList
	 * @param rspPrivKey
	 * @param certStatus
	 */
	public OCSPResponder(

		Certificates caCertList,
		PrivateKey rspPrivKey,
		Map certStatus) {
		
		this(caCertList, rspPrivKey, certStatus, null, null);
	}
	
	/**
	 * Class constructor of OCSPResponder, client specified OCSP signing certificates will
	 * be included in OCSP response.
	 * @param caCertList
	 * @param rspPrivKey
	 * @param certStatus
	 * @param clientCerts
	 */
	public OCSPResponder(

		Certificates caCertList,
		PrivateKey rspPrivKey,
		Map certStatus,
		Certificates clientCerts) {
		
		this(caCertList, rspPrivKey, certStatus, clientCerts, null);
	}
	
	/**
	 * Class constructor of OCSPResponder.
	 * @param caCertList
	 * @param rspPrivKey
	 * @param certStatus
	 * @param clientCerts
	 * @param sigAlg
	 */
	public OCSPResponder(

		Certificates caCertList,
		PrivateKey rspPrivKey,
		Map certStatus,
		Certificates clientCerts,
		String sigAlg) {

		this.caCertList = caCertList;
		this.rspPrivKey = rspPrivKey;
		this.certStatus = certStatus;
		this.clientCertsList = clientCerts;
		// A null sigAlg keeps the default SHA1withRSA.
		if(sigAlg != null) {
			this.sigAlg = sigAlg;
		}
	}

	/**
	 * Set CA certificate list.
	 * @param caCertList
	 */
	public void setCaCertList(Certificates caCertList) {
		this.caCertList = caCertList;
	}

	/**
	 * Set OCSP responder private key.
	 * @param rspPrivKey
	 */
	public void setRspPrivateKey(PrivateKey rspPrivKey) {
		this.rspPrivKey = rspPrivKey;
	}

	/**
	 * Set the OCSP response signing certificates to be included in OCSP response.
	 * @param clientCerts
	 */
	public void setClientCerts(Certificates clientCerts) {
		this.clientCertsList = clientCerts;
	}

	/**
	 * Set OCSP signature algorithm.
	 * @param sigAlg
	 */
	public void setSigAlgorithm(String sigAlg) {
		this.sigAlg = sigAlg;
	}

	/**
	 * Response bytes are filled only when validation yields VALID_CONFIRM; otherwise only the
	 * status is set. A null rspName selects a key-hash responder ID, so rspCert must then be
	 * non-null.
	 */
	public OCSPResponse createResponse(OCSPRequest req, Certificate rspCert, Name rspName) throws AsnException,
	                                                                                              NoSuchAlgorithmException,
	                                                                                              IOException,
	                                                                                              InvalidKeyException,
	                                                                                              SignatureException {

		OCSPResponse rsp = new OCSPResponse();
		int success = validateRequest(req);
		rsp.setValue(0, new OCSPResponseStatus(success));
		if(success == OCSPResponseStatus.VALID_CONFIRM) {
			// Also stores the request extensions, which are echoed into ResponseData below.
			clientCertID = parseRequest(req);
			// create response bytes
			ResponseBytes rspBytes = new ResponseBytes();
			rspBytes.setValue(0, 
			                  AsnIdentifierMap.getObjectIdentifier("OCSP", "BasicOCSPResponse"));
			BasicOCSPResponse basicRsp = new BasicOCSPResponse();
			// create ResponseData
			ResponseData rspData = new ResponseData();
			// set responderID
			ResponderID rspID = new ResponderID();
			AsnTag tag = null;
			AsnObject value = null;
			if(rspName == null) {
				tag = ResponderID.tagKeyHash;
				value = getKeyHash(rspCert);
			} else {
				tag = ResponderID.tagName;
				value = rspName;
			}
			rspID.setChoice(tag, value);
			rspData.setValue(1, rspID);
			// set producedAt
			rspData.setValue(2, new PKIXGeneralizedTime());
			// create SingleResponses
			SingleResponses sRsps = new SingleResponses();
			// One SingleResponse per requested CertID, kept in request order.
			for(int i = 0, len = clientCertID.length; i < len; i ++) {
				SingleResponse sResp = new SingleResponse();
				sResp.setValue(0, new CertIDWrap(clientCertID[i]));
				// The key is the BigInteger serial at CertID index 3, and the value must be the
				// AsnTag of the CertStatus choice.
				tag = (AsnTag) certStatus.get(
					((AsnInteger) clientCertID[i].getValue(3)).getBigInteger());
				CertStatus cStatus = new CertStatus();
				// A RevokedInfo stamped with the current time is built each pass but used only for
				// the revoked tag; every other choice carries NULL.
				RevokedInfo revoked = new RevokedInfo();
				revoked.setValue(0, new PKIXGeneralizedTime());
				cStatus.setChoice(tag, CertStatus.tagRevokedInfo.equals(tag) ? (AsnObject) revoked : new AsnNull());
				sResp.setValue(1, cStatus);
				sResp.setValue(2, new PKIXGeneralizedTime());
				sRsps.addValue(sResp);
			}
			rspData.setValue(3, sRsps);
			// set extensions
			if(extensions != null) {
				rspData.setValue(4, extensions);
			}
			// add rspData to basicResponse
			basicRsp.setValue(0, rspData);
			// set signature
			SignatureAlgorithmIdentifier signAlgID = new SignatureAlgorithmIdentifier(sigAlg, (AlgorithmParameters) null);
			basicRsp.setValue(1, signAlgID);
			java.security.Signature signer = 
			SecurityUtils.getSignature(signAlgID.getAlgorithm());
			signer.initSign(rspPrivKey);
			// The signature covers rspData as it stands now, so any later change to rspData
			// invalidates it.
			signer.update(rspData.encode(2));
			byte[] signature = signer.sign();
			basicRsp.setValue(2, 
			                  new AsnBitString(signature));
			// set client certs
			if(clientCertsList != null) {
				// Certificates are set after signing because they lie outside the signed data.
				basicRsp.setValue(3, clientCertsList);
			}
			// encode basic OCSP response
			byte[] rspExBytes = basicRsp.encode(2);
			rspBytes.setValue(1, new AsnOctetString(rspExBytes));
			rsp.setValue(1, rspBytes);
		}
		return rsp;
	}

	private int validateRequest(

		OCSPRequest req) {

		int success = OCSPResponseStatus.VALID_CONFIRM;
		return success;
	}

	private AsnObject getKeyHash( 
		Certificate rspCert) throws AsnException, NoSuchAlgorithmException, IOException  {

		// SHA-1 over the raw public key bits of the responder certificate.
		return new AsnOctetString(SecurityUtils.getMessageDigest("SHA1").digest(rspCert.getPublicKeyInfo().getRawKey()));
	}

	private CertID[] parseRequest(

		OCSPRequest req) {

		// The request list is at index 2 of the body and the CertID at index 0 of each Request.
		// Extensions at index 3 may be null, and then none are echoed.
		TBSRequest tbsReq = (TBSRequest) req.getValue(0);
		Requests rspRequests = (Requests) tbsReq.getValue(2);
		int len = rspRequests.size();
		CertID[] certIDs = new CertID[len];
		for(int i = 0; i < len; i ++) {
			certIDs[i] =  (CertID) ((Request) rspRequests.getValue(i)).getValue(0);
		}
		extensions = (Extensions) tbsReq.getValue(3);
		return certIDs;
	}
}
