/*
 * Holds an encrypted private key as a two-slot ASN.1 sequence: the encryption algorithm identifier
 * at index 0 and the ciphertext octet string at index 1.
 */
package com.pribenix.pkcs.pkcs8;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;

public class EncryptedPrivateKeyInfo extends AsnSequence {
public static final String ALGORITHM = "algorithm", ENCRYPTED = "encrypted";

private static AsnMember info[] = {new AsnMember(EncryptionAlgorithmIdentifier.class, ALGORITHM, false),
                                   new AsnMember(AsnOctetString.class, ENCRYPTED, false)};

public EncryptedPrivateKeyInfo () {
    super(info);
}

/**
 * Calls this() first so the member table is installed before slots 0 and 1 are filled.
 */
public EncryptedPrivateKeyInfo (EncryptionAlgorithmIdentifier algorithmId, byte[] encryptedData) {
    this();
    setValue(0, algorithmId);
    setValue(1, new AsnOctetString(encryptedData));
}

public EncryptionAlgorithmIdentifier getAlgorithmId () {
    return (EncryptionAlgorithmIdentifier)getValue(0);
}

/**
 * Unwraps slot 1 to its raw bytes.
 */
public byte[] getData () {
    return ((AsnOctetString)getValue(1)).getValue();
}
}
