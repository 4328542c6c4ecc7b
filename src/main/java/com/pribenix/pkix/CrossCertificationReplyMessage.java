/*
 * A certificate reply that adds only its body type, the ccp tag PKIBody.tagCrossCertResp.
 */
package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * The reply (ccp) to a <code>CrossCertificationRequestMessage</code>.
 */
public class CrossCertificationReplyMessage extends CertificateReplyMessage
{
	public CrossCertificationReplyMessage()
	{
		super();
	}

	public AsnTag getType()
	{
		return(PKIBody.tagCrossCertResp);
	}
}
