/*
 * Enumerates the OCSP response status codes 0 to 6 and pairs each with a display string from
 * OCSPLogFacility.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnEnumerated;

public class OCSPResponseStatus extends AsnEnumerated {
	public static final int VALID_CONFIRM = 0;
	public static final int ILLEGAL_CONFIRM = 1;
	public static final int INTERNAL_ERROR = 2;
	public static final int RETRY = 3;
	public static final int NOT_USED = 4;
	public static final int SIGNATURE_REQUIRED = 5;
	public static final int UNAUTHORIZED = 6;

	/**
	 * Parallel to values: the label at index i names the code at values[i], so both arrays must
	 * keep the same order and length.
	 */
	private static String[] identifiers = {
		OCSPLogFacility.getString("OCSP_ValidConfirm"),
		OCSPLogFacility.getString("OCSP_IllegalConfirm"),
		OCSPLogFacility.getString("OCSP_InternalError"),
		OCSPLogFacility.getString("OCSP_Retry"),
		OCSPLogFacility.getString("OCSP_NotUsed"),
		OCSPLogFacility.getString("OCSP_SignatureRequired"),
		OCSPLogFacility.getString("OCSP_Unauthorized")
	};

	private static int[] values = {
		VALID_CONFIRM,
		ILLEGAL_CONFIRM,
		INTERNAL_ERROR,
		RETRY,
		NOT_USED,
		SIGNATURE_REQUIRED,
		UNAUTHORIZED
	};

	public OCSPResponseStatus() {
		super(identifiers, values);
	}

	/**
	 * OCSPResponder uses this constructor and passes VALID_CONFIRM.
	 */
	public OCSPResponseStatus(
		int status) {

		super(identifiers, values, status);
	}
}
