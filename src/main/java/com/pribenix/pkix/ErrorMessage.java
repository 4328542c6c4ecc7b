package com.pribenix.pkix;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnNamedBitString;
import com.pribenix.asn.AsnTag;
import com.pribenix.asn.AsnUTF8String;
import com.pribenix.pkix.cmp.ErrorMsgContent;
import com.pribenix.pkix.cmp.PKIBody;
import com.pribenix.pkix.cmp.PKIFreeText;
import com.pribenix.pkix.cmp.PKIStatusInfo;
import com.pribenix.utils.Bits;

/**
 * A message representing an error message.
 *
 */
public class ErrorMessage extends Message
{

	/**
	 * Field 0 holds the status info, field 1 the optional vendor code and field 2 the optional
	 * error details.
	 */
	ErrorMsgContent error;

	/**
	 * Leaves the content null; setBody must be called before any accessor is used.
	 */
	ErrorMessage()
	{
		super();
	}

	/**
	 * Creates a new error message.
	 *
	 * @param	status	The status code.
	 */
	public ErrorMessage(int status)
	{
		super();
		error = new ErrorMsgContent();
		PKIStatusInfo info;
		info = new PKIStatusInfo();
		info.setValue(0, new AsnInteger(status));
		error.setValue(0, info);
	}

	/**
	 * Creates a new error message.
	 *
	 * @param	failure The failure codes.
	 * @param	text    A free text message.
	 *
	 */
	public ErrorMessage(int[] failure, String text)
	{
		// Status 2 is set for every failure built this way; callers such as isTXIdInUse depend on
		// it.
		this(2);
		if (text != null)
			((PKIStatusInfo) error.getValue(0)).setValue(
					1, new PKIFreeText(text));
		if (failure != null)
			((PKIStatusInfo) error.getValue(0)).setValue(
					2, new AsnNamedBitString(new Bits(failure)));
	}

	public ErrorMessage(String text)
	{
		this(2);
		// The text goes into the error details (field 2), not into the status free text.
		error.setValue(2, new PKIFreeText(text));
	}

	public ErrorMessage(Throwable cause)
	{
		// The cause's toString becomes the single error detail; a null cause throws here.
		this(cause.toString());
	}

	/**
	 * Returns the type of the message.
	 *
	 * @return	The type of the message.
	 */
	public AsnTag getType()
	{
		return(PKIBody.tagError);
	}

	/**
	 * Return a PKIBody.
	 *
	 * @return	A PKIBody.
	 */
	public PKIBody getBody()
	{
		return(new PKIBody(getType(), error));
	}

	/**
	 * Converts a PKIBody into the message object.
	 *
	 * @param	body The PKIBody.
	 */
	public void setBody(PKIBody body)
	{
		if (!body.getTag().equals(getType()))
			throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_ErrorMessage"));
		// Replaces the whole content; nothing from the earlier one is kept.
		error = (ErrorMsgContent) body.getChoice();
	}

	/**
	 * Returns the status code of this error message.
	 *
	 * @return	The status code.
	 */
	public int getStatus()
	{
		return(((PKIStatusInfo) error.getValue(0)).getStatus());
	}

	/**
	 * Set the status in the error.
	 *
	 * @param	status	The status for the error.
	 */
	public void setStatus(int status)
	{
		((PKIStatusInfo) error.getValue(0)).setValue(
				0, new AsnInteger(status));
	}

	/**
	 * Adds a message to the status info.
	 *
	 * @param	text	A freetext string.
	 */
	public void addStatusMessage(String text)
	{
		if (text == null)
			throw new NullPointerException(PKIXLogFacility.getString("Null_Message"));
		PKIStatusInfo pkiStatus;
		PKIFreeText freeText;
		pkiStatus = (PKIStatusInfo) error.getValue(0);
		freeText = (PKIFreeText) pkiStatus.getValue(1);
		if (freeText == null)
		{
			freeText = new PKIFreeText();
			pkiStatus.setValue(1, freeText);
		}
		freeText.setValue(freeText.size(), new AsnUTF8String(text));
	}

	/**
	 * Returns the number of status messages in the error.
	 *
	 * @return	The number of status messages in the error.
	 */
	public int countStatusMessage()
	{
		PKIFreeText freeText;
		freeText = (PKIFreeText) ((PKIStatusInfo) error.getValue(0)).getValue(
				1);
		if (freeText == null) return(0);
		return(freeText.size());
	}

	/**
	 * Returns a status message.
	 *
	 * @param	index	The index of the status message.
	 *
	 * @return	The status message.
	 */
	public String getStatusMessage(int index)
	{
		PKIFreeText freeText;
		AsnUTF8String text;
		freeText = (PKIFreeText) ((PKIStatusInfo) error.getValue(0)).getValue(
				1);
		if (freeText == null) return(null);
		text = (AsnUTF8String) freeText.getValue(index);
		if (text == null) return(null);
		return(text.getValue());
	}

	/**
	 * Sets the failure code in the message.
	 *
	 * @param	failure The failure code.
	 */
	public void setFailure(Bits failure)
	{
		if (failure == null)
			throw new NullPointerException(PKIXLogFacility.getString("Null_Failure"));
		((PKIStatusInfo) error.getValue(0)).setValue(
				2, new AsnNamedBitString(failure));
	}

	/**
	 * Returns the failure in the message.
	 *
	 * @return	The failure in the message. <code>null</code> if no such
	 *		failure is present.
	 */
	public Bits getFailure()
	{
		AsnNamedBitString bits;
		bits = (AsnNamedBitString) ((PKIStatusInfo) error.getValue(
				0)).getValue(
				2);
		if (bits == null) return(null);
		return(bits.getValue());
	}

	/**
	 * Set the vendor code in this error message.
	 *
	 * @param		vendorCode The vendor code.
	 */
	public void setVendorCode(int vendorCode)
	{
		error.setValue(
				1,
				new AsnInteger(vendorCode));
	}

	/**
	 * Returns the vendor code of this error message.
	 *
	 * @return		The vendor code. -1 if no vendor code is set.
	 */
	public int getVendorCode()
	{
		AsnInteger errorCode;
		errorCode = (AsnInteger) error.getValue(1);
		// -1 is the "not set" value, matching the default used by PKIException.
		if (errorCode == null) return(-1);
		return(errorCode.getInt());
	}

	/**
	 * Return the number of error detail messages in this error message.
	 *
	 * @return		The number of error messages.
	 */
	public int countErrorDetails()
	{
		PKIFreeText freeText;
		freeText = (PKIFreeText) error.getValue(
				2);
		if (freeText == null) return(0);
		return(freeText.size());
	}

	/**
	 * Returns an error detail message.
	 *
	 * @param		index The index.
	 *
	 * @return		The <code>index</code>th error detail message.
	 */
	public String getErrorDetail(int index)
	{
		PKIFreeText freeText;
		AsnUTF8String string;
		freeText = (PKIFreeText) error.getValue(
				2);
		if (freeText == null) return(null);
		string = (AsnUTF8String) freeText.getValue(index);
		if (string == null) return(null);
		return(string.getValue());
	}

	/**
	 * Adds an error detail message.
	 *
	 * @param		text The error detail message.
	 */
	public void addErrorDetail(String text)
	{
		if (text == null)
			throw new NullPointerException(PKIXLogFacility.getString("Null_Message"));
		PKIFreeText freeText;
		freeText = (PKIFreeText) error.getValue(
				2);
		if (freeText == null)
		{
			freeText = new PKIFreeText();
			error.setValue(2,
					freeText);
		}
		// Appends after existing details, keeping the order in which they were added.
		freeText.setValue(freeText.size(), new AsnUTF8String(text));
	}

	/**
	 * Tests if this error was caused by an attempt to use a transaction id
	 * that is already in use.
	 *
	 * @return	<code>true</code> if this error was caused by an
	 *		attempt to use a transaction id
	 *		that is already in use.
	 */
	public boolean isTXIdInUse()
	{
		Bits failureBits;
		failureBits = getFailure();
		// Bit 21 is tested only together with status 2; the same bit under any other status does
		// not count.
		return (getStatus() == 2 &&
				failureBits != null && failureBits.get(21));
	}

}
