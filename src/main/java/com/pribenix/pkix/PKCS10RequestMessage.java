package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs10.CertificationRequest;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * A message representing a PKCS#10 certification request message.
 *
 */
public class PKCS10RequestMessage extends Message
{

	protected CertificationRequest pkcs10Req = null;

	/**
	 * Creates a message with an empty certification request.
	 */
	public PKCS10RequestMessage()
	{
		super();
		pkcs10Req = new CertificationRequest();
	}

	/**
	 * Constructor
	 *
	 * @param certRequest The PKCS#10 certificationRequest request.
	 */
	public PKCS10RequestMessage(CertificationRequest certRequest)
	{
		super();
		// A null request is accepted here and only shows up once the body is used.
		pkcs10Req = certRequest;
	}

	/**
	 * @return	The <code>CertificationRequest</code> object of this message
	 */
	public CertificationRequest getRequest()
	{
		return(pkcs10Req);
	}

	/**
	 * Returns the type of the message.
	 *
	 * @return	The type of the message.
	 */
	public AsnTag getType()
	{
		return(PKIBody.tagPKCS10Req);
	}

	/**
	 * Return a PKIBody.
	 *
	 * @return	A PKIBody.
	 */
	public PKIBody getBody()
	{
		return(new PKIBody(getType(), pkcs10Req));
	}

	/**
	 * Converts a PKIBody into the message object.
	 *
	 * @param	body The PKIBody.
	 */
	public void setBody(PKIBody body)
	{
		// This checks the content type rather than the tag, unlike the other message classes.
		if (!(body.getChoice() instanceof CertificationRequest))
			throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_PKCS10ReqMessage"));
		pkcs10Req =(CertificationRequest) body.getChoice();
	}

}
