/*
 * A certificate reply that gives the kup tag, PKIBody.tagKeyUpdResp, as its message body type.
 */
package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * The reply (kup) to a <code>KeyUpdateRequestMessage</code>.
 */
public class KeyUpdateReplyMessage extends CertificateReplyMessage
{
	public KeyUpdateReplyMessage()
	{
		super();
	}

	public AsnTag getType()
	{
		return(PKIBody.tagKeyUpdResp);
	}
}
