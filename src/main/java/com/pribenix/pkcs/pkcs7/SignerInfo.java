/*
 * Models a signer entry as a seven-slot ASN.1 sequence: version, issuer and serial number, digest
 * algorithm, optional attributes tagged 0, digest encryption algorithm, encrypted digest, and
 * optional attributes tagged 1. The static member table fixes each slot's index, so the
 * constructor and getters address fields by positions 0 to 6. The full constructor fills the
 * required slots and sets the attribute slots only when attributes are given. The no-argument
 * constructor leaves every slot empty.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkix.pkix1explicit.Name;

import java.math.BigInteger;

public class SignerInfo extends BaseSignerInfo {

public static final String VERSION = "Version", SERIAL = "Issuer and Serial Number",
              DIGEST_ALG = "Digest Algorithm", AUTH_ATTRIBUTES = "Authenticated Attributes",
              DIGEST_CIPHER_ALG = "Digest Encryption Algorithm", ENCRYPTED_DIGEST = "Encrypted Digest",
              UNAUTH_ATTRIBUTES = "Unauthenticated Attributes";
public static final AsnTag tagAuthAttributes = new AsnTag(0, false),
                           tagUnauthAttributes = new AsnTag(1, false);

/**
 * The order here sets the indices that setValue and getValue use below, so inserting or reordering
 * members shifts all of them. The two attribute entries carry tags 0 and 1 and are flagged
 * optional.
 */
private static AsnMember info[] = {new AsnMember(AsnInteger.class,                            VERSION, false),
                                   new AsnMember(IssuerAndSerialNumber.class,                 SERIAL, false),
                                   new AsnMember(DigestAlgorithmIdentifier.class,             DIGEST_ALG, false),
                                   new AsnMember(IgnorableAttributes.class,                   AUTH_ATTRIBUTES, tagAuthAttributes, true),
                                   new AsnMember(DigestEncryptionAlgorithmIdentifier.class,   DIGEST_CIPHER_ALG, false),
                                   new AsnMember(AsnOctetString.class,                        ENCRYPTED_DIGEST, false),
                                   new AsnMember(IgnorableAttributes.class,                   UNAUTH_ATTRIBUTES, tagUnauthAttributes, true)};


public SignerInfo () {
    super(info);
}

/**
 * Delegates with null for both attribute sets, so slots 3 and 6 stay unset.
 */
public SignerInfo (Name issuer, BigInteger serialNum, DigestAlgorithmIdentifier digestAlgorithm,
                   DigestEncryptionAlgorithmIdentifier digestEncryptionAlgorithm, byte[] encryptedDigest) {
    this(issuer, serialNum, digestAlgorithm, digestEncryptionAlgorithm, encryptedDigest, null, null);
}

public SignerInfo (Name issuer, BigInteger serialNum, DigestAlgorithmIdentifier digestAlgorithm,
                   DigestEncryptionAlgorithmIdentifier digestEncryptionAlgorithm, byte[] encryptedDigest,
                   Attributes authAttributes, Attributes unauthAttributes) {
    super(info);
    // This constructor always writes version 1.
    setValue(0, new AsnInteger(1));
    setValue(1, new IssuerAndSerialNumber(issuer, serialNum));
    setValue(2, digestAlgorithm);
    if (authAttributes != null) setValue(3, new IgnorableAttributes(authAttributes));
    setValue(4, digestEncryptionAlgorithm);
    setValue(5, new AsnOctetString(encryptedDigest));
    if (unauthAttributes != null) setValue(6, new IgnorableAttributes(unauthAttributes));
}

/**
 * Both getters cast slot 1, so that slot must hold an IssuerAndSerialNumber, as the full
 * constructor sets it.
 */
public Name getIssuer () {
    return ((IssuerAndSerialNumber)getValue(1)).getIssuer();
}

public BigInteger getSerialNum () {
    return ((IssuerAndSerialNumber)getValue(1)).getSerialNum();
}


}
