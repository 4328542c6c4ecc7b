package com.pribenix.pkix;

import com.pribenix.pkix.cmp.GenMsgContent;
import com.pribenix.pkix.cmp.InfoTypeAndValue;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * This is a convenience class to handle PKI messages
 * with info type and value.
 *
 */
public abstract class InfoTypeAndValueMessage extends Message
{

	/**
	 * Shared with the caller, not copied; addInfo changes the object that was passed in.
	 */
	protected GenMsgContent request;

	/**
	 * Creates a new info type and value message object.
	 *
	 * @param	info The infoTypeAndValue message.
	 */
	public InfoTypeAndValueMessage(GenMsgContent info)
	{
		super();
		request = info;
	}

	/**
	 * Adds a infoTypeAndValue object to the parameter queue of this message.
	 *
	 * @param	param The parameter to be add.
	 */
	public void addInfo(TypeAndValueMessage param)
	{
		if (param == null) throw new NullPointerException(PKIXLogFacility.getString("Null_InfoParameter"));
		// Appends at the end, so indices given to getInfo follow the order of the calls.
		request.setValue(request.size(), param);
	}

	/**
	 * Returns the number of infoTypeAndvalues in this message.
	 *
	 * @return	The number of infoTypeAndvalues in this message.
	 */
	public int countInfo()
	{
		return(request.size());
	}

	/**
	 * Returns a infoTypeAndvalue parameter.
	 *
	 * @param	index	The index of the parameter.
	 *
	 * @return	The parameter.
	 */
	public TypeAndValueMessage getInfo(int index)
	{
		InfoTypeAndValue param;
		param = (InfoTypeAndValue) request.getValue(index);
		if (param == null) return(null);
		// Each call builds a new wrapper, so changing it does not change this message.
		return(new TypeAndValueMessage(
				param.getInfoType(), param.getValue()));
	}

	/**
	 * Return a PKIBody.
	 *
	 * @return	A PKIBody.
	 */
	public PKIBody getBody()
	{
		return(new PKIBody(getType(), request));
	}

	/**
	 * Converts a PKIBody into the message object.
	 *
	 * @param	body The PKIBody.
	 */
	public void setBody(PKIBody body)
	{
		if (!body.getTag().equals(getType()))
			throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_InfoTypeAndValueMessage"));
		// Any GenMsgContent body with the matching tag replaces the current content.
		request = (GenMsgContent) body.getChoice();
	}

}
