package com.pribenix.pkix;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnNull;
import com.pribenix.pkix.crmf.CertReqMsg;
import com.pribenix.pkix.crmf.CertRequest;
import com.pribenix.pkix.crmf.CertTemplate;
import com.pribenix.pkix.crmf.OptionalValidity;
import com.pribenix.pkix.crmf.POPOSigningKey;
import com.pribenix.pkix.crmf.ProofOfPossession;
import com.pribenix.pkix.pkix1explicit.Extension;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.StaticLog;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
 * One certificate request of a <code>CertificateRequestMessages</code>: the request id, the
 * template of the certificate wanted and the proof of possession of its private key. It wraps a
 * <code>CertReqMsg</code>; changes go straight into it.
 */
public class CertificateRequestMessage
{
	/**
	 * The wrapped CertReqMsg: position 0 holds the CertRequest, position 1 the proof of
	 * possession, unset until sign() or setRAVerified().
	 */
	CertReqMsg request;

	/**
	 * Creates a request with an empty template.
	 *
	 * @param	certReqId	The id the reply's certificate response carries back.
	 */
	public CertificateRequestMessage(int certReqId)
	{
		// In CertRequest, position 0 is the id and position 1 the template.
		CertRequest certReq = new CertRequest();
		certReq.setValue(0, new AsnInteger(certReqId));
		certReq.setValue(1, new CertTemplate());
		request = new CertReqMsg();
		request.setValue(0, certReq);
	}

	public CertificateRequestMessage(CertReqMsg request)
	{
		// Every accessor reads through this field, so null is refused up front.
		if (request == null) throw new NullPointerException(PKIXLogFacility.getString("Null_Request"));
		this.request = request;
	}

	public CertReqMsg getRequestMessage()
	{
		return(request);
	}

	public int getCertReqId()
	{
		return(((AsnInteger) getCertRequest().getValue(0)).getInt());
	}

	public CertTemplate getCertificateTemplate()
	{
		return((CertTemplate) getCertRequest().getValue(1));
	}

	private CertRequest getCertRequest()
	{
		return((CertRequest) request.getValue(0));
	}

	public void setSubjectName(Name name)
	{
		// A Name with no choice selected is refused; a null name fails on this call.
		if (name.getChoice() == null)
			throw new IllegalArgumentException(PKIXLogFacility.getString("InvalidSubject_Name"));
		getCertificateTemplate().setValue(5, name);
	}

	public Name getSubjectName()
	{
		return(getCertificateTemplate().getSubjectName());
	}

	public void setPublicKey(PublicKey key) throws MessageException
	{
		if (key == null) throw new NullPointerException(PKIXLogFacility.getString("InvalidPublic_Key"));
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
		try
		{
			// The key's own encoding, X.509 SubjectPublicKeyInfo for standard JCA public keys, is
			// parsed into the template's form.
			spki.decode(key.getEncoded(), 2);
		}
		catch (java.io.IOException e)
		{
			StaticLog.write(PKIXLogFacility.getFacility(), 2, e);
			throw new MessageException(e.toString());
		}
		getCertificateTemplate().setValue(6, spki);
	}

	/**
	 * @return	The template's public key, or <code>null</code> if none is set.
	 */
	public PublicKey getPublicKey() throws MessageException
	{
		SubjectPublicKeyInfo spki = (SubjectPublicKeyInfo) getCertificateTemplate().getValue(6);
		if (spki == null) return(null);
		try
		{
			return(spki.getKey());
		}
		catch (java.security.NoSuchAlgorithmException e)
		{
			throw new MessageException(e.toString());
		}
	}

	/**
	 * A null validity removes it from the template.
	 */
	public void setValidity(OptionalValidity validity)
	{
		getCertificateTemplate().setValue(4, validity);
	}

	public OptionalValidity getValidity()
	{
		return((OptionalValidity) getCertificateTemplate().getValue(4));
	}

	public void addCertificateExtension(Extension extension)
	{
		CertTemplate template = getCertificateTemplate();
		Extensions exts = template.getExtensions();
		if (exts == null)
		{
			exts = new Extensions();
			template.setValue(9, exts);
		}
		// Appends after the last entry; the Extensions list is created only when the first one is
		// added.
		exts.setValue(exts.size(), extension);
	}

	public Extensions getExtensions()
	{
		return(getCertificateTemplate().getExtensions());
	}

	/**
	 * States that a registration authority has already verified possession of the private key.
	 */
	public void setRAVerified()
	{
		// Replaces any signature proof already set.
		request.setValue(1, new ProofOfPossession(ProofOfPossession.tagVerified, new AsnNull()));
	}

	/**
	 * @return	The proof of possession, or <code>null</code> if none is set.
	 */
	public ProofOfPossession getProofOfPossession()
	{
		return((ProofOfPossession) request.getValue(1));
	}

	/**
	 * Signs the request with the private key whose public key is in the template. Subject and
	 * public key must be set in the template first, because the signature is made, without
	 * poposkInput, on the DER encoding of the certificate request (RFC 4211, 4.1).
	 *
	 * @param	signer	A Signature initialised for signing.
	 */
	public void sign(Signature signer) throws MessageException
	{
		CertTemplate template = getCertificateTemplate();
		// Both are covered by the signature, so changing either after sign() makes verify() return
		// false.
		if (template.getValue(5) == null || template.getValue(6) == null)
			throw new MessageException(PKIXLogFacility.getString("POP_TemplateIncomplete"));
		try
		{
			// Only the CertRequest is signed, never the whole CertReqMsg, so the proof itself is
			// not part of the input.
			signer.update(getCertRequest().encode(2));
			POPOSigningKey key = new POPOSigningKey(null,
				new SignatureAlgorithmIdentifier(signer.getAlgorithm(), (java.security.AlgorithmParameters) null),
				new AsnBitString(signer.sign()));
			// Stored only once signing has succeeded; on failure any earlier proof stays.
			request.setValue(1, new ProofOfPossession(ProofOfPossession.tagSignature, key));
		}
		catch (Exception e)
		{
			StaticLog.write(PKIXLogFacility.getFacility(), 2, e);
			throw new MessageException(e.toString());
		}
	}

	/**
	 * Signs the request as <code>sign(Signature)</code> does.
	 *
	 * @param	algorithm	A signature name of table SignatureAlgorithms.
	 */
	public void sign(String algorithm, PrivateKey key) throws MessageException
	{
		try
		{
			Signature signer = SecurityUtils.getSignature(algorithm);
			signer.initSign(key);
			sign(signer);
		}
		catch (MessageException e)
		{
			// Rethrown unchanged so errors from sign(Signature) are not logged and wrapped a
			// second time.
			throw e;
		}
		catch (Exception e)
		{
			StaticLog.write(PKIXLogFacility.getFacility(), 2, e);
			throw new MessageException(e.toString());
		}
	}

	/**
	 * Checks a signature proof of possession against the template's public key.
	 *
	 * @return	<code>false</code> when the signature doesn't match or the proof is not a
	 *		signature.
	 */
	public boolean verify() throws MessageException
	{
		ProofOfPossession pop = getProofOfPossession();
		// An RA-verified or missing proof has no signature to check and counts as not verified.
		if (pop == null || !pop.getTag().equals(ProofOfPossession.tagSignature)) return(false);
		POPOSigningKey key = (POPOSigningKey) pop.getChoice();
		try
		{
			Signature verifier = SecurityUtils.getSignature(((SignatureAlgorithmIdentifier) key.getValue(1)).getAlgorithm());
			verifier.initVerify(getPublicKey());
			// Same bytes as sign() used, so any change to the request since then fails the check.
			verifier.update(getCertRequest().encode(2));
			return(verifier.verify(((AsnBitString) key.getValue(2)).getRawValue()));
		}
		catch (Exception e)
		{
			StaticLog.write(PKIXLogFacility.getFacility(), 2, e);
			throw new MessageException(e.toString());
		}
	}
}
