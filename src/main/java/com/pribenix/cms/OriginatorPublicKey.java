package com.pribenix.cms;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.PublicKeyAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.StaticLog;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

/**
 *        OriginatorPublicKey ::= SEQUENCE {
 *            algorithm AlgorithmIdentifier,
 *            publicKey BIT STRING }
 *
 */
public class OriginatorPublicKey extends AsnSequence {

    public static final String ALGORITHM = "Public Key Algorithm";
    public static final String KEY = "Public Key";

    /**
     * Index 0 is the algorithm, index 1 the BIT STRING key.
     */
    private static AsnMember[] info = {

	new AsnMember(OriginatorPublicKey.originatorKeyAlgorithmIdentifierClass == null ?
		      (OriginatorPublicKey.originatorKeyAlgorithmIdentifierClass =
		       loadClass("com.pribenix.cms.OriginatorKeyAlgorithmIdentifier")) :
		      OriginatorPublicKey.originatorKeyAlgorithmIdentifierClass,
		      ALGORITHM, false),

	new AsnMember(OriginatorPublicKey.asnBitStringClass == null ?
		      (OriginatorPublicKey.asnBitStringClass =
		       loadClass("com.pribenix.asn.AsnBitString")) :
		      OriginatorPublicKey.asnBitStringClass,
		      KEY, false)
    };

    static Class originatorKeyAlgorithmIdentifierClass;
    static Class asnBitStringClass;



    /**
     * create an originator public key with a null value
     *
     */

    public OriginatorPublicKey() {
	super(info);
    }


    /**
     * create an originator public key from an algorithm identifier
     * and an encoded public key
     */
    public OriginatorPublicKey(OriginatorKeyAlgorithmIdentifier algId,
			       AsnBitString encodedPublicKey) {

	super(info);
	setValue(0, algId);
	setValue(1, encodedPublicKey);
    }


    /**
     * Create an originatorPublicKey
     * from a specification of the algorithm and the raw key bytes
     */
    public OriginatorPublicKey(String algorithmName, byte[] key) {
	// Builds an identifier with no parameters; they are recovered from the sender key in getKey.
	this(new OriginatorKeyAlgorithmIdentifier(algorithmName, null), new AsnBitString(key));
    }

    /**
     * create an originator publicKey
     * from a subject public key info
     */
    public OriginatorPublicKey(SubjectPublicKeyInfo spki) {
	super(info);
	OriginatorKeyAlgorithmIdentifier orgAlgId = 
	    new OriginatorKeyAlgorithmIdentifier((AsnObjectId) ((PublicKeyAlgorithmIdentifier) spki.getValue(0)).getValue(0), null);
	
	setValue(0, orgAlgId);
	setValue(1, spki.getValue(1));
    }

    /**
     * get the raw key from the public key
     */

    public byte[] getRawKey() {
	// Returns the bit string contents without an unused-bits count.
	return ((AsnBitString) getValue(1)).getRawValue();
    }

    /**
     *
     * decode the OriginatorPublicKey into a publicKey using the
     * default provider - does basic key verification.
     *
     * @param senderKey the initial public key of the sender to obtain
     * the parameters from.
     */

    public PublicKey getKey(PublicKey senderKey)
    throws NoSuchAlgorithmException, InvalidKeyException {

	try {
	    // A null provider selects the default, so NoSuchProviderException cannot happen here and
	    // is raised as Error.
	    return getKey(senderKey, null);
	} catch (NoSuchProviderException e) {
	    StaticLog.write(CMSLogFacility.getFacility(),
			    2, e);
	    throw new Error(e.toString());
	}
    }


    /**
     * decode the originatorPublicKey into a publicKey using the provider
     * specified  - does basic key verification.
     *
     * @param senderKey the initial public key of the sender to obtain
     * the parameters from.
     * @param provider the provider to use
     */
    public PublicKey getKey(PublicKey senderKey, String provider)
    throws NoSuchAlgorithmException, NoSuchProviderException,
	   InvalidKeyException {


	try {

	    // get the parameter information from the provided public key

	    SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();

	    // The sender key supplies the algorithm parameters that this structure does not carry.
	    spki.decode(SecurityUtils.getX509Encoded(senderKey),
			2);

	    // compare the algorithm of the sender key with the algorithm
	    // decoded from the OriginatorPublicKey.

	    AlgorithmIdentifier spkiAlgId = (AlgorithmIdentifier) spki.getValue(0);
	    // The OID must match or the spliced key would be paired with wrong parameters.
	    AlgorithmIdentifier myAlgId = (AlgorithmIdentifier) getValue(0);

	    // compare the OIDs

	    if (!spkiAlgId.getValue(0).equals(myAlgId.getValue(0))){
		// Mismatched OIDs raise InvalidKeyException naming both of them.
		throw new InvalidKeyException(CMSLogFacility.getString("OPK_KeyIdMismatch", new Object[] {spkiAlgId.getValue(0), myAlgId.getValue(0)} ));
	    }

		// replace the decoded public key in spki with the public key
	    // from the publicKey info

	    spki.setValue(1, getValue(1));

	    // return the key built from spki
	    return spki.getKey(provider);
	} catch (AsnException e) {
	    // Decoding and key spec failures are both reported as NoSuchAlgorithmException.
	    StaticLog.write(CMSLogFacility.getFacility(),
			    2, e);
	    throw new NoSuchAlgorithmException(e.toString());
	} catch (InvalidKeySpecException e) {
	    StaticLog.write(CMSLogFacility.getFacility(),
			    2, e);
	    throw new NoSuchAlgorithmException(e.toString());
	}
    }



    /**
     * Get the name of the algorithm associated with this identifier
     *
     * @return The algorithm name
     *
     */
    public String getAlgorithm() {
	// Uses the name mapping of the algorithm identifier.
	return ((OriginatorKeyAlgorithmIdentifier) getValue(0)).getAlgorithm();
    }

    /**
     * Get the OID which identifies the algorithm
     *
     * @return The algorithm's object identifier
     */
    public String getObjectIdentifier() {
	return ((OriginatorKeyAlgorithmIdentifier) getValue(0)).getObjectIdentifier();
    }

    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}

    }
}
