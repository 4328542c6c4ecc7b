package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.GenMsgContent;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * A general message (genm) asking for information by type.
 */
public class GeneralRequestMessage extends InfoTypeAndValueMessage
{
	public GeneralRequestMessage()
	{
		// Starts with an empty GenMsgContent holding no information types yet.
		super(new GenMsgContent());
	}

	public AsnTag getType()
	{
		return(PKIBody.tagInfoReq);
	}
}
