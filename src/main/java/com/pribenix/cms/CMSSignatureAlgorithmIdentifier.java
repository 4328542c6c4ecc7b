package com.pribenix.cms;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;

import java.security.AlgorithmParameters;

/**
 * The signatureAlgorithm of a CMS SignerInfo. It names either a digest encryption algorithm
 * (table "DigestEncryptionAlgorithms", e.g. "RSA") or a whole signature algorithm (table
 * "SignatureAlgorithms", e.g. "SHA1withECDSA").
 */
public class CMSSignatureAlgorithmIdentifier extends AlgorithmIdentifier {

    /** The table searched first. */
    public static final String TABLE = "DigestEncryptionAlgorithms";
    /** The table searched when the first has no such algorithm. */
    public static final String SIG_TABLE = "SignatureAlgorithms";

    /** The table the algorithm was named from; null when decoded. */
    private String table;

    /**
     * Empty Constructor - Used in members
     */
    public CMSSignatureAlgorithmIdentifier() {}

    public CMSSignatureAlgorithmIdentifier(String algorithm, AlgorithmParameters params) {
	// The lookup sits inside super() because that call must come first. A name both tables know
	// resolves in the digest encryption table.
	super(AsnIdentifierMap.getObjectIdentifier(TABLE, algorithm) != null ?
	      getOID(algorithm, TABLE) : getOID(algorithm, SIG_TABLE), params);
	// Repeats the constructor's test, so the stored table always matches the one the OID came
	// from.
	table = AsnIdentifierMap.getObjectIdentifier(TABLE, algorithm) != null ? TABLE : SIG_TABLE;
    }

    /**
     * The table the algorithm was named from; for a decoded identifier the digest encryption
     * table if it knows the identifier.
     */
    public String getTableName(int id) {
	// The id is ignored; every member uses the one table.
	if (table != null) return table;
	AsnObjectId oid = (AsnObjectId)getValue(0);
	// Before an OID is set, this also answers the digest encryption table.
	return (oid == null || AsnIdentifierMap.getName(TABLE, oid) != null) ? TABLE : SIG_TABLE;
    }
}
