package com.pribenix.cms;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkcs.pkcs7.BaseSignerInfo;
import com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifier;
import com.pribenix.pkcs.pkcs7.DigestEncryptionAlgorithmIdentifier;

import java.security.AlgorithmParameters;

/**
 * Representation of the ASN.1 type SignerInfo
 */
public class SignerInfo
    extends BaseSignerInfo
{
    /**
     * Name of the Version member
     */
    public static final String VERSION = "Version";

    /**
     * Name of the Signer Identifier member
     */
    public static final String SID = "Signer Identifier";

    /**
     * Name of the Digest Algorithm member
     */
    public static final String DIGEST_ALG = "Digest Algorithm";

    /**
     * Name of the Signed Attributes member
     */
    public static final String SIGNED_ATTRIBUTES = "Signed Attributes";

    /**
     * Name of the Signature Algorithm member
     */
    public static final String SIGNATURE_ALG = "Signature Algorithm";

    /**
     * Name of the Signature member
     */
    public static final String SIGNATURE = "Signature";

    /**
     * Name of the Unsigned Attributes member
     */
    public static final String UNSIGNED_ATTRIBUTES = "Unsigned Attributes";

    /**
     * Default constructor
     */
    public SignerInfo ()
    {
        // Builds an empty SignerInfo laid out by the member table, with no values set; callers or
        // a decoder fill the members.
        super (info);
    }

    /**
     * Constructor
     *
     * @param  signer    the signer of the information
     * @param  digestAlg the AlgorithmIdentifier of the digest algorithm
     * @param  digestEncAlg the AlgorithmIdentifier of the digest encryption algorithm
     * @param  signature the byte signature data
     */
    public SignerInfo (SignerIdentifier signer,
                       DigestAlgorithmIdentifier digestAlg,
                       DigestEncryptionAlgorithmIdentifier digestEncAlg,
                       byte[] signature)
    {
        // Leaves signed and unsigned attributes absent; the digest encryption algorithm is later
        // combined with the digest name into a signature algorithm identifier.
        this (signer, digestAlg, digestEncAlg, signature, null, null);
    }

    /**
     * Same as the four-argument constructor, but takes a signature algorithm identifier directly
     * instead of deriving one.
     */
    public SignerInfo (SignerIdentifier signer,
                       DigestAlgorithmIdentifier digestAlg,
                       CMSSignatureAlgorithmIdentifier sigAlgId,
                       byte[] signature)
    {
        this (signer, digestAlg, sigAlgId, signature, null, null);
    }

    /**
     * Constructor
     *
     * @param  signer    the signer of the information
     * @param  algorithm the algorithm identifier as a String
     * @param  signature the byte signature data
     * @param  signedAttrs the Signed Attributes
     * @param  unsignedAttrs the Unsigned Attributes
     */
    public SignerInfo (SignerIdentifier signer,
                       String algorithm,
                       byte[] signature,
                       com.pribenix.pkcs.pkcs6.Attributes signedAttrs,
                       com.pribenix.pkcs.pkcs6.Attributes unsignedAttrs)
    {
        // Splits a combined signature algorithm name into its digest part and its digest
        // encryption part through the algorithm map, then delegates.
        this (signer,
              sigToDigId (algorithm),
              sigToDigEncId (algorithm),
              signature,
              signedAttrs,
              unsignedAttrs);
    }

    /**
     * Looks up the digest algorithm paired with the given signature algorithm name in the map;
     * parameters are always left null.
     */
    private final static DigestAlgorithmIdentifier sigToDigId (String algorithm)
    {
        algorithm = AsnAlgorithmMap.getName ("SignatureAlgorithms",
                                             "DigestAlgorithms",
                                             algorithm);

        return (new DigestAlgorithmIdentifier (algorithm,
                                               (AlgorithmParameters)null));
    }

    /**
     * Looks up the digest encryption algorithm paired with the given signature algorithm name;
     * parameters are always left null.
     */
    private final static DigestEncryptionAlgorithmIdentifier sigToDigEncId
                                                (String algorithm)
    {
        algorithm = AsnAlgorithmMap.getName ("SignatureAlgorithms",
                                             "DigestEncryptionAlgorithms",
                                             algorithm);

        return (new DigestEncryptionAlgorithmIdentifier (algorithm,
                                                (AlgorithmParameters)null));
    }

    /**
     * Maps a signature algorithm name through the digest encryption table, so the stored signature
     * algorithm member uses the name found in that table rather than the name passed in.
     */
    private final static CMSSignatureAlgorithmIdentifier sigToConstrainedSigId
                                                (String algorithm)
    {
        algorithm = AsnAlgorithmMap.getName ("SignatureAlgorithms",
                                             "DigestEncryptionAlgorithms",
                                             algorithm);

        return (new CMSSignatureAlgorithmIdentifier (algorithm,
                                                (AlgorithmParameters)null));
    }

    /**
     * Builds a "<digest>with<encryption>" signature name unless the encryption name already
     * contains "with", in which case it is used unchanged.
     */
    private final static CMSSignatureAlgorithmIdentifier digEncToSigId (String digAlg,
                                                                        String digEncAlg)
    {
        String alg = null;

        // A name such as "SHA1withECDSA" is taken whole; "ECDSA" with digest "SHA1" becomes
        // "SHA1withECDSA".
        if (digEncAlg.indexOf ("with") < 0)
        {
            int slash = digEncAlg.indexOf ("/");
            // A slash at index 0 does not count, so a name starting with "/" is appended whole.
            if (slash > 0)
            {
                // Use only the part before the slash
                alg = digAlg + "with" + digEncAlg.substring (0, slash);
            }
            else
                alg = digAlg + "with" + digEncAlg;
        }
        else
            alg = digEncAlg;

        return (new CMSSignatureAlgorithmIdentifier (alg,
                                                (AlgorithmParameters)null));
    }

    /**
     * Constructor
     *
     * @param  signer      the signer of the information
     * @param  digestAlg   the AlgorithmIdentifier of the digest algorithm
     * @param  digestEncAlg the AlgorithmIdentifier of the digest encryption algorithm
     * @param  signature   the byte signature data
     * @param  signedAttrs the Signed Attributes
     * @param  unsignedAttrs the Unsigned Attributes
     */
    public SignerInfo (SignerIdentifier signer,
                       DigestAlgorithmIdentifier digestAlg,
                       DigestEncryptionAlgorithmIdentifier digestEncAlg,
                       byte[] signature,
                       com.pribenix.pkcs.pkcs6.Attributes signedAttrs,
                       com.pribenix.pkcs.pkcs6.Attributes unsignedAttrs)
    {
        // Both algorithm identifiers must be non-null, since their names are read here before
        // delegating.
        this (signer,
              digestAlg,
              digEncToSigId (digestAlg.getAlgorithm(), digestEncAlg.getAlgorithm()),
              signature,
              signedAttrs,
              unsignedAttrs);
    }

    public SignerInfo (SignerIdentifier signer,
                       DigestAlgorithmIdentifier digestAlg,
                       CMSSignatureAlgorithmIdentifier sigAlgId,
                       byte[] signature,
                       com.pribenix.pkcs.pkcs6.Attributes signedAttrs,
                       com.pribenix.pkcs.pkcs6.Attributes unsignedAttrs)
    {
        // Members are set by position in the member table: 0 version, 1 signer id, 2 digest, 3
        // signed attributes, 4 signature algorithm, 5 signature, 6 unsigned attributes.
        super (info);

        // Version 3 is used when the signer is identified by key id, otherwise version 1.
        setValue (0, new AsnInteger (signer.isKeyId() ? 3 : 1));
        setValue (1, signer);
        setValue (2, digestAlg);
        // Optional members are left unset when null, so they are omitted rather than stored empty.
        if (signedAttrs != null)
        {
            setValue (3, new IgnorableAttributes (signedAttrs));
        }
        // The given identifier is not stored directly; only its name is rerouted through the map
        // lookup.
        setValue (4, sigToConstrainedSigId (sigAlgId.getAlgorithm()));

        // A null signature leaves the signature member unset.
        if (signature != null)
        {
            setValue (5, new AsnOctetString (signature));
        }
        if (unsignedAttrs != null)
        {
            setValue (6, new IgnorableAttributes (unsignedAttrs));
        }
    }

    /**
     * Gets the SignerIdentifier that identifies the signer of the information
     *
     * @return The SignerIdentifier that identifies the signer of the
     *         information.
     */
    public SignerIdentifier getSigner ()
    {
        // Position 1 holds the signer identifier as set by the constructor.
        return ((SignerIdentifier)getValue (1));
    }

    /**
     * Gets the SignedAttributes
     * <p>
     * The SignedAttributes may be null if none were included.
     * @return The SignedAttributes
     */
    public com.pribenix.pkcs.pkcs6.Attributes getSignedAttributes ()
    {
        // Returns null when no signed attributes were set.
        return ((com.pribenix.pkcs.pkcs6.Attributes)getValue (3));
    }

    /**
     * Gets the UnsignedAttributes
     * <p>
     * The UnsignedAttributes may be null if none were included.
     * @return The UnsignedAttributes
     */
    public com.pribenix.pkcs.pkcs6.Attributes getUnsignedAttributes ()
    {
        // Returns null when no unsigned attributes were set.
        return ((com.pribenix.pkcs.pkcs6.Attributes)getValue (6));
    }

    // member information table
    private static AsnMember[] info =
    {
        new AsnMember (SignerInfo.asnIntegerClass
                       == null ?
                       SignerInfo.asnIntegerClass = classForName
                                            ("com.pribenix.asn.AsnInteger")
                       : SignerInfo.asnIntegerClass,
                       VERSION,
                       false),
        new AsnMember (SignerInfo.signerIdentifierClass
                       == null ?
                       SignerInfo.signerIdentifierClass = classForName
                                            ("com.pribenix.cms.SignerIdentifier")
                       : SignerInfo.signerIdentifierClass,
                       SID,
                       false),
        new AsnMember (SignerInfo.digestAlgorithmIdentifierClass
                       == null ?
                       SignerInfo.digestAlgorithmIdentifierClass = classForName
                                            ("com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifier")
                       : SignerInfo.digestAlgorithmIdentifierClass,
                       DIGEST_ALG,
                       false),
        new AsnMember (SignerInfo.ignorableAttributesClass
                        == null ?
                        SignerInfo.ignorableAttributesClass = classForName
                                            ("com.pribenix.cms.IgnorableAttributes")
                                            : SignerInfo.ignorableAttributesClass,
                       SIGNED_ATTRIBUTES,
                       tagAuthAttributes,
                       true),
        new AsnMember (SignerInfo.cmsSignatureAlgorithmIdentifierClass
                        == null ?
                        SignerInfo.cmsSignatureAlgorithmIdentifierClass = classForName
                                            ("com.pribenix.cms.CMSSignatureAlgorithmIdentifier")
                                            : SignerInfo.cmsSignatureAlgorithmIdentifierClass,
                       SIGNATURE_ALG,
                       false),
        new AsnMember (SignerInfo.asnOctetStringClass
                       == null ?
                       SignerInfo.asnOctetStringClass = classForName
                                            ("com.pribenix.asn.AsnOctetString")
                       : SignerInfo.asnOctetStringClass,
                       SIGNATURE,
                       false),
        new AsnMember (SignerInfo.ignorableAttributesClass
                        == null ?
                        SignerInfo.ignorableAttributesClass = classForName
                                            ("com.pribenix.cms.IgnorableAttributes")
                                            : SignerInfo.ignorableAttributesClass,
                       UNSIGNED_ATTRIBUTES,
                       tagUnauthAttributes,
                       true)
    };

    /**
     * Filled lazily by the member table initializer; the table's order matches the positions used
     * by setValue and getValue.
     */
    static Class asnIntegerClass;
    static Class signerIdentifierClass;
    static Class digestAlgorithmIdentifierClass;
    static Class ignorableAttributesClass;
    static Class cmsSignatureAlgorithmIdentifierClass;
    static Class asnOctetStringClass;

    /**
     * Turns a missing class into an Error, as the lookup runs inside a static initializer that
     * cannot throw checked exceptions.
     */
    static Class classForName (String nm)
    {
        try
        {
            return Class.forName (nm);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError (cnfe.getMessage ());
        }
    }

}//SignerInfo
