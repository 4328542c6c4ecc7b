package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * The reply (cp) to a <code>CertificationRequestMessage</code> or a <code>PKCS10RequestMessage</code>.
 */
public class CertificationReplyMessage extends CertificateReplyMessage
{
	public CertificationReplyMessage()
	{
		super();
	}

	public AsnTag getType()
	{
		// The PKIBody choice tag this reply is encoded under: cp.
		return(PKIBody.tagCertResp);
	}
}
