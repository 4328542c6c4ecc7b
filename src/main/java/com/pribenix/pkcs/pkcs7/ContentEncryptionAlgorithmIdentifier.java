/*
 * Names a content encryption algorithm by its OID and parameters, with names and parameter classes
 * resolved in the ContentEncryptionAlgorithms table.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;

import java.security.AlgorithmParameters;

/**
 * A content encryption algorithm; names and parameter classes come from the
 * ContentEncryptionAlgorithms table.
 */
public class ContentEncryptionAlgorithmIdentifier extends AlgorithmIdentifier {
    public static final String TABLE="ContentEncryptionAlgorithms";

    public ContentEncryptionAlgorithmIdentifier() {
    }

    public ContentEncryptionAlgorithmIdentifier(AsnObjectId oid, AsnObject param) {
	super(oid,param);
    }

    /**
     * Resolves the name to its OID in TABLE before the base constructor stores it with the
     * parameters.
     */
    public ContentEncryptionAlgorithmIdentifier(String algorithm, AlgorithmParameters param) {
	super(getOID(algorithm,TABLE),param);
    }

    /**
     * Every position uses the same table, whatever the argument.
     */
    public String getTableName(int position) {
	return TABLE;
    }
}
