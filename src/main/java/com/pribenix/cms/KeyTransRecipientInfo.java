package com.pribenix.cms;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Name;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 *        KeyTransRecipientInfo ::= SEQUENCE {
 *            version CMSVersion,  -- always set to 0 or 2
 *            rid RecipientIdentifier,
 *            keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
 *            encryptedKey EncryptedKey }
 *
 * <p>
 * The handling of CMS algorithm parameters is dependent on the
 * KeyEncryptionAlgorithmIdentifier used.   The relationship between
 * the enciphered key and the enciphered content depends on the
 * algorithm chosen for the KeyTransRecipientInfo.
 */
public class KeyTransRecipientInfo extends com.pribenix.pkcs.pkcs7.RecipientInfo {

    /**
     * Member name under which the RecipientIdentifier is registered in the member table below.
     */
    public static final String RID = "Recipient Identifier";


    /**
     * Field order fixes the index used by setValue and getValue: 0 version, 1 rid, 2 key
     * encryption algorithm, 3 encrypted key. None is optional.
     */
    private static AsnMember[] info = {
	new AsnMember(
		      KeyTransRecipientInfo.asnIntegerClass == null ?
		      (KeyTransRecipientInfo.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")) :
		      KeyTransRecipientInfo.asnIntegerClass,
		      "Version", false),

	new AsnMember(
		      KeyTransRecipientInfo.recipientIdentifierClass == null ?
		      (KeyTransRecipientInfo.recipientIdentifierClass =
		       loadClass("com.pribenix.cms.RecipientIdentifier")) :
		      KeyTransRecipientInfo.recipientIdentifierClass,
		      RID, false),

	new AsnMember(
		      KeyTransRecipientInfo.keyEncryptionAlgorithmIdentifierClass == null ?
		      (KeyTransRecipientInfo.keyEncryptionAlgorithmIdentifierClass =
		       loadClass("com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier")) :
		      KeyTransRecipientInfo.keyEncryptionAlgorithmIdentifierClass,
		      "Key Encryption Algorithm", false),

	new AsnMember(
		      KeyTransRecipientInfo.asnOctetStringClass == null ?
		      (KeyTransRecipientInfo.asnOctetStringClass =
		       loadClass("com.pribenix.asn.AsnOctetString")) :
		      KeyTransRecipientInfo.asnOctetStringClass,
		      "Encrypted Key", false)
    };

    /**
     * Filled lazily by the info initializer. Static initializers run in text order, so these are
     * still null when info is built and each class is loaded there once.
     */
    static Class asnIntegerClass;
    static Class recipientIdentifierClass;
    static Class	keyEncryptionAlgorithmIdentifierClass;
    static Class asnOctetStringClass;

    /**
     * Create an empty KeyTransRecipientInfo
     */
    public KeyTransRecipientInfo() {
	// Leaves every member unset, ready for decoding.
	super(info);
    }

    /**
     * Create a KeyTransRecipientInfo
     */
    public KeyTransRecipientInfo(RecipientIdentifier rid,
				 KeyEncryptionAlgorithmIdentifier keyEncrAlg,
				 byte[] encryptedKey) {
	// The version is chosen from the kind of rid: 0 for an issuer and serial number choice, 2
	// otherwise.
	super(info);
	
	// With regard to the definition for CMSVersion, version should
	// be 0 if the RecipientIdentifier is the CHOICE issuerAndSerialNumber,
	// and version should be 2 if RecipientIdentifier is the CHOICE
	// subjectKeyIdentifier.
	setValue(0, new AsnInteger(rid.isCertId() ? 0 : 2));

	// The index must match the member table: 1 holds the rid.
	setValue(1, rid);
	setValue(2, keyEncrAlg);
	setValue(3, new AsnOctetString(encryptedKey));
    }


    /**
     * Create a KeyTransRecipientInfo that wraps the specified key using
     * the specified certificate's public key (and the default algorithm
     * for the certificate's public key).
     */
    public KeyTransRecipientInfo(Certificate cert, boolean useSubjKeyId,
				 byte[] key)
    throws NoSuchAlgorithmException, NoSuchPaddingException,
	   IllegalBlockSizeException, AsnException {
			    
	// initialize a recipientInfo with the specified cert,
	// and a recipientIdentifier that points to the cert (in terms of
	// its issuer and issuer serial number, or its subjectKeyIdentifier
	// extension if useSubjKeyId is true).
	this(new RecipientIdentifier(cert, useSubjKeyId),
	     null, new byte[0]);

	// The public-key constructor turns key and parameter errors into Error, so callers only see
	// the checked exceptions it declares.
	try {
	    init(cert, key, null, null);
	} catch (InvalidKeyException ike) {
	    throw new Error(ike.toString());
	} catch (InvalidAlgorithmParameterException ike) {
	    throw new Error(ike.toString());
	}
    }


    /**
     * Create a KeyTransRecipientInfo that wraps the specified key using
     * the specified certificate's public key and the requested algorithm.
     * The AlgorithmParameters are
     * relative to the algName
     */
    public KeyTransRecipientInfo(Certificate cert, boolean useSubjKeyId,
				 byte[] key, String algName,
				 AlgorithmParameters algParams)
    throws NoSuchAlgorithmException, NoSuchPaddingException,
	   IllegalBlockSizeException, InvalidKeyException,
	   InvalidAlgorithmParameterException, AsnException {

	// initialize a recipientInfo with the specified cert,
	// and a recipientIdentifier that points to the cert (in terms of
	// its issuer and issuer serial number, or its subjectKeyIdentifier
	// extension if useSubjKeyId is true)
	this(new RecipientIdentifier(cert, useSubjKeyId),
	     null, new byte[0]);

	// The first three fields come from the delegated constructor with a null algorithm and an
	// empty key; init replaces them, so the object is incomplete until init returns.
	init(cert, key, algName, algParams);
    }


    /**
     * Get the RecipientIdentifier identifying the recipient of the
     * enveloped data
     *
     * @return The RecipientIdentifier
     */
    public RecipientIdentifier getRecipId() {
	// Throws ClassCastException if member 1 holds something other than a RecipientIdentifier.
	return (RecipientIdentifier) getValue(1);
    }


    /**
     * Get the issuer attribute of the RecipientIdentifier
     * identifying the recipient of the enveloped data
     *
     * @return The Issuer Name or null
     */
    public Name	getIssuer() {
	RecipientIdentifier rid = getRecipId();
	// Null when the rid is a subject key identifier, since only the cert id choice has an issuer.
	return rid.isCertId() ?
	    rid.getCertId().getIssuer() :
	    null;
    }


    /**
     * Get the serialNum attribute of the RecipientIdentifier
     * identifying the recipient of the enveloped data
     *
     * @return The serial number of the certificate of the recipient or
     * null.
     */
    public BigInteger getSerialNum() {
	RecipientIdentifier rid = getRecipId();
	// Null for the subject key identifier choice, as in getIssuer.
	return rid.isCertId() ?
	    rid.getCertId().getSerialNum() :
	    null;
    }

    /**
     * A missing class is a packaging fault, so it is raised as NoClassDefFoundError rather than a
     * checked exception.
     */
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
