package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;

import java.security.AlgorithmParameters;

/**
 * The algorithm a content encryption key is encrypted with for a recipient, e.g. "RSA", named in
 * the KeyEncryptionAlgorithms table.
 */
public class KeyEncryptionAlgorithmIdentifier extends AlgorithmIdentifier {
    /**
     * The String constructors look names up in this table, and getTableName reports it, so the two
     * agree.
     */
    public static final String TABLE = "KeyEncryptionAlgorithms";

    public KeyEncryptionAlgorithmIdentifier() {
    }

    public KeyEncryptionAlgorithmIdentifier(AsnObjectId oid, AsnObject param) {
	super(oid, param);
    }

    public KeyEncryptionAlgorithmIdentifier(String algorithm, AsnObject param) {
	super(getOID(algorithm, TABLE), param);
    }

    public KeyEncryptionAlgorithmIdentifier(String algorithm, AlgorithmParameters param) {
	super(getOID(algorithm, TABLE), param);
    }

    /**
     * The position is ignored; every field uses the same table.
     */
    public String getTableName(int position) {
	return TABLE;
    }
}
