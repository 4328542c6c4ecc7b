package com.pribenix.pkix;

import com.pribenix.asn.AsnInteger;
import com.pribenix.pkix.cmp.ErrorMsgContent;
import com.pribenix.pkix.cmp.PKIFreeText;
import com.pribenix.pkix.cmp.PKIStatusInfo;
import com.pribenix.utils.Bits;

/**
 * Exception on PKI specific failure.
 *
 */
public class PKIException extends Exception
{

	private int status;
	private Bits failure;
	private String text;
	private int vendorCode = -1;
	private String vendorText;

	/**
	 * Creates a new PKIException with a vendor failure.
	 *
	 * @param	vendorText A vendor specific failure.
	 */
	public PKIException(String vendorText)
	{
		super();
		// Status 2 is set when only a vendor message is given, matching ErrorMessage's failure
		// constructors.
		status = 2;
		this.vendorText = vendorText;
	}

	/**
	 * Creates a new PKIException.
	 *
	 * @param	status The status code.
	 * @param	failure A list of failures.
	 * @param	text A free text failure message.
	 * @param	vendorCode A vendor specific error code.
	 * @param	vendorText A vendor specific failure message.
	 *
	 */
	public PKIException(int status, int[] failure, String text,
			int vendorCode, String vendorText)
	{
		super();
		this.status = status;
		if (failure != null)
			this.failure = new Bits(failure);
		this.text = text;
		this.vendorCode = vendorCode;
		this.vendorText = vendorText;
	}

	/**
	 * Creates a new PKIException.
	 *
	 * @param	status The status code.
	 * @param	failure A bit map of failures.
	 * @param	text A free text failure message.
	 * @param	vendorCode A vendor specific error code.
	 * @param	vendorText A vendor specific failure message.
	 *
	 */
	public PKIException(int status, Bits failure, String text,
			int vendorCode, String vendorText)
	{
		super();
		this.status = status;
		this.failure = failure;
		this.text = text;
		this.vendorCode = vendorCode;
		this.vendorText = vendorText;
	}

	/**
	 * Creates a new PKIException from an error message content specified in CMP.
	 *
	 * @param	error The error message.
	 */
	public PKIException(ErrorMsgContent error)
	{
		super();
		PKIStatusInfo status;
		status = ((PKIStatusInfo) error.getValue(0));
		this.status = status.getStatus();
		// Only the first free text and the first vendor detail are kept; any others are dropped.
		text = status.getTextInfo() != null && status.getTextInfo().size() > 0 ?
			status.getTextInfo().getText(0) : null;
		failure = status.getFailureInfo();
		if (error.getValue(1) != null)
			this.vendorCode = ((AsnInteger)
				error.getValue(1)).getInt();
		if (error.getValue(2) != null)
			this.vendorText = ((PKIFreeText)
				error.getValue(2)).getText(0);
	}

	/**
	 * Test if a failure bit is set.
	 *
	 * @param	failure The failure to be tested.
	 *
	 * @return	<code>true</code> if the failure bit past is set in this message
	 */
	public boolean isFailure(int failure)
	{
		if (this.failure == null) return(false);
		return(this.failure.get(failure));
	}

	/**
	 * @return	The vendor code in this exception.
	 */
	public int getVendorCode()
	{
		return(vendorCode);
	}

	/**
	 * @return	The status code in this exception.
	 */
	public int getStatus()
	{
		return(status);
	}

	/**
	 * @return	A string representation of the PKIException.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		if (failure != null)
		{
			sb.append('{');
			for (int i = 0; i < failure.size(); i++)
			{
				if (failure.get(i))
				{
					sb.append(PKIStatusInfo.getFailureString(i)).append(", ");
				}
			}
			// Drops the trailing ", " left by the loop; when no bit is set, only the opening brace
			// is in the buffer and nothing is cut.
			if (sb.length() > 1)
				sb.setLength(sb.length() - 2);
			sb.append('}');
		}
		return(PKIXLogFacility.getFacility().getString("PKIX_Exception",
				new Object[]
				{
					PKIStatusInfo.getStatusString(status),
					sb, (text == null ? "" : text),
					vendorCode == -1 ? "<none>" : Integer.toString(vendorCode),
					(vendorText == null ? "" : vendorText)
				}));
	}

}
