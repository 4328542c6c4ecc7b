/*
 * Names a subject public key algorithm by OID and optional parameters, with algorithm names turned
 * into OIDs through the PublicKeyAlgorithms table. Each constructor passes its result to
 * AlgorithmIdentifier, and getTableName gives that table for any position.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;

import java.security.AlgorithmParameters;

/**
 * The algorithm of a subject public key; names and parameter classes come from the
 * PublicKeyAlgorithms table.
 */
public class PublicKeyAlgorithmIdentifier extends AlgorithmIdentifier {
    public static final String TABLE="PublicKeyAlgorithms";

    public PublicKeyAlgorithmIdentifier() {
    }

    public PublicKeyAlgorithmIdentifier(AsnObjectId oid, AsnObject param) {
	super(oid,param);
    }

    public PublicKeyAlgorithmIdentifier(String algorithm, AsnObject param) {
	// Resolves the name, then goes through the OID constructor.
	this(getOID(algorithm,TABLE),param);
    }

    public PublicKeyAlgorithmIdentifier(String algorithm, AlgorithmParameters param) {
	super(getOID(algorithm,TABLE),param);
    }

    public String getTableName(int position) {
	return TABLE;
    }
}
