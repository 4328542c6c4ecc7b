/*
 * Rebuilds a CertID field by field, keeping the hash algorithm's object identifier but always
 * giving the algorithm identifier AsnNull parameters.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnNull;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;

/**
 * Copy of a CertID whose hash algorithm identifier carries explicit NULL parameters.
 */

public class CertIDWrap extends CertID {
	
	private static final long serialVersionUID = 2165722935250693616L;

	/**
	 * The source must hold an AlgorithmIdentifier at position 0 and the OCTET STRING, OCTET STRING
	 * and INTEGER types at positions 1 to 3, or the casts throw ClassCastException.
	 */
	public CertIDWrap(CertID certId) {
		
		AsnObjectId hashOid = (AsnObjectId) ((AlgorithmIdentifier) certId.getValue(0)).getValue(0);
		AlgorithmIdentifier algIdentifier = new AlgorithmIdentifier (hashOid, new AsnNull ());
		AsnOctetString issuerNameHash = (AsnOctetString) certId.getValue(1);
		AsnOctetString issuerKeyHash = (AsnOctetString) certId.getValue(2);
		AsnInteger serialNumber = (AsnInteger) certId.getValue(3);

		setValue (0, algIdentifier);
		setValue (1, issuerNameHash);
		setValue (2, issuerKeyHash);
		setValue (3, serialNumber);
	}	 
}
