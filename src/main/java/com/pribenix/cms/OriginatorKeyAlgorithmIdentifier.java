/*
 * Algorithm identifier whose names and OIDs are resolved through the OriginatorKeyAlgorithms
 * table, which getTableName returns for every id. It can be built from an OID and parameters, from
 * a name looked up in that table, or by copying the OID and parameters of a
 * PublicKeyAlgorithmIdentifier.
 */
package com.pribenix.cms;

import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.PublicKeyAlgorithmIdentifier;

import java.security.AlgorithmParameters;

/**
 * OriginatorKeyAlgorithmIdentifier
 */
public class OriginatorKeyAlgorithmIdentifier extends AlgorithmIdentifier {

    public static final String TABLE = "OriginatorKeyAlgorithms";

    /**
     * Empty Constructor - Used in members
     */
    public OriginatorKeyAlgorithmIdentifier() {}

    public OriginatorKeyAlgorithmIdentifier(AsnObjectId algorithmOID,
					    AsnObject algorithmParams) {
	super(algorithmOID, algorithmParams);
    }

    public OriginatorKeyAlgorithmIdentifier(String openType,
					    AlgorithmParameters algorithmParams) {
	super(getOID(openType, TABLE), algorithmParams);
    }

    public OriginatorKeyAlgorithmIdentifier(PublicKeyAlgorithmIdentifier pubKeyAlgId) {
	// Member 0 is cast to the OID and member 1 is passed as the parameters, as they are.
	super((AsnObjectId) pubKeyAlgId.getValue(0), pubKeyAlgId.getValue(1));
    }
    public String getTableName(int id) {
	return TABLE;
    }
}
