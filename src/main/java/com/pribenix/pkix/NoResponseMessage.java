package com.pribenix.pkix;

import com.pribenix.asn.AsnNull;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * A message representing a NoResponse message.
 *
 */
public class NoResponseMessage extends Message
{

	/**
	 * Returns the type of the message.
	 *
	 * @return	The type of the message.
	 */
	public AsnTag getType()
	{
		return(PKIBody.tagNoResp);
	}

	/**
	 * Return a PKIBody.
	 *
	 * @return	A PKIBody.
	 */
	public PKIBody getBody()
	{
		return(new PKIBody(getType(), new AsnNull()));
	}

	/**
	 * Converts a PKIBody into the message object.
	 *
	 * @param	body The PKIBody.
	 */
	public void setBody(PKIBody body)
	{
		// The body carries no content, so only the tag is checked.
		if (!body.getTag().equals(getType()))
			throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_NoRespMessage"));
	}

}
