/*
 * Specializes the algorithm identifier for signatures. Constructors turn an algorithm name into an
 * identifier through getOID with the SignatureAlgorithms table, and getTableName reports that
 * table for every position.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;

import java.security.AlgorithmParameters;

public class SignatureAlgorithmIdentifier extends AlgorithmIdentifier { 
    public static final String TABLE="SignatureAlgorithms";

    public SignatureAlgorithmIdentifier() {
    }

    public SignatureAlgorithmIdentifier(AsnObjectId oid, AsnObject param) {
	super(oid,param);
    }

    public SignatureAlgorithmIdentifier(String algorithm, AsnObject param) {
	this(getOID(algorithm,TABLE),param);
    }

    public SignatureAlgorithmIdentifier(String algorithm, AlgorithmParameters param) {
	super(getOID(algorithm,TABLE),param);
    }

    public String getTableName(int position) {
	return TABLE;
    }

    public String getAlgorithm() {
	getValue(1);
	// When the parameters are a list of OIDs and the base name starts with "ECDSA", the first OID
	// is looked up in the DigestAlgorithms table, and the result is that digest name followed by
	// "withECDSA". Any other name with such parameters throws IllegalStateException.
	if ( getValue(1) instanceof SignatureAlgorithmOIDs ) {
	    SignatureAlgorithmOIDs algs = (SignatureAlgorithmOIDs)getValue(1);
	    String algName = super.getAlgorithm();
	    if ( algName.indexOf("ECDSA") == 0 ) {
		String dgstAlg = AsnIdentifierMap.getName("DigestAlgorithms",algs.getValue(0));
		return dgstAlg + "withECDSA";
	    } else
		throw new IllegalStateException("Cannot handle "+algName);
	}
	return super.getAlgorithm();
    }
}
