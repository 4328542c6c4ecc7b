package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnObject;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;

/**
 * A one-way function (a digest algorithm); names and parameter classes come from the
 * DigestAlgorithms table.
 */
public class OWFAlgorithmIdentifier extends AlgorithmIdentifier {
    /**
     * Name lookup in the String constructor and getTableName both use this table, for any
     * position.
     */
    public static final String TABLE="DigestAlgorithms";

    public OWFAlgorithmIdentifier() {
    }

    public OWFAlgorithmIdentifier(String algorithm, AsnObject param) {
	super(getOID(algorithm,TABLE),param);
    }

    public String getTableName(int position) {
	return TABLE;
    }
}
