package com.pribenix.pkcs.pkcs8;

import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;

/**
 * The algorithm that encrypts a private key (PBE schemes, PBES2 and its steps); names and
 * parameter classes come from the EncryptionAlgorithms table.
 */
public class EncryptionAlgorithmIdentifier extends AlgorithmIdentifier {
    /**
     * The table getTableName reports; only OID constructors exist here, so no name is looked up in
     * it at construction.
     */
    public static final String TABLE="EncryptionAlgorithms";

    public EncryptionAlgorithmIdentifier() {
    }

    /**
     * A null param is left out, or written as NULL where the table marks parameters mandatory.
     */
    public EncryptionAlgorithmIdentifier(AsnObjectId oid, AsnObject param) {
	super(oid,param);
    }

    /**
     * The position is ignored; every field maps to the same table.
     */
    public String getTableName(int position) {
	return TABLE;
    }
}
