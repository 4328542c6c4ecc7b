package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * A cross-certification request (ccr) from one CA to another.
 */
public class CrossCertificationRequestMessage extends CertificateRequestMessages
{
	public CrossCertificationRequestMessage()
	{
		super();
	}

	public AsnTag getType()
	{
		// PKIBody tag selecting ccr; answered by a CrossCertificationReplyMessage.
		return(PKIBody.tagCrossCertReq);
	}
}
