package com.pribenix.pkcs.pkcs7;

import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;

import java.security.AlgorithmParameters;

/**
 * A digest algorithm; names and parameter classes come from the DigestAlgorithms table.
 * There is no (String, AsnObject) form, so <code>(name, null)</code> calls pick the
 * AlgorithmParameters one.
 */
public class DigestAlgorithmIdentifier extends AlgorithmIdentifier {
    public static final String TABLE="DigestAlgorithms";

    public DigestAlgorithmIdentifier() {
    }

    public DigestAlgorithmIdentifier(String algorithm, AlgorithmParameters param) {
	// getOID resolves the name in the DigestAlgorithms table.
	super(getOID(algorithm,TABLE),param);
    }

    /**
     * The position is ignored; every member resolves in this table.
     */
    public String getTableName(int position) {
	return TABLE;
    }
}
