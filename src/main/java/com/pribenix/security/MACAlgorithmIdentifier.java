package com.pribenix.security;

import com.pribenix.asn.AsnObject;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;

/**
 * A MAC algorithm; names and parameter classes come from the MACAlgorithms table.
 */
public class MACAlgorithmIdentifier extends AlgorithmIdentifier {
    public static final String TABLE="MACAlgorithms";

    public MACAlgorithmIdentifier() {
    }

    /**
     * The OID is looked up by algorithm name in the MACAlgorithms table.
     */
    public MACAlgorithmIdentifier(String algorithm, AsnObject param) {
	super(getOID(algorithm,TABLE),param);
    }

    /**
     * Every position uses the same table.
     */
    public String getTableName(int position) {
	return TABLE;
    }
}
