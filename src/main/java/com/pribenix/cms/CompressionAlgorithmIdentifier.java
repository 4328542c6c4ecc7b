package com.pribenix.cms;

import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;

/**
 * CompressionAlgorithmIdentifier ::= AlgorithmIdentifier, e.g. id-alg-zlibCompress (RFC 3274),
 * named in the table "CompressionAlgorithms".
 */
public class CompressionAlgorithmIdentifier extends AlgorithmIdentifier {

    /** Name of the lookup table that maps algorithm names to OIDs. */
    public static final String TABLE = "CompressionAlgorithms";

    /**
     * Empty Constructor - Used in members
     */
    public CompressionAlgorithmIdentifier() {}

    /**
     * @param algorithm the algorithm name, e.g. "ZLIB".
     */
    public CompressionAlgorithmIdentifier(String algorithm) {
	// The cast picks the AlgorithmParameters overload; a bare null would match two super
	// constructors.
	super(getOID(algorithm, TABLE), (java.security.AlgorithmParameters)null);
    }

    public String getTableName(int id) {
	// The id is ignored; every member resolves in this table.
	return TABLE;
    }
}
