package com.pribenix.pkix;

import com.pribenix.asn.AsnNull;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * A message representing a <code>PKIConfirm</code> message.
 *
 */
public class ConfirmMessage extends Message
{

	/**
	 * Returns the type of the message.
	 *
	 * @return	The type of the message.
	 */
	public AsnTag getType()
	{
		return(PKIBody.tagPKIConfirm);
	}

	/**
	 * Return a PKIBody.
	 *
	 * @return	A PKIBody.
	 */
	public PKIBody getBody()
	{
		// A confirm carries no content, so a new NULL body is built on each call.
		return(new PKIBody(getType(), new AsnNull()));
	}

	/**
	 * Converts a PKIBody into the message object.
	 *
	 * @param	body The PKIBody.
	 */
	public void setBody(PKIBody body)
	{
		// Only the tag is checked, because the NULL body holds nothing to keep.
		if (!body.getTag().equals(getType()))
			throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_ConfirmMessage"));
	}

}
