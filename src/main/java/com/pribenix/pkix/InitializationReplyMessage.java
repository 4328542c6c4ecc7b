/*
 * A certificate reply that differs from its parent only by giving the ip tag, PKIBody.tagInitResp,
 * as its type.
 */
package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * The reply (ip) to an <code>InitializationRequestMessage</code>.
 */
public class InitializationReplyMessage extends CertificateReplyMessage
{
	public InitializationReplyMessage()
	{
		super();
	}

	public AsnTag getType()
	{
		return(PKIBody.tagInitResp);
	}
}
