package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * A key update request (kur) for a certificate about to expire.
 */
public class KeyUpdateRequestMessage extends CertificateRequestMessages
{
	public KeyUpdateRequestMessage()
	{
		super();
	}

	public AsnTag getType()
	{
		// PKIBody tag kur; answered by a KeyUpdateReplyMessage.
		return(PKIBody.tagKeyUpdReq);
	}
}
