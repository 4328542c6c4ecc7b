package com.pribenix.cms;

import com.pribenix.asn.AsnInteger;
import com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;

/**
 * Parameter converter whose key encryption algorithm identifier carries the key length
 * as an integer parameter.
 */
public class IntegerParameterConverter extends NullParameterConverter {
	/**
	 * Generates a key encryption algorithm identifier.
	 * @return the generated key encryption algorithm identifier.
	 * @exception InvalidAlgorithmParameterException thrown if the key encryption algorithm
	 * identifier cannot be generated.
	 */
	public KeyEncryptionAlgorithmIdentifier genKEAlgId(String prmKEAlgName,
		int prmKEKeyLen, AlgorithmParameters prmKAParms) throws InvalidAlgorithmParameterException {
		// The second element of the identifier holds the KEK length as an INTEGER. The parameters
		// argument is ignored.
		return new KeyEncryptionAlgorithmIdentifier(prmKEAlgName, new AsnInteger(prmKEKeyLen));
	}
	
	/**
	 * Gets the key encryption key length from the key encryption algorithm identifier.
	 * @return the key encryption key length. 
	 */
	public int getKEKeyLen(KeyEncryptionAlgorithmIdentifier prmKEAlgId) {
		// This expects index 1 to be an AsnInteger and fails with a ClassCastException if the
		// parameter has another type.
		return ((AsnInteger) prmKEAlgId.getValue(1)).getInt();
	}
}
