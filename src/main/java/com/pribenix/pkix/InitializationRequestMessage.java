package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * An initialization request (ir), the first certificate request of an end entity.
 */
public class InitializationRequestMessage extends CertificateRequestMessages
{
	public InitializationRequestMessage()
	{
		super();
	}

	public AsnTag getType()
	{
		// PKIBody tag ir; answered by an InitializationReplyMessage (ip).
		return(PKIBody.tagInitReq);
	}
}
