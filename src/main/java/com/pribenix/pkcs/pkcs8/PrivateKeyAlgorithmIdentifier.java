/*
 * Names a private key algorithm by its OID and optional parameters, with algorithm names turned
 * into OIDs through the PrivateKeyAlgorithms table. Each constructor hands its OID and parameters
 * to AlgorithmIdentifier, and getTableName gives that same table for every position.
 */
package com.pribenix.pkcs.pkcs8;

import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;

import java.security.AlgorithmParameters;

/**
 * The algorithm of a PKCS #8 private key; names and parameter classes come from the
 * PrivateKeyAlgorithms table.
 */
public class PrivateKeyAlgorithmIdentifier extends AlgorithmIdentifier {
    public static final String TABLE="PrivateKeyAlgorithms";

    public PrivateKeyAlgorithmIdentifier() {
    }

    public PrivateKeyAlgorithmIdentifier(AsnObjectId oid, AsnObject param) {
	super(oid,param);
    }

    public PrivateKeyAlgorithmIdentifier(String algorithm, AsnObject param) {
	// Resolves the name first, then takes the same path as the OID constructor.
	this(getOID(algorithm,TABLE),param);
    }

    public PrivateKeyAlgorithmIdentifier(String algorithm, AlgorithmParameters param) {
	super(getOID(algorithm,TABLE),param);
    }

    public String getTableName(int position) {
	return TABLE;
    }
}
