package com.pribenix.cms;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.ExtensionFactory;
import com.pribenix.utils.ArrayUtils;

/**
 * ASN.1 structure that represents the recipient keys
 * identifier
 * for the recipient's public key used by sender in
 * key management.
 * <pre>
 * <code>
 * KeyAgreeRecipientIdentifier ::= CHOICE {
 * issuerAndSerialNumber IssuerAndSerialNumber,
 * rKeyId [0] IMPLICIT RecipientKeyIdentifier}
 * </code>
 * </pre>
 */
public class KeyAgreeRecipientIdentifier extends AsnChoice {
    /**
     * Tag value indicating an implicitly tagged
     * RecipientKeyIdentifier
     */
    public final static AsnTag recipKeyIdTag = new AsnTag(0L, false);

    /** Alternative name of first member structure */
    public final static String ISSUER_AND_SERIAL = "Issuer And Serial Number";

    /** Alternative name of second member structure */
    public final static String RECIP_KEY_ID = "Recipient Key Identifier";

    /**
     * The member order fixes the CHOICE alternatives: the untagged IssuerAndSerialNumber first,
     * then the RecipientKeyIdentifier under implicit tag [0]. Each class is loaded by name and
     * cached in a static field so later references reuse it.
     */
    private static AsnMember[] info = {
            new AsnMember(KeyAgreeRecipientIdentifier.issuerAndSerialClass ==  null ? (KeyAgreeRecipientIdentifier.issuerAndSerialClass =
                   loadClass("com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber")) :
                    KeyAgreeRecipientIdentifier.issuerAndSerialClass
                    , ISSUER_AND_SERIAL, false),
            new AsnMember(KeyAgreeRecipientIdentifier.recipientKeyIdClass == null ? (KeyAgreeRecipientIdentifier.recipientKeyIdClass =
                   loadClass("com.pribenix.cms.RecipientKeyIdentifier")) :
                    KeyAgreeRecipientIdentifier.recipientKeyIdClass,
                    RECIP_KEY_ID, recipKeyIdTag, false)
    };

    /**
     * These fields are assigned while the member table above is built. The initializer only reads
     * them while they are still null, because this declaration has no initializer of its own that
     * could overwrite them afterwards.
     */
    static Class issuerAndSerialClass, recipientKeyIdClass;

    /** Constructor */
    public KeyAgreeRecipientIdentifier()
    {
        // Leaves the choice unset so the object can be filled by decoding. isCertId, isKeyId and
        // the getters depend on defaultTag, which is only meaningful once a choice has been set or
        // decoded.
        super(info);
    }

    /**
     * Constructs the structure using the passed in
     * IssuerAndSerialNumber
     *
     * @param idAndSno the identifier containing the
     * recipient certificate issuer and serial number
     */
    public KeyAgreeRecipientIdentifier(IssuerAndSerialNumber idAndSno) {
        // The chosen alternative is keyed by the value's own tag. An IssuerAndSerialNumber is a
        // SEQUENCE, so isCertId later tests against the SEQUENCE tag.
        super(info, idAndSno.getTag(), idAndSno);
    }

    /**
     * Constructs the structure using the passed in
     * RecipientKeyIdentifier
     *
     * @param recipKeyId the recipient key identification
     */
    public KeyAgreeRecipientIdentifier(RecipientKeyIdentifier recipKeyId) {
        // The implicit [0] tag, not the tag of RecipientKeyIdentifier itself, selects this
        // alternative. isKeyId compares against this same tag.
        super(info, recipKeyIdTag, recipKeyId);
    }

    /**
     * Constructs the structure from a recipient certificate
     *
     * @param cert the recipient certificate from which to
     * get either the issuer and serial number or the
     * key identifier
     * @param useKeyId true if the key identifier (the
     * SubjectKeyIdentifier extension of the certificate)
     * is to be used and false for the issuer and serial
     * number
     * @exception AsnException if there is a problem
     * getting the issuer and serial number from the
     * certificate or there is no SubjectKeyIdentifier
     * extension in the certificate
     */
    public KeyAgreeRecipientIdentifier(Certificate cert, boolean useKeyId) throws AsnException {
            // The choice stays empty until one of the branches below sets it. If an exception is
            // thrown, the object is never returned.
            super(info);
            if (!useKeyId) {
                // Element 1 of TBSCertificate is read as the serial number. This assumes the
                // version element occupies slot 0, so the cast fails if the structure is laid out
                // differently.
                IssuerAndSerialNumber idAndSno = new IssuerAndSerialNumber(
                        cert.getIssuerName(), ((AsnInteger)
                                cert.getTBSCertificate().
                                getValue(1)).getBigInteger());
                setChoice(idAndSno.getTag(), idAndSno);
            }
            else {
                // The extension is looked up by its display name, and its value is expected to be
                // an OCTET STRING. A null result means the certificate carries no such extension.
                AsnOctetString keyId = (AsnOctetString)
                        (new ExtensionFactory(cert.getExtensions())).
                        getExtension("Subject Key Identifier");
                // Without a key identifier this alternative cannot be built, so construction fails
                // rather than falling back to issuer and serial number.
                if (keyId == null) {
                    throw new AsnException(
                            CMSLogFacility.getString("SI_NoKeyIdInCert",
                            new Object[]{cert.toFriendlyString(4)}));
                }
                setChoice(recipKeyIdTag,
                        new RecipientKeyIdentifier(keyId.getValue()));
            }
    }

    /**
     * Determines if the structure contains an
     * IssuerAndSerialNumber
     *
     * @return true if the structure contains an
     * IssuerAndSerialNumber and false otherwise
     */
    public boolean isCertId() {
        // The issuer/serial alternative is recognised only by its universal SEQUENCE tag.
        return defaultTag.equals(AsnTag.TagSequence);
    }

    /**
     * Determines if the structure contains a
     * RecipientKeyIdentifier
     *
     * @return true if the structure contains a
     * RecipientKeyIdentifier and false otherwise
     */
    public boolean isKeyId() {
        return defaultTag.equals(recipKeyIdTag);
    }

    /**
     * Gets the IssuerAndSerialNumber from the structure
     * if it is present
     *
     * @return the issuer and serial number or null if
     * the structure does not contain an
     * IssuerAndSerialNumber
     */
    public IssuerAndSerialNumber getCertId() {
        return isCertId() ? (IssuerAndSerialNumber)getChoice() : null;
    }

    /**
     * Gets the RecipientKeyIdentifier from the
     * structure if it is present
     *
     * @return the recipient key identification or null
     * if the structure does not contain a
     * RecipientKeyIdentifier
     */
    public RecipientKeyIdentifier getKeyId() {
        return isKeyId() ? (RecipientKeyIdentifier)getChoice() : null;
    }

    /**
     * Matches the passed in issuer and serial number
     * or key identifier with the structure's
     * issuer and serial number or the
     * RecipientKeyIdentifer, depending on what is
     * present in the structure
     *
     * @param idAndSno the identifier containing the
     * issuer and serial number to be matched
     * @param keyId the RecipientKeyIdentifier to be
     * matched
     * @return true if the passed in issuer and serial
     * number matches the structure's issuer and serial
     * number or the structure's RecipientKeyIdentifier
     * matches the passed in RecipientKeyIdentifier
     */
    public boolean matches(IssuerAndSerialNumber idAndSno, byte[] keyId) {
        // If the issuer/serial pair is absent, or this identifier holds a key id, only the key id
        // path is tried. If both arguments are null, or the kinds do not match, the result is
        // false.
        if (idAndSno == null || !isCertId()) {
            return ((keyId != null) && isKeyId() ?
                    ArrayUtils.areEqual(getKeyId().getKeyId(), keyId) : false);
        }
        // Reached only when both sides are issuer/serial. The result relies on equals as
        // implemented by the ASN.1 value.
        return getChoice().equals(idAndSno);
    }

    /**
     * A missing class is turned into an Error, because the member tables cannot be built without
     * it.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
