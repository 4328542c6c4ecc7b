package com.pribenix.pkcs.pkcs7;

import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;

import java.security.AlgorithmParameters;

/**
 * The algorithm a signer encrypts its digest with, e.g. "RSA", named in the
 * DigestEncryptionAlgorithms table.
 */
public class DigestEncryptionAlgorithmIdentifier extends AlgorithmIdentifier {
    public static final String TABLE = "DigestEncryptionAlgorithms";

    public DigestEncryptionAlgorithmIdentifier() {
    }

    /**
     * There is no (String, AsnObject) form, so a call with a null second argument lands here.
     */
    public DigestEncryptionAlgorithmIdentifier(String algorithm, AlgorithmParameters param) {
	// getOID resolves the name in the DigestEncryptionAlgorithms table.
	super(getOID(algorithm, TABLE), param);
    }

    /**
     * The position is ignored; every member resolves in this table.
     */
    public String getTableName(int position) {
	return TABLE;
    }
}
