package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;

import java.security.AlgorithmParameters;

/*
 * This simple class extends AlgorithmIdentifier by adding a few mapping
 * convenience methods.
 */

public class ProtectionAlgorithmIdentifier
        extends AlgorithmIdentifier {
    public static final String TABLE = "PKIXProtectionAlgorithms";
    /**
     * Constructors
     */
    public ProtectionAlgorithmIdentifier() {}

    public ProtectionAlgorithmIdentifier(AsnObjectId oid, AsnObject params) {
        super(oid, params);
    }

    public ProtectionAlgorithmIdentifier(String oidString, AsnObject params) {
        // The string is resolved through the protection algorithm table, not the signature table.
        super(AlgorithmIdentifier.getOID(oidString, TABLE), params);
    }

    public ProtectionAlgorithmIdentifier(String name, AlgorithmParameters params) {
        super(AlgorithmIdentifier.getOID(name, TABLE), params);
    }

    /**
     * Returns true if this instance's current OID has a name in the
     * signature algorithm table.
     */
    public boolean isSignatureAlg() {
        // This looks up the signature table, while names passed to the constructors resolve
        // through TABLE.
        return AsnIdentifierMap.getName("SignatureAlgorithms", this
                .getValue(0)) != null;
    }

    public boolean isMacAlg() {
        // Any OID not found in the signature table counts as a MAC, including unknown OIDs, so
        // this is always the opposite of isSignatureAlg().
        return AsnIdentifierMap.getName("SignatureAlgorithms", this
                .getValue(0)) == null;
    }

/**
 * Every member resolves names against the same protection table, whatever the argument.
 */
@Override
public String getTableName(int arg) {
	return TABLE;
}
}
