package com.pribenix.pkix;

import com.pribenix.pkix.cmp.CertRepMessage;
import com.pribenix.pkix.cmp.CertResponse;
import com.pribenix.pkix.cmp.CertResponses;
import com.pribenix.pkix.cmp.Certificates;
import com.pribenix.pkix.cmp.PKIBody;
import com.pribenix.pkix.pkix1explicit.Certificate;

/**
 * The <code>CertificateReplyMessage</code> is a base class 
 * that provides access to CMP certificate reply responses. 
 * The certificate reply message will be 
 * returned from an incoming <code>CertificateRequestMessage</code> 
 * and contains either an error packet or a certificate.
*/

public abstract class CertificateReplyMessage extends Message
{
	//=========================
	//== Protected variables ==
	//=========================
	
	protected CertRepMessage	repMsg = null;
	
	
	//====================
	//== Public methods ==
	//====================
	
	/**
		Constructs a new certificate reply response message for use with
		outgoing messages.
	*/
	
	public CertificateReplyMessage ()
	{
		CertResponses	certResps;
		
		// Slot 1 of the reply, certResponses, is always created so the response methods can use it
		// without null checks. Slot 0, the CA certificates, stays absent until a certificate is
		// added.
		repMsg = new CertRepMessage();
		certResps = new CertResponses();
		repMsg.setValue (1, certResps);
	}
	
	
	//=============
	//== Methods ==
	//=============
	
	/**
		Returns the number of CA certificates in this message.
		@return the number of CA certificates in this message.
	*/
	
	public int countCACertificates ()
	{
		Certificates repCerts = (Certificates) repMsg.getValue (0);
		return (repCerts != null) ? repCerts.size() : 0;
	}
	
	/**
		Adds a CA certificate to the reply message.
		@param cert the CA certificate to add.
	*/
	
	public void addCACertificate (Certificate cert)
	{
		Certificates repCerts = (Certificates) repMsg.getValue (0);
		if (repCerts == null)
		{
			repCerts = new Certificates();
			repMsg.setValue (0, repCerts);
		}
		// Setting at index size() appends to the end of the list.
		repCerts.setValue (repCerts.size(), cert);
	}
	
	/**
		Returns a CA certificate from this message.
		@param index the index to the CA certificate desired.
		@return the CA certificate.
	 */
	 
	 public Certificate getCACertificate (int index)
	{
		Certificates repCerts = (Certificates) repMsg.getValue (0);
		// With no CA certificate list present this throws, while countCACertificates returns 0 and
		// getCACertificates returns null.
		if (repCerts != null)
			return (Certificate) repCerts.getValue (index);
		else
			throw new IllegalArgumentException(PKIXLogFacility.getString("Missing_Certificates"));
	}
	
	/**
		Returns the CA certificates from this message.
		@return the CA certificates from this message.
	 */
	 
	 public Certificates getCACertificates ()
	{
		return (Certificates) repMsg.getValue (0);
	}
		
	/**
		Returns the number of certificate responses in this message.
		@return the number of certificate responses in this message.
	*/
	
	public int countCertificateResponse ()
	{
		CertResponses certResps = (CertResponses) repMsg.getValue (1 /* certResponses */);
		
		return certResps.size ();
	}
	
	/**
		Adds a certificate response to this message.
		@param certificateResponse the certificate response to add.
	*/
	
	public void addCertificateResponse (CertificateResponse certificateResponse)
	{
		CertResponses certResps = (CertResponses) repMsg.getValue (1 /* certResponses */);
		
		// Appends the wrapped ASN.1 response at index size().
		certResps.setValue (certResps.size (), certificateResponse.getResponse ());
	}
	
	/**
		Returns a certificate response from this message.
		@param index the certificate response index.
		@return the certificate response.
	*/
	
	public CertificateResponse getCertificateResponse (int index)
	{
		CertResponses certResps = (CertResponses) repMsg.getValue (1 /* certResponses */);
		CertResponse certResp = (CertResponse) certResps.getValue (index);
		
		return new CertificateResponse (certResp);
	}
	
	public PKIBody getBody ()
	{
		return new PKIBody (getType (), repMsg);
	}
	
	public void setBody (PKIBody body)
	{
		// Only the type of the choice is checked, not the body tag, so any body carrying a
		// CertRepMessage is accepted.
		if (!(body.getChoice() instanceof CertRepMessage))
		{
			throw new IllegalArgumentException (PKIXLogFacility.getString ("Invalid_CertRepMessage"));
		}
		repMsg = (CertRepMessage) body.getChoice();
	}

}
