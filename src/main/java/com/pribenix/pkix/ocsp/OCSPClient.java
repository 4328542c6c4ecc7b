package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnGeneralizedTime;
import com.pribenix.asn.AsnIA5String;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnTag;
import com.pribenix.cms.CertificateRevocationLists;
import com.pribenix.pkix.CertChainEvaluator;
import com.pribenix.pkix.CertStore;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.CertificateList;
import com.pribenix.pkix.pkix1explicit.Extension;
import com.pribenix.pkix.pkix1explicit.ExtensionFactory;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.RevokedCertificate;
import com.pribenix.pkix.pkix1explicit.RevokedCertificates;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.TBSCertList;
import com.pribenix.pkix.pkix1implicit.AccessDescription;
import com.pribenix.pkix.pkix1implicit.AuthorityInfoAccessSyntax;
import com.pribenix.pkix.pkix1implicit.CRLReason;
import com.pribenix.pkix.pkix1implicit.GeneralName;
import com.pribenix.pkix.pkix1implicit.KeyPurposeIds;
import com.pribenix.security.RandomManager;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

public class OCSPClient extends OCSP {

	// variables for request
	private String responderUrl = null;
	private Certificate responderCert = null;
	private PrivateKey requestorKey = null;
	private Certificate requestorCert = null;
	private Certificates clientCertList = null;
	private Extensions requestExtensions = null;
	private Extensions singleRequestExtensions = null;
	private String signatureAlg = null;
	private CertificateRevocationLists crlList = null;
	private boolean checkSignerCert = false;
	private int timeTolerance = 0; // time tolerance(second) applied while
									// checking thisUpdate and nextUpdate
	private boolean setNonce = true; // flag of setting Nonce in request query
	private boolean trustedCertProvided = false;
	private byte[] nonce = null; // keeps the nonce value from Nonce extension
									// in request query
	private CertID[] requestCertID = null; // keeps the CertID included in each
											// single request

	// variables for response
	private CertStore certStore = new CertStore();
	private Calendar producedAt = null;
	private SingleResponse[] singleRes = null;
	private Extensions resExtensions = null;
	private Hashtable certStatus = new Hashtable();
	private Hashtable thisUpdate = new Hashtable();
	private Hashtable nextUpdate = new Hashtable();
	private Hashtable singleExtensions = new Hashtable(); // hashtables contain
															// value of
															// correspond
															// attribute name
															// of each single
															// response. Use
															// CertID as its key
	private Hashtable revocationTime = new Hashtable();
	private Hashtable revocationReason = new Hashtable();


	public final static int SUCCESSFUL = 0;
	public final static int MALFORMED_REQUEST = 1;
	public final static int INTERNAL_ERROR = 2;
	public final static int TRY_LATER = 3;
	public final static int NOT_USED = 4;
	public final static int SIGNATURE_REQUIRED = 5;
	public final static int UNAUTHORIZED = 6;
	
	public final static int GOOD = 0;
	public final static int REVOKED = 1;
	public final static int UNKNOWN = 2;

	public final static int STATUS_NOT_FOUND = -1;

	public OCSPClient() {
	}

	/**
	 * OCSPClient Constructor.
	 * 
	 * @param responderUrl
	 *            Trusted Url address to send OCSP request.
	 * @param responderTrustCertList
	 *            CA cert list trusted by OCSP responder.
	 * @param responderCert
	 *            Specified OCSP responder cert. If null, verifying OCSP
	 *            response by its signature.
	 * @param requestorCert
	 *            Signer cert of the request.
	 * @param requestorKey
	 *            Key to sign request if exists.
	 * @param clientCertList
	 *            Client cert chain.
	 * @param requestExtensions
	 *            Extensions which will added to TBSRequest.
	 * @param singleRequestExtensions
	 *            Extensions which will added to Request.
	 * @param hashAlg
	 *            Digest algorithm used to caculate message digest.
	 * @param crlList
	 *            CRL list used to confirm signer's status.
	 * @param checkSignerCert
	 *            Flag in order to verifying signer certificate.
	 * @param timeTolerance
	 *            Time tolerance(second) while processing request query.
	 * @param setNonce
	 *            Not used.
	 */
	public OCSPClient(String responderUrl, Certificates responderTrustCertList, Certificate responderCert,
			Certificate requestorCert, PrivateKey requestorKey, Certificates clientCertList, Extensions requestExtensions,
			Extensions singleRequestExtensions, String hashAlg, CertificateRevocationLists crlList, boolean checkSignerCert,
			int timeTolerance, boolean setNonce) {
		super();

		if (responderUrl != null && !responderUrl.equals(""))
			this.responderUrl = responderUrl;
		if (responderTrustCertList != null) {
			this.caCertList = responderTrustCertList;
			this.certStore.addTrustedCerts(responderTrustCertList);
		}
		if (responderCert != null) {
			this.responderCert = responderCert;
			this.certStore.addTrustedCert(responderCert);
			this.trustedCertProvided = true;
		}
		if (requestorCert != null)
			this.requestorCert = requestorCert;
		if (requestorKey != null)
			this.requestorKey = requestorKey;
		if (clientCertList != null)
			this.clientCertList = clientCertList;
		if (requestExtensions != null)
			this.requestExtensions = requestExtensions;
		if (singleRequestExtensions != null)
			this.singleRequestExtensions = singleRequestExtensions;
		if (hashAlg != null && !hashAlg.equals(""))
			this.hashAlg = hashAlg;
		if (crlList != null)
			this.crlList = crlList;
		this.checkSignerCert = checkSignerCert;
		this.timeTolerance = timeTolerance;
	}

	/**
	 * Sets responder URL value to send OCSP request.
	 * 
	 * @param responderUrl
	 *            Trusted Url address to send OCSP request.
	 */
	public void setUrl(String responderUrl) {
		this.responderUrl = responderUrl;
	}

	/**
	 * Sets CA cert list.
	 * 
	 * @param caCertList
	 *            CA cert list.
	 */
	public void setCaCerts(Certificates caCertList) {
		this.caCertList = caCertList;
		this.certStore.addTrustedCerts(caCertList);
	}

	/**
	 * Sets responder trusted cert.
	 * 
	 * @param responderCert
	 *            trusted responder cert.
	 */
	public void setResponderCert(Certificate responderCert) {
		this.responderCert = responderCert;
		this.trustedCertProvided = true;
	}

	/**
	 * Sets requestor Signature key and signer cert.
	 * 
	 * @param requestorCert
	 *            Signer cert of the request.
	 * @param requestorKey
	 *            Key to sign request if exists.
	 */
	public void setRequestorKeyAndCert(Certificate requestorCert, PrivateKey requestorKey) {
		this.requestorCert = requestorCert;
		this.requestorKey = requestorKey;
	}

	/**
	 * Sets the client cert list of the request.
	 * 
	 * @param clientCertList
	 *            The client cert list.
	 */
	public void setClientCertList(Certificates clientCertList) {
		this.clientCertList = clientCertList;
	}

	/**
	 * Sets the Extensions which will added to TBSRequest.
	 * 
	 * @param requestExtensions
	 *            The extensions added to request query.
	 */
	public void setRequestExtensions(Extensions requestExtensions) {
		this.requestExtensions = requestExtensions;
	}

	/**
	 * Sets the singleRequestExtensions field.
	 * 
	 * @param singleRequestExtensions
	 *            The extensions added to request query.
	 */
	public void setSingleRequestExtensions(Extensions singleRequestExtensions) {
		this.singleRequestExtensions = singleRequestExtensions;
	}

	/**
	 * Sets digest algorithm used to caculate message digest.
	 * 
	 * @param hashAlg
	 *            Algorithm used to calculated message digest.
	 */
	public void setDigestAlgorithm(String hashAlg) {
		this.hashAlg = hashAlg;
	}

	/**
	 * Sets the list of CRL which will be used to confirm signer's status.
	 * 
	 * @param crlList
	 *            CRL list.
	 */
	public void setCRLs(CertificateRevocationLists crlList) {
		this.crlList = crlList;
	}

	/**
	 * Sets flag, which will decide whether the responder cert is checked
	 * against the CRL list, or not.
	 * 
	 * @param checkSignerCert
	 *            Flag.
	 */
	public void setSignerFlag(boolean checkSignerCert) {
		this.checkSignerCert = checkSignerCert;
	}

	/**
	 * Sets time tolerance(second) applied when checking thisUpdate and
	 * nextUpdate against the current time.
	 * 
	 * @param timeTolerance
	 *            Allowed time tolerance.
	 */
	public void setTimeTolerance(int timeTolerance) {
		this.timeTolerance = timeTolerance;
	}

	/**
	 * Sets flag, which will decide whether the Nonce of the response is
	 * checked or not.
	 * 
	 * @param setNonce
	 *            Flag.
	 */
	public void setNonce(boolean setNonce) {
		this.setNonce = setNonce;
	}

	public String getUrl() {
		return responderUrl;
	}

	public CertStore getCertStore() {
		return certStore;
	}

	public Calendar getProducedAt() {
		return producedAt;
	}

	public Extensions getResponseExtensions() {
		return resExtensions;
	}

	public int getCertStatus(Certificate certChecked)
	throws NoSuchAlgorithmException, IOException{
		Integer status = (Integer) certStatus.get(this.getCertID(certChecked));
		if (status != null)
			return status.intValue();
		return STATUS_NOT_FOUND;
	}

	public Calendar getThisUpdate(Certificate certChecked)
	throws NoSuchAlgorithmException, IOException{
		return (Calendar) thisUpdate.get(this.getCertID(certChecked));
	}

	public Calendar getNextUpdate(Certificate certChecked)
	throws NoSuchAlgorithmException, IOException{
		return (Calendar) nextUpdate.get(this.getCertID(certChecked));
	}

	public Extensions getSingleExtensions(Certificate certChecked)
	throws NoSuchAlgorithmException, IOException{
		return (Extensions) singleExtensions.get(this.getCertID(certChecked));
	}

	public java.util.Calendar getRevocationTime(Certificate certChecked)
	throws NoSuchAlgorithmException, IOException{
		return (Calendar) revocationTime.get(this.getCertID(certChecked));
	}

	public CRLReason getRevocationReason(Certificate certChecked)
	throws NoSuchAlgorithmException, IOException{
		return (CRLReason) revocationReason.get(this.getCertID(certChecked));
	}

	public int[] getCertStatus() {
		if (certStatus.size() == 0)
			return null;
		int[] CertStatus = new int[certStatus.size()];
		int idx = 0;
		for (Enumeration e = certStatus.elements(); e.hasMoreElements(); idx++) {
			CertStatus[idx] = ((Integer) e.nextElement()).intValue();
		}
		return CertStatus;
	}

	public Calendar[] getThisUpdate() {
		if (thisUpdate.size() == 0)
			return null;
		Calendar[] CertStatus = new Calendar[thisUpdate.size()];
		int idx = 0;
		for (Enumeration e = thisUpdate.elements(); e.hasMoreElements(); idx++) {
			CertStatus[idx] = (Calendar) e.nextElement();
		}
		return CertStatus;
	}

	public Calendar[] getNextUpdate() {
		if (nextUpdate.size() == 0)
			return null;
		Calendar[] CertStatus = new Calendar[nextUpdate.size()];
		int idx = 0;
		for (Enumeration e = nextUpdate.elements(); e.hasMoreElements(); idx++) {
			CertStatus[idx] = (Calendar) e.nextElement();
		}
		return CertStatus;
	}

	public Extensions[] getSingleExtensions() {
		if (singleExtensions.size() == 0)
			return null;
		Extensions[] CertStatus = new Extensions[singleExtensions.size()];
		int idx = 0;
		for (Enumeration e = singleExtensions.elements(); e.hasMoreElements(); idx++) {
			CertStatus[idx] = (Extensions) e.nextElement();
		}
		return CertStatus;
	}

	public Calendar[] getRevocationTime() {
		if (revocationTime.size() == 0)
			return null;
		Calendar[] CertStatus = new Calendar[revocationTime.size()];
		int idx = 0;
		for (Enumeration e = revocationTime.elements(); e.hasMoreElements(); idx++) {
			CertStatus[idx] = (Calendar) e.nextElement();
		}
		return CertStatus;
	}

	public CRLReason[] getRevocationReason() {
		if (revocationTime.size() == 0)
			return null;
		CRLReason[] CertStatus = new CRLReason[revocationReason.size()];
		int idx = 0;
		for (Enumeration e = revocationReason.elements(); e.hasMoreElements(); idx++) {
			CertStatus[idx] = (CRLReason) e.nextElement();
		}
		return CertStatus;
	}

	/**
	 * Create and sign an OCSP request for the client cert list, using the
	 * configured extensions and requestor key and cert.
	 * 
	 * @return OCSP request.
	 * @exception AsnException
	 */
	public OCSPRequest createRequest()
	throws NoSuchAlgorithmException, IOException, AsnException, SignatureException{
		OCSPRequest ocspReq = new OCSPRequest();
		TBSRequest tbsRequest = new TBSRequest();
		Requests requests = new Requests();
		this.requestCertID = new CertID[0];

		// set up client cert status info
		if (clientCertList == null)
			throw new IOException(OCSPLogFacility.getString("OCSP_NoClientCertProvided"));
		Certificate[] clientCerts = clientCertList.getCertificates();
		if (clientCerts.length == 0)
			throw new IOException(OCSPLogFacility.getString("OCSP_NoClientCertProvided"));
		for (int i = 0; i < clientCerts.length; i++) {
			if (!this.trustedCertProvided) { // without a trusted responder cert,
								// all client certs must share one issuer
				if (i < clientCerts.length - 1) {
					if (!clientCerts[i].getIssuerName().equals(clientCerts[i + 1].getIssuerName()))
						throw new IOException(OCSPLogFacility.getString("OCSP_IssuerNotIdentical"));
				}
			}

			Request request = new Request();

			CertID certID = this.getCertID(clientCerts[i]);

			request.setValue(0, certID);
			this.requestCertID = (CertID[]) ArrayUtils.expand(this.requestCertID, this.requestCertID.length + 1);
			this.requestCertID[i] = certID;

			if (singleRequestExtensions != null)
				request.setValue(1, singleRequestExtensions);

			requests.addValue(request);
		}

		// set up the TBS Request
		tbsRequest.setValue(0, new AsnInteger(0)); // version
		if (requestorCert != null)
			tbsRequest.setValue(1, new GeneralName(GeneralName.tagDirectory, requestorCert.getSubjectName()));
		tbsRequest.setValue(2, requests);
		Extensions reqExts = new Extensions();
		for (int i = 0; requestExtensions != null && i < requestExtensions.size(); i++)
			reqExts.addValue(requestExtensions.getValue(i));
		reqExts.addValue(getNonceExtension());
		reqExts.addValue(getAcceptableResponsesExtension());
		tbsRequest.setValue(3, reqExts);
		ocspReq.setValue(0, tbsRequest);

		// sign the request here
		if (requestorCert != null && requestorKey != null) {
			signatureAlg = AsnAlgorithmMap.getName("PrivateKeyAlgorithms", "SignatureAlgorithms", requestorKey.getAlgorithm());

			if (signatureAlg == null)
				throw new NoSuchAlgorithmException(OCSPLogFacility.getString("OCSP_SignatureAlgorithmNotSupported",
						new Object[] { signatureAlg }));
			
			ocspReq.sign(signatureAlg, null, this.requestorKey, new Certificate[] { this.requestorCert });
		}

		return ocspReq;
	}

	/**
	 * Sends an OCSP request with the POST method.
	 * 
	 * @param request
	 *            Request to send.
	 * @return OCSP response decoded from responder reply Data.
	 * @exception IOException
	 * @exception AsnException
	 */
	public OCSPResponse sendRequest(OCSPRequest request)
	throws IOException, AsnException{
		OCSPResponse response = new OCSPResponse();

		String urlString;
		// set url connection URL if specified
		if (responderUrl != null && !responderUrl.equals(""))
			urlString = responderUrl;
		else
			urlString = getResponderUrl();
		if (urlString == null)
			throw new IOException(OCSPLogFacility.getString("OCSP_NoClientCertProvided"));

		try 
		{
			// create a URL Connection
			URL url = new URL(urlString);
			HttpURLConnection uc = (HttpURLConnection) url.openConnection();
			uc.setDoInput(true);
			uc.setDoOutput(true);
			uc.setDefaultUseCaches(false);
			uc.setRequestMethod("POST");
			uc.setRequestProperty("Content-Type", "application/ocsp-request");
			uc.setRequestProperty("Content-Length", Integer.toString(request.size()));
			uc.setRequestProperty("Pragma", "no-cache");
			uc.setRequestProperty("Cache-Control", "no-cache, no-store");
			uc.setRequestProperty("Accept", "application/octet-stream, text/html, text/plain");

			OutputStream out = uc.getOutputStream();
			out.write(request.encode(2));
			out.close();

			// response to query message
			int response_code = uc.getResponseCode();
			if (response_code != 200)
				throw new IOException(OCSPLogFacility.getString("OCSP_ResponseInvalid",
						new Object[] { new Integer(response_code) }));
			if (uc.getContentLength() == 0) // query message contain no body
				throw new IOException(OCSPLogFacility.getString("OCSP_ResponseNoContent"));

			// check the content type, establish exchange data stream
			String ctEncoding = uc.getContentType();
			if (ctEncoding == null || !ctEncoding.equals("application/ocsp-response"))
				throw new IOException(OCSPLogFacility.getString("OCSP_UnknownContentType", new Object[] { ctEncoding }));

			InputStream in = uc.getInputStream();
			byte[] memData = null;

			try {
				memData = StreamUtils.readAll(in);
			} finally {
				in.close();
			}

			response.decode(memData, 2);
		} 
		catch (MalformedURLException e) 
		{
			throw new RuntimeException(e.getMessage());
		}

		return response;
	}

	/**
	 * Process response from responder.
	 * 
	 * @param req
	 * @param response
	 * @exception AsnException
	 * @exception OCSPClientException
	 * @exception InvalidKeyException
	 * @exception SignatureException
	 * @exception NoSuchAlgorithmException
	 */
	public void processOCSPResponse(OCSPRequest req, OCSPResponse response)
	throws AsnException, OCSPClientException, NoSuchAlgorithmException, SignatureException, InvalidKeyException{
		if (req != null)
			processRequest(req);

		if (response == null)
			throw new OCSPClientException(OCSPLogFacility.getString("OCSP_ResponseIsNull"));

		// Check status of response
		int resStatus = ((OCSPResponseStatus) response.getValue(0)).getValue();
		if (resStatus == SUCCESSFUL) {
			ResponseBytes resBytes = (ResponseBytes) response.getValue(1);

			// check the OBJ_ID_PKIX_OCSP_BASIC field
			String resType = ((AsnObjectId) resBytes.getValue(0)).getValue();
			if (!resType.equals(((AsnObjectId) AsnIdentifierMap.getObjectIdentifier("OCSP", "BasicOCSPResponse")).getValue())) {
				throw new RuntimeException(OCSPLogFacility.getString("OCSP_UnknownResponseType", new Object[] { resType }));
			}

			byte[] rawBasicOCSPRes = ((AsnOctetString) resBytes.getValue(1)).getValue();
			BasicOCSPResponse basicRes = new BasicOCSPResponse();
			basicRes.decode(rawBasicOCSPRes, 2);
			ResponseData resData = (ResponseData) basicRes.getValue(0);
			Name responderName = null;
			AsnOctetString responderKeyHash = null;
			AsnTag responderIDTag = ((ResponderID) resData.getValue(1)).getTag();
			if (responderIDTag.equals(ResponderID.tagName)) { // byName
				responderName = (Name) ((ResponderID) resData.getValue(1)).getChoice();
			} else if (responderIDTag.equals(ResponderID.tagKeyHash)) { // byKey
				responderKeyHash = (AsnOctetString) ((ResponderID) resData.getValue(1)).getChoice();
			} else {
				throw new RuntimeException(OCSPLogFacility.getString("OCSP_UnexpectedTag", new Object[] { responderIDTag }));
			}

			// get the produceAt Time
			producedAt = ((AsnGeneralizedTime) resData.getValue(2)).getValue();

			// get SingleResponse
			int singleResSize = ((SingleResponses) resData.getValue(3)).size();
			singleRes = new SingleResponse[0];
			for (int i = 0; i < singleResSize; i++) { 
				singleRes = (SingleResponse[]) ArrayUtils.expand(singleRes, singleRes.length + 1);
				singleRes[i] = (SingleResponse) ((SingleResponses) resData.getValue(3)).getValue(i);
			}

			// get ResponseExtensions
			resExtensions = null;
			if (resData.getValue(4) != null)
				resExtensions = (Extensions) resData.getValue(4);

			// If OCSP response contains signer cert (s), store them as untrusted
			if (basicRes.getValue(3) != null) {
				certStore.addUntrustedCerts((Certificates) basicRes.getValue(3));
			}

			// test nonce matched or not
			if (setNonce && (req == null || nonce != null) && !isNonceMatched())
				throw new RuntimeException(OCSPLogFacility.getString("OCSP_NonceNotMatched"));

			// Verifying Responder Signature
			boolean sigValid = false;
			if (responderName != null) {
				sigValid = isSignatureValid(resData, (SignatureAlgorithmIdentifier) basicRes.getValue(1),
						(AsnBitString) basicRes.getValue(2), responderName);
			} else {
				sigValid = isSignatureValid(resData, (SignatureAlgorithmIdentifier) basicRes.getValue(1),
						(AsnBitString) basicRes.getValue(2), responderKeyHash);
			}
			if (!sigValid) {
				throw new SignatureException(OCSPLogFacility.getString("OCSP_InvalidSignature"));
			}

			// parse single response value
			parseSingleResponse();
		} else if (resStatus == MALFORMED_REQUEST) {
			throw new RuntimeException(OCSPLogFacility.getString("OCSP_IllegalConfirm"));
		} else if (resStatus == INTERNAL_ERROR) {
			throw new RuntimeException(OCSPLogFacility.getString("OCSP_InternalError"));
		} else if (resStatus == TRY_LATER) {
			throw new RuntimeException(OCSPLogFacility.getString("OCSP_Retry"));
		} else if (resStatus == NOT_USED) {
			throw new RuntimeException(OCSPLogFacility.getString("OCSP_NotUsed"));
		} else if (resStatus == SIGNATURE_REQUIRED) {
			throw new RuntimeException(OCSPLogFacility.getString("OCSP_SignatureRequired"));
		} else if (resStatus == UNAUTHORIZED) {
			throw new RuntimeException(OCSPLogFacility.getString("OCSP_Unauthorized"));
		} else {
			throw new RuntimeException(OCSPLogFacility.getString("OCSP_UNKNOWN"));
		}
	}

	/**
	 * Validates the processed response: the CertIDs must match the request
	 * and the responder must be authorized.
	 * 
	 * @return result of the process.
	 */
	public boolean validateOCSPResponse()
			throws OCSPClientException {
		if (!isCertIdsMatched())
			return false;

		if (!isAuthorizedResponder())
			return false;

		return true;
	}

	/**
	 * Reads from the request: 1. its CertIDs; 2. its Nonce value, if any. These
	 * are later compared with the CertIDs and the Nonce of the response.
	 * 
	 * @param request
	 *            Request message from sender.stores CertID and Extension
	 *            information.
	 */
	private void processRequest(OCSPRequest request)
	throws AsnException{
		requestCertID = null; // clear for each query
		requestCertID = new CertID[0];

		// Step1: Get CertIDs form request
		Requests rawReqCerts = (Requests) ((TBSRequest) request.getValue(0)).getValue(2);
		for (int i = 0; i < rawReqCerts.size(); i++) {
			requestCertID = (CertID[]) ArrayUtils.expand(requestCertID, requestCertID.length + 1);
			requestCertID[i] = new CertIDWrap((CertID) ((Request) rawReqCerts.getValue(i)).getValue(0));
		}

		// Step2: Get Extensions from TBSRequest
		Extensions reqExts = (Extensions) ((TBSRequest) request.getValue(0)).getValue(3);
		if (reqExts != null) {
			// get nonce value
			Extension reqNonce = reqExts.getExtension((AsnObjectId) AsnIdentifierMap.getObjectIdentifier("OCSP", "OCSPNonce"));
			if (reqNonce != null) {
				AsnOctetString oct = new AsnOctetString();
				oct.decode(reqNonce.getValue(), 1);

				nonce = oct.getValue();
			} else {
				nonce = null;
			}
		}
	}

	/**
	 * Get SingleResponse info from the response.
	 */
	private void parseSingleResponse() {
		for (int i = 0; i < singleRes.length; i++) {
			CertIDWrap certID = new CertIDWrap((CertID) singleRes[i].getValue(0));
			Calendar thisUpdateTime = ((AsnGeneralizedTime) singleRes[i].getValue(2)).getValue();
			thisUpdate.put(certID, thisUpdateTime);

			java.util.Calendar nextUpdateTime = null;
			if (singleRes[i].getValue(3) != null) {
				nextUpdateTime = ((AsnGeneralizedTime) singleRes[i].getValue(3)).getValue();
				nextUpdate.put(certID, nextUpdateTime);
			}

			singleExtensions.remove(certID);
			if (singleRes[i].getValue(4) != null) {
				singleExtensions.put(certID, (Extensions) singleRes[i].getValue(4));
			}

			// Update information of mapping CertID -> Status
			certStatus.remove(certID);
			if (((CertStatus) singleRes[i].getValue(1)).getTag().equals(CertStatus.tagGood)) {
				if (isGoodUpdateTime(thisUpdateTime, nextUpdateTime))
					certStatus.put(certID, new Integer(GOOD));
				else
					certStatus.put(certID, new Integer(UNKNOWN));
			} else if (((CertStatus) singleRes[i].getValue(1)).getTag().equals(CertStatus.tagRevokedInfo)) {
				if (isGoodUpdateTime(thisUpdateTime, nextUpdateTime)) {
					certStatus.put(certID, new Integer(REVOKED));

					// revoked info contain revocation time and optional
					// revocation reason
					RevokedInfo revokedInfo = (RevokedInfo) ((CertStatus) singleRes[i].getValue(1)).getChoice();
					revocationTime.put(certID, ((AsnGeneralizedTime) revokedInfo.getValue(0)).getValue());
					if (revokedInfo.getValue(1) != null)
						revocationReason.put(certID, (CRLReason) revokedInfo.getValue(1));
				} else {
					certStatus.put(certID, new Integer(UNKNOWN));
				}
			} else if (((CertStatus) singleRes[i].getValue(1)).getTag().equals(CertStatus.tagUnknown)) {
				certStatus.put(certID, new Integer(UNKNOWN));
			}
		}
	}

	/**
	 * This method will compare Cert IDs in request query and response message.
	 * 1. The size of CertIDs should be same. 2. Each requestCertID must equal
	 * the responseCertID at the same position in all four of its fields.
	 * 
	 * @return isCertIdMatched true, if the same.
	 */
	private boolean isCertIdsMatched() {
		boolean isCertIDsMatched = true;
		if (requestCertID.length != singleRes.length) {
			isCertIDsMatched = false;
		} else {
			for (int i = 0; i < requestCertID.length; i++) {
				if (!requestCertID[i].getValue(0).equals(((CertID) singleRes[i].getValue(0)).getValue(0))) {
					isCertIDsMatched = false;
					break;
				}

				if (!requestCertID[i].getValue(1).equals(((CertID) singleRes[i].getValue(0)).getValue(1))) {
					isCertIDsMatched = false;
					break;
				}

				if (!requestCertID[i].getValue(2).equals(((CertID) singleRes[i].getValue(0)).getValue(2))) {
					isCertIDsMatched = false;
					break;
				}
				
				if (!requestCertID[i].getValue(3).equals(((CertID) singleRes[i].getValue(0)).getValue(3))) {
					isCertIDsMatched = false;
					break;
				}
				
			}
		}
		return isCertIDsMatched;
	}

	/**
	 * This method will verify the signature of the response data. The signer
	 * cert is the given responder cert, or, if none is given, the untrusted
	 * cert from the response that matches the responder ID (by name or by
	 * SHA1 hash of its public key).
	 * 
	 * @param rawSigningData
	 *            Signed response data.
	 * @param signAlgID
	 *            Signature algorithm identifier.
	 * @param signature
	 *            The signature bits.
	 * @param sigKeyID
	 *            Signer's ID, could be Name or AsnOctetString.
	 * @return isValidated True, if validated.
	 */
	private boolean isSignatureValid(ResponseData rawSigningData, SignatureAlgorithmIdentifier signAlgID,
			AsnBitString signature, Object sigKeyID) 
	throws AsnException, InvalidKeyException, SignatureException, NoSuchAlgorithmException, OCSPClientException{
		Certificate sigCert = null;
		
		// only use responser untrusted certs
		com.pribenix.pkix.cmp.Certificates untrusterdCerts = null;
		untrusterdCerts = this.certStore.getUntrustedCerts();

		if (sigKeyID instanceof Name) {
			if (responderCert == null) { // No verifying Cert Path is provided
				for (int i = 0; i < untrusterdCerts.size(); i++) {
					if (CertChainEvaluator.hasName((Certificate) untrusterdCerts.getValue(i), (Name) sigKeyID)) {
						sigCert = (Certificate) untrusterdCerts.getValue(i);
						responderCert = sigCert;
						break;
					}
				}
			} else {
				if (responderCert.getSubjectName().equals((Name) sigKeyID))
					sigCert = responderCert;
			}
			
		} else {
			MessageDigest sha1 = SecurityUtils.getMessageDigest("SHA1");
			byte[] pubkey;
			AsnOctetString tempKeyID = null;
			if (responderCert == null) {
				for (int i = 0; i < untrusterdCerts.size(); i++) {
					pubkey = sha1.digest(((Certificate) untrusterdCerts.getValue(i)).getPublicKeyInfo().getRawKey());
					tempKeyID = new AsnOctetString(pubkey);
					if (((AsnOctetString) sigKeyID).equals(tempKeyID)) {
						sigCert = (Certificate) untrusterdCerts.getValue(i);
						responderCert = sigCert;
						break;
					}
				}
			} else {
				pubkey = sha1.digest(responderCert.getPublicKeyInfo().getRawKey());
				tempKeyID = new AsnOctetString(pubkey);
				if (((AsnOctetString) sigKeyID).equals(tempKeyID))
					sigCert = responderCert;
			}
		}
		if (sigCert == null) {
			throw new OCSPClientException(OCSPLogFacility.getString("OCSP_NoResponderCertFound"));
		}

		try {
			java.security.Signature sig = SecurityUtils.getSignature(signAlgID.getAlgorithm());
			sig.initVerify(sigCert.getPublicKey());

			byte[] signingData = rawSigningData.encode(2);
			sig.update(signingData);
			return sig.verify(signature.getRawValue());
			
		} catch (InvalidKeyException e) {
			throw new InvalidKeyException(e.toString());
		}catch (SignatureException e) {
			throw new SignatureException(e.toString());
		}
		
	}

	/**
	 * Determine whether or not the responder is authorized: 1. If a trusted
	 * responder certificate is provided, the responder is authorized; 2. if
	 * the responder certificate issued all client certificates and is a
	 * trusted certificate, it is authorized; 3. if the responder certificate
	 * has the same issuer as all client certificates, is signed by that
	 * issuer's trusted certificate, has the OCSPSigning purpose and is not
	 * expired, it is authorized, unless signer checking is on and the CRL list
	 * shows it revoked.
	 * 
	 * @return If isAuthorized return true.
	 */
	private boolean isAuthorizedResponder() 
	throws OCSPClientException{
		// responder trusted cert is provided as it is a valid OCSP responder
		if (trustedCertProvided) {
			return true;
		}

		com.pribenix.pkix.cmp.Certificates trustCerts = null;

		// case 1: the responder certificate is identical to the CA cert used in
		// a client certificate chain
		if (clientCertList == null)
			throw new OCSPClientException(OCSPLogFacility.getString("OCSP_NoClientCertProvided"));
		
		Certificate[] clients = clientCertList.getCertificates();
		
		boolean identical = true;
		for (int i = 0; i < clients.length; i++) {
			if (!clients[i].getIssuerName().equals(responderCert.getSubjectName())) {
				identical = false;
				break;
			}
		}
		if (identical) {
			trustCerts = certStore.getTrustedCerts();
			for (int i = 0; i < trustCerts.size(); i++) {
				if (responderCert.equals((Certificate) trustCerts.getValue(i))) {
					return true; // delegation done, return
				}
			}
		}

		// look up the ocspsigning key purpose in the extended key usage of the responder cert
		boolean ocspSigning = false;
		try {
			KeyPurposeIds purposes = (KeyPurposeIds) new ExtensionFactory(responderCert.getExtensions()).getExtension("Extended Key Usage");
			for (int i = 0; purposes != null && i < purposes.size(); i++)
				ocspSigning |= purposes.getValue(i).equals(AsnIdentifierMap.getObjectIdentifier("OCSP", "OCSPSigning"));
		} catch (AsnException e) {
			throw new OCSPClientException(e.toString());
		}

		// case 2: id_ad_ocspSigning
		boolean isEqual = true;
		for (int i = 0; i < clients.length; i++) {
			if (!clients[i].getIssuerName().equals(responderCert.getIssuerName())) {
				isEqual = false;
				break;
			}
		}
		// and the responder certificate must be signed by the trusted certificate of that issuer
		boolean signedByIssuer = false;
		trustCerts = certStore.getTrustedCerts();
		for (int i = 0; isEqual && ocspSigning && !signedByIssuer && i < trustCerts.size(); i++) {
			Certificate caCert = (Certificate) trustCerts.getValue(i);
			try {
				signedByIssuer = caCert.getSubjectName().equals(responderCert.getIssuerName())
						&& responderCert.verify(caCert.getPublicKey());
			} catch (IOException | NoSuchAlgorithmException e) {
				throw new OCSPClientException(e.toString());
			}
		}
		if (isEqual && ocspSigning && signedByIssuer) { // in case if client certs are not issued by the same
						// CA, fails
			// validate later time
			if (responderCert.getValidity().getExpiration().after(java.util.Calendar.getInstance())) {
				// case 3: update to follow verfication rule3
				if (!checkSignerCert) {
					return true;
				}
				// perform revocation check against CRL
				else {
					// a responder cert with the ocspNoCheck extension is not
					// checked for revocation
					Extension ocspNoCheckedExtension = responderCert.getExtensions().getExtension(
							(AsnObjectId) AsnIdentifierMap.getObjectIdentifier("OCSP", "OCSPNoCheck"));
					if (ocspNoCheckedExtension != null)
						return true;
					else if (crlList != null) { // the responder cert must be
												// checked against the CRL list
						int i = 0;
						boolean isRevoked = false;
						boolean isFound = false;
						for (i = 0; i < crlList.size(); i++) {
							TBSCertList crl = (TBSCertList) ((CertificateList) crlList.getValue(i)).getValue(0);
							Name issuer = (Name) crl.getValue(2);
							if (issuer.equals(responderCert.getIssuerName())) { // the
																				// crl
																				// issuer
								// should be equal to responder cert issuer
								isFound = true;
								RevokedCertificates revCerts = (RevokedCertificates) crl.getValue(5);
								if (revCerts != null) {
									for (int j = 0; j < revCerts.size(); j++) {
										RevokedCertificate revCert = (RevokedCertificate) revCerts.getValue(j);
										BigInteger crlSerialNum = ((AsnInteger) revCert.getValue(0)).getBigInteger();
										BigInteger certSerialNum = new BigInteger(responderCert.getSerialNumber());
										if (crlSerialNum.equals(certSerialNum)) {
											isRevoked = true;
											break;
										}
									}
								}
							} else {
								continue;
							}
							if (isFound)
								break;
						}

						if (!isFound)
							throw new OCSPClientException(OCSPLogFacility.getString("OCSP_CRLNotFound"));
						else if (isRevoked)
							return false;
						return true;
					}
					else {
						throw new OCSPClientException(OCSPLogFacility.getString("OCSP_NoCRLListProvided"));
					}
				}
			}
		}

		return false;
	}

	/**
	 * Determine if a nonce exists and it is valid using following rules: 1.
	 * Nonce must be used in the request query. 2. Nonce must be identical.
	 * 
	 * @return True, if it is valid.
	 */
	private boolean isNonceMatched()
	throws AsnException{
		AsnObjectId objID_OCSPNONCE = (AsnObjectId) AsnIdentifierMap.getObjectIdentifier("OCSP", "OCSPNonce");
		if (resExtensions == null)
			return false;
		Extension resNonce = resExtensions.getExtension(objID_OCSPNONCE);
		if (resNonce == null)
			return false;
		byte[] value = resNonce.getValue();

		AsnOctetString oct = new AsnOctetString();
		oct.decode(value, 2);

		if (ArrayUtils.areEqual(oct.getValue(), nonce))
			return true;
		return false;
	}

	/**
	 * Checking if the response comes in time with given time tolerance.
	 *  
	 * @return true, if it fits time tolerance
	 */
	private boolean isGoodUpdateTime(Calendar thisUpdate, Calendar nextUpdate) {
		long tolerance = 0;
		long currentTime = Calendar.getInstance().getTime().getTime();
		tolerance = currentTime - thisUpdate.getTime().getTime() + this.timeTolerance * 1000; // Java
																		// works
																		// with
																		// millisec
		if (tolerance <= 0) {
			return false;
		}

		// nextUpdate is optional
		if (nextUpdate != null) {
			tolerance = nextUpdate.getTime().getTime() - currentTime + this.timeTolerance * 1000; // Java
																					// works
																					// with
																					// millisec
			if (tolerance <= 0)
				return false;
		}
		return true;
	}

	/**
	 * Get url from client cert chain
	 */
	private String getResponderUrl()
	throws AsnException, IOException{
		String uri = null;
		String prevUri = null;
		if (clientCertList == null)
			throw new IOException(OCSPLogFacility.getString("OCSP_NoClientCertProvided"));

		Certificate[] clients = clientCertList.getCertificates();
		if (clients.length == 0)
			throw new IOException(OCSPLogFacility.getString("OCSP_NoClientCertProvided"));

		// check to see if authority information access extension is used and
		// has access method id-ad-ocsp
		AsnObjectId extAIA_ID = (AsnObjectId) AsnIdentifierMap.getObjectIdentifier("Extensions", "Authority Information Access");
		AsnObjectId idAdOCSP = (AsnObjectId) AsnIdentifierMap.getObjectIdentifier("OCSP", "OCSPAccessMethod");

		// check url for each client cert
		for (int i = 0; i < clients.length; i++) {
			Extension aiaExt = clients[i].getExtensions().getExtension(extAIA_ID);
			if (aiaExt == null)
				throw new IOException(OCSPLogFacility.getString("OCSP_AIANotFound"));
			AuthorityInfoAccessSyntax aIASyntax = new AuthorityInfoAccessSyntax();
			aIASyntax.decode(aiaExt.getValue(), 1);

			boolean isOCSPAccessMethodFound = false;
			for (int j = 0; j < aIASyntax.size(); j++) {
				AccessDescription accessDesc = (AccessDescription) aIASyntax.getValue(j);
				if (((AsnObjectId) accessDesc.getValue(0)).equals(idAdOCSP)) {
					// Select the first defined location that have an HTTP
					// Location
					if (((GeneralName) accessDesc.getValue(1)).isTag(GeneralName.tagURI)) {
						isOCSPAccessMethodFound = true;
						uri = ((AsnIA5String) ((GeneralName) accessDesc.getValue(1)).getChoice()).getValue();

						if (i == 0)
							prevUri = uri;
						break;
					}
				}
			}
			if (!isOCSPAccessMethodFound) {
				throw new IOException(OCSPLogFacility.getString("OCSP_URINotFound"));
			} else if (!prevUri.equalsIgnoreCase(uri)) {
				throw new IOException(OCSPLogFacility.getString("OCSP_URINotIdentical"));
			}
		}
		return uri;
	}

	/**
	 * Calculate Nonce Extension value: Step1: genrate a random Byte array as
	 * Nonce value; Step2: Encode Nonce value in Octet String; Step3: Calculate
	 * Extension value by encoding Octet String.
	 * 
	 * @return Nonce extension.
	 */
	private Extension getNonceExtension()
	throws AsnException{
		AsnObjectId extOCSPNonce = (AsnObjectId) AsnIdentifierMap.getObjectIdentifier("OCSP", "OCSPNonce");

		nonce = getRandomBytes(16);
		return new Extension(extOCSPNonce, false, new AsnOctetString(nonce));
	}

	/**
	 * Builds the AcceptableResponses request extension.
	 * 
	 * @return AcceptableResponses extension.
	 */
	private Extension getAcceptableResponsesExtension()
	throws AsnException{
		AsnObjectId extOCSPAcceptableResponses = (AsnObjectId) AsnIdentifierMap.getObjectIdentifier("OCSP",
				"OCSPAcceptableResponses");

		return new Extension(extOCSPAcceptableResponses, false,
				new AcceptableResponses((AsnObjectId) AsnIdentifierMap.getObjectIdentifier("OCSP", "BasicOCSPResponse")));
	}

	/**
	 * Get array of random bytes.
	 * 
	 * @param length
	 *            Length of the array.
	 * @return Bytes array.
	 */
	private byte[] getRandomBytes(int length) {
		byte[] ret = new byte[length];
		RandomManager.getInstance().getRandomInstance().nextBytes(ret);
		return ret;
	}

}
