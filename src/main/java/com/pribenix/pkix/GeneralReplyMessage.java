/*
 * Builds an information type-and-value message over a new GenRepContent and gives the genp body
 * tag, PKIBody.tagInfoResp, as its type.
 */
package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.GenRepContent;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * The general response (genp) to a <code>GeneralRequestMessage</code>.
 */
public class GeneralReplyMessage extends InfoTypeAndValueMessage
{
	public GeneralReplyMessage()
	{
		super(new GenRepContent());
	}

	public AsnTag getType()
	{
		return(PKIBody.tagInfoResp);
	}
}
