/*
 * Models a CRL entry as a two-member sequence: the revoked certificate's serial number and its
 * revocation time as UTCTime. A constructor fills both members, and the getters unwrap them to
 * BigInteger and Calendar.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnUTCTime;

import java.math.BigInteger;
import java.util.Calendar;

public class CRLEntry extends AsnSequence {
	public final static String USER_CERT = "userCertificate";
	public final static String REV_DATE = "revocationDate";

	private static AsnMember[] info =
	{
		new AsnMember(AsnInteger.class, USER_CERT, false),
		new AsnMember(AsnUTCTime.class, REV_DATE, false),
	};

	/**
	 * Leaves both members unset until setValue fills them.
	 */
	public CRLEntry() {
		super(info);
	}

	public CRLEntry(BigInteger serial, Calendar revocationDate) {
		super(info);
		setValue(0, new AsnInteger(serial));
		setValue(1, new AsnUTCTime(revocationDate));
	}

	public BigInteger getSerialNum() {
		return ((AsnInteger)getValue(0)).getBigInteger();
	}

	public Calendar getRevocationDate() {
		return ((AsnUTCTime)getValue(1)).getValue();
	}

}
