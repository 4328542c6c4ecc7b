/*
 * A certificate reply that gives PKIBody.tagWAPClientCertResp as its body type and inherits all
 * other behaviour.
 */
package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * The reply to a <code>WAPClientRequestMessage</code>.
 */
public class WAPClientReplyMessage extends CertificateReplyMessage
{
	public WAPClientReplyMessage()
	{
		super();
	}

	public AsnTag getType()
	{
		return(PKIBody.tagWAPClientCertResp);
	}
}
