/*
 * Models the CHOICE of how an originator is identified: by issuer and serial number, by subject
 * key identifier, or by its own public key. The static info array lists the three alternatives, in
 * the same order as the CHOICE, to the EntityIdentifier superclass. Each constructor passes info
 * plus the tag and value of one alternative, and isPubKey and getPubKey read back which one was
 * chosen. The Class fields are filled while info is built; because they have no initializers of
 * their own, the values loaded then are kept.
 */
package com.pribenix.cms;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber;
import com.pribenix.pkix.pkix1explicit.Certificate;

/**
 *        OriginatorIdentifierOrKey ::= CHOICE {
 *            issuerAndSerialNumber IssuerAndSerialNumber,
 *            subjectKeyIdentifier [0] SubjectKeyIdentifier,
 *            originatorKey [1] OriginatorPublicKey }
 *
 */
public class OriginatorIdentifierOrKey extends EntityIdentifier {


    // Tags for the 'originatorKey' context choice option.
    public static final String PUB_KEY = "Originator Key";
    /**
     * Tag number 1 matches the [1] that marks originatorKey in the CHOICE.
     */
    public static final AsnTag pubKeyTag = new AsnTag(1L, false);




    // The definition of this OriginatorIdentifierOrKey object
    private static AsnMember[] info = {

	new AsnMember(OriginatorIdentifierOrKey.issuerAndSerialNumberClass == null ?
		      (OriginatorIdentifierOrKey.issuerAndSerialNumberClass =
		       loadClass("com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber")) :
		      OriginatorIdentifierOrKey.issuerAndSerialNumberClass,
		      "Issuer And Serial Number", false),

	new AsnMember(OriginatorIdentifierOrKey.asnOctetStringClass == null ? 
		      (OriginatorIdentifierOrKey.asnOctetStringClass =
		       loadClass("com.pribenix.asn.AsnOctetString")) :
		      OriginatorIdentifierOrKey.asnOctetStringClass,
		      "Subject Key Identifier", subjKeyIdTag, false),

	new AsnMember(OriginatorIdentifierOrKey.originatorPublicKeyClass == null ?
		      (OriginatorIdentifierOrKey.originatorPublicKeyClass =
		       loadClass("com.pribenix.cms.OriginatorPublicKey")) :
		      OriginatorIdentifierOrKey.originatorPublicKeyClass,
		      PUB_KEY, pubKeyTag, false)
    };

    static Class	issuerAndSerialNumberClass;
    static Class	asnOctetStringClass;
    static Class	originatorPublicKeyClass;
    

    
    /**
     * Create an empty originator identifier
     */
    public OriginatorIdentifierOrKey() {
	super(info);
    }


    /**
     * create an originator on the issuerAndSerialNumber
     */
    public OriginatorIdentifierOrKey(IssuerAndSerialNumber issuerAndSerialNum) {
	// The issuerAndSerialNumber alternative carries no context tag, so the value's own tag is what
	// selects it.
	super(info, issuerAndSerialNum.getTag(), issuerAndSerialNum);
    }

    /**
     * create an originator on the subjectKeyIdentifier
     */
    public OriginatorIdentifierOrKey(byte[] subjectKeyId) {
	// The raw identifier bytes are wrapped as an OCTET STRING and chosen under subjKeyIdTag.
	super(info, subjKeyIdTag, new AsnOctetString(subjectKeyId));
    }

    /**
     * build an originator identifier as a publicKey
     */
    public OriginatorIdentifierOrKey(OriginatorPublicKey publicKey) {
	super(info, pubKeyTag, publicKey);
    }

    public OriginatorIdentifierOrKey(Certificate originatorCert,
				     boolean isSubjKeyId)
    throws AsnException {

	// The superclass builds the identifier from the certificate, using isSubjKeyId to choose the
	// form; encoding problems surface as AsnException.
	super(info, originatorCert, isSubjKeyId);
    }

    /**
     * Is this an 'originatorKey' entity?
     */
    public boolean isPubKey() {
	// True only when the chosen alternative's tag equals pubKeyTag.
	return defaultTag.equals(pubKeyTag);
    }

    /**
     * get the publicKey  if it is set
     */

    public OriginatorPublicKey getPubKey() {
	// Returns null for the other two alternatives, so callers must check isPubKey or test for null
	// before using the result.
	return isPubKey() ? (OriginatorPublicKey) getChoice() : null;
    }

    /**
     * A missing class is turned into NoClassDefFoundError, which fails static initialisation of
     * info.
     */
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
