package com.pribenix.pkix;

import com.pribenix.pkix.cmp.PKIBody;
import com.pribenix.pkix.crmf.CertReqMessages;
import com.pribenix.pkix.crmf.CertReqMsg;

/**
 * The <code>CertificateRequestMessages</code> is a base class 
 * for CMP requests. It provides the 
 * methods for accessing a batch of request objects.
 */

public abstract class CertificateRequestMessages extends Message
{
	//=========================
	//== Protected variables ==
	//=========================
	
	protected CertReqMessages	reqMsgs = null;
	

	//====================
	//== Public methods ==
	//====================
	
	/**
		Constructs a new certificate request message object for use with outgoing
		messages (create a new ASN.1 certificate request messages object).
	*/

	public CertificateRequestMessages ()
	{
		reqMsgs = new CertReqMessages ();
	}
	
	//=============
	//== Methods ==
	//=============
	
	/**
		Returns the number of requests.
		@return the number of requests.
	*/
	
	public int size ()
	{
		return reqMsgs.size();
	}
	
	/**
		Adds a new request to this request message.
		@param req the new request to add.
	*/
	
	public void addRequest (CertificateRequestMessage req)
	{
		// Setting at index size() appends the request's underlying CertReqMsg.
		reqMsgs.setValue (reqMsgs.size(), req.getRequestMessage());
	}
	
	/**
		Sets a new request to this request message.
		@param index the message index, starting at 0.
		@param req the new request to set.
	*/
	
	public void setRequest(int index, CertificateRequestMessage req)
	{
		reqMsgs.setValue (index, req.getRequestMessage());
	}

	/**
		Returns a request.
		@param index the message index, starting at 0.
		@return the <code>CertificateRequestMessage</code> 
				at the given index or <code>null</code> if no such
				request exists.
	*/
	
	public CertificateRequestMessage getRequest (int index)
	{
		CertReqMsg msg = (CertReqMsg) reqMsgs.getValue (index);
		// An absent index yields null rather than an exception.
		if (msg == null)
		{
			return null;
		}
		return new CertificateRequestMessage (msg);
	}
	
	
	public PKIBody getBody ()
	{
		return new PKIBody (getType (), reqMsgs);
	}
	
	public void setBody (PKIBody body)
	{
		// The body is accepted based on the type of its choice alone; the body tag is not compared
		// with getType().
		if (!(body.getChoice() instanceof CertReqMessages))
		{
			throw new IllegalArgumentException (PKIXLogFacility.getString ("Invalid_CertReqMessages"));
		}
		reqMsgs = (CertReqMessages) body.getChoice();
	}

}
