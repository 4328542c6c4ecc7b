/*
 * A certificate reply that gives PKIBody.tagWAPServerCertResp as its body type and inherits all
 * other behaviour.
 */
package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * The reply to a <code>WAPServerRequestMessage</code>.
 */
public class WAPServerReplyMessage extends CertificateReplyMessage
{
	public WAPServerReplyMessage()
	{
		super();
	}

	public AsnTag getType()
	{
		return(PKIBody.tagWAPServerCertResp);
	}
}
