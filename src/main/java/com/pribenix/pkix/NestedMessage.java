package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;
import com.pribenix.pkix.cmp.PKIMessage;

/**
 * A message representing a nested CMP message.
 *
 */
public class NestedMessage extends Message
{

	/**
	 * Stays null when the no-argument constructor is used, until setBody is called.
	 */
	private PKIMessage message;

	/**
	 * Creates an empty nested message object.
	 */
	public NestedMessage()
	{
	}

	/**
	 * Creates a new nested message object.
	 *
	 * @param	message The Nested message request.
	 */
	public NestedMessage(PKIMessage message)
	{
		super();
		this.message = message;
	}

	/**
	 * Returns the type of the message.
	 *
	 * @return	The type of the message.
	 */
	public AsnTag getType()
	{
		return(PKIBody.tagNested);
	}

	/**
	 * Return a PKIBody.
	 *
	 * @return	A PKIBody.
	 */
	public PKIBody getBody()
	{
		// The nested message is put in the body as it is, not copied; a null one gives a body with
		// no content.
		return(new PKIBody(getType(), message));
	}

	/**
	 * Converts a PKIBody into the message object.
	 *
	 * @param	body The PKIBody.
	 */
	public void setBody(PKIBody body)
	{
		if (!body.getTag().equals(getType()))
			throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_NestedMessage"));
		// After the tag check, the cast only fails if the body holds some other kind of content.
		this.message = (PKIMessage) body.getChoice();
	}

	/**
	 * Returns the nested message.
	 *
	 * @return	The nested message.
	 */
	public PKIMessage getNestedMessage()
	{
		return(message);
	}

}
