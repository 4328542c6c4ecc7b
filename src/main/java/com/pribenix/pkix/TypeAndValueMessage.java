package com.pribenix.pkix;

import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.pkix.cmp.InfoTypeAndValue;

/**
 * One information type and its value, as carried by general request and reply messages.
 */
public class TypeAndValueMessage extends InfoTypeAndValue
{
	public TypeAndValueMessage()
	{
		super();
	}

	/**
	 * A null value leaves the value out.
	 */
	public TypeAndValueMessage(AsnObjectId infoType, AsnObject value)
	{
		super(infoType, value);
	}

	/**
	 * @param	infoType	a name of table CMPInformationTypes
	 */
	public TypeAndValueMessage(String infoType, AsnObject value)
	{
		// Looks the name up in CMPInformationTypes; use the OID constructor for a type the table
		// lacks.
		super(infoType, value);
	}
}
