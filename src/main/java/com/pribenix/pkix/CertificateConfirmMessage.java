package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.CertStatus;
import com.pribenix.pkix.cmp.CertsStatus;
import com.pribenix.pkix.cmp.PKIBody;
import com.pribenix.pkix.cmp.PKIStatusInfo;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.utils.Bits;
import com.pribenix.utils.StaticLog;

/**
 * The <code>CertificateConfirmMessage</code> provides access to
 * CMP certificate confirmations. This message 
 * allows a EE to provide the server with status information
 * regarding the certificates that were generated. 
*/

public class CertificateConfirmMessage extends Message
{
	//=========================
	//== Protected variables ==
	//=========================
	
	protected CertsStatus certsStatus;
	
	
	//=====================
	//== Public methods ==
	//====================
	
	/**
		Constructs a new certificate confirmation message.
	*/
	
	public CertificateConfirmMessage()
	{
		certsStatus = new CertsStatus();
	}
	
	/**
		Returns the message type.
		@return the message type (<code>PKIBody.tagCertConfirm</code>).
	*/
	
	public AsnTag getType()
	{
		return PKIBody.tagCertConfirm;
	}
	
	public PKIBody getBody ()
	{
		return new PKIBody (getType(), certsStatus);
	}
	
	public void setBody (PKIBody body)
	{
		// Rejects any body whose tag is not the certificate-confirm tag, so the cast below only
		// sees bodies carrying that tag.
		if (!body.getTag().equals (getType()))
		{
			throw new IllegalArgumentException (PKIXLogFacility.getString ("Invalid_CertificateConfirmMessage"));
		}
		certsStatus = (CertsStatus) body.getChoice ();
	}
	
	
	//=============
	//== Methods ==
	//=============
	
	/**
		Returns the number of certificates confirmed.
		@return the number of certificates confirmed.
	*/
	
	public int getStatusSize ()
	{
		return certsStatus.size();
	}
	
	/**
		Returns the ID of the confirmed request.
		@param index the <code>CertReqMsg</code> index, starting at 0.
		@return the ID of the confirmed request.
	*/
	
	public int getRequestId (int index)
	{
		CertStatus status = (CertStatus) certsStatus.getValue (index);
	
		// A null entry at the index is reported as an invalid confirm index rather than passed on
		// to the caller.
		if (status == null)
		{
			throw new IllegalArgumentException (PKIXLogFacility.getString ("PKIX_InvalidConfirmIndex"));
		}
		return status.getRequestId();
	}
	
	/**
		Returns the certificate status.
		@param index the certificate index.
		@return the certificate status or 0 if undefined.
	*/
	
	public int getCertificateStatus (int index)
	{
		CertStatus status = (CertStatus) certsStatus.getValue (index);
		PKIStatusInfo statusInfo;
		
		if (status == null)
		{
			throw new IllegalArgumentException (PKIXLogFacility.getString ("PKIX_InvalidConfirmIndex"));
		}
		statusInfo = status.getPKIStatus();
		
		// A status entry with no status info reads as 0, which is the same value used for
		// acceptance below.
		return (statusInfo != null) ? statusInfo.getStatus() : 0;
	}
	
	/**
		Returns the certificate hash.
		@param index the certificate index.
		@return the certificate hash.
	*/
	
	public byte[] getCertHash (int index)
	{
		CertStatus status = (CertStatus) certsStatus.getValue (index);
		
		if (status == null)
		{
			throw new IllegalArgumentException (PKIXLogFacility.getString ("PKIX_InvalidConfirmIndex"));
		}
		return status.getCertHash();
	}
	
	
	/**
		Adds a new certificate status to the certificate confirm message.
		@param status the certificate status to add.
	*/
	
	public void addCertificateStatus (CertStatus status)
	{
		certsStatus.addValue (status);
	}
	
	/**
		Adds a certificate rejection to an incoming certificate confirmation
		message.
		@param reqID the request ID.
		@param cert the certificate to reject.
		@param reason the optional reason.
		@param reasonBits the optional reason bits.
	*/
	
	public void rejectCertificate (int reqID, Certificate cert, String reason, Bits reasonBits)
	{
		try
		{
			// A null certificate is silently ignored, so no rejection entry is added for it.
			if (cert != null)
			{
				// Status value 2 marks rejection, while acceptance uses 0.
				certsStatus.addValue (new CertStatus (reqID, 2 /* rejected */, reason, reasonBits, cert));
			}
			
		}
		catch (Exception ex)
		{
			StaticLog.write (PKIXLogFacility.getFacility(), 2, ex);
			// Any failure while building the status, including the certificate hash, is logged and
			// escalated to an Error carrying the missing-default-digest message.
			throw new Error (PKIXLogFacility.getString ("PKIX_DefaultDigestMissing"));
		}
	}
	
	/**
		Adds a certificate acceptance to an incoming certificate confirmation
		message.
		@param reqID the request ID.
		@param cert the certificate to accept.
	*/
	
	public void acceptCertificate (int reqID, Certificate cert)
	{
		try
		{
			// No null check is made here, unlike rejectCertificate, so the certificate is passed
			// straight to CertStatus.
			certsStatus.addValue (new CertStatus (reqID, 0 /* accepted */, null, null, cert));
		}
		catch (Exception ex)
		{
			StaticLog.write (PKIXLogFacility.getFacility(), 2, ex);
			throw new Error (PKIXLogFacility.getString ("PKIX_DefaultDigestMissing"));
		}
	}

}
