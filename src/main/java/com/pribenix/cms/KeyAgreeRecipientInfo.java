package com.pribenix.cms;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber;
import com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier;
import com.pribenix.pkix.CertUtils;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.security.RandomManager;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.StaticLog;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

/**
 * The representation of a KeyAgreeRecipientInfo structure
 * that is used to transfer session (shared) key.
 * (This allows detail for including originator information
 * from either their originator certificate or originator
 * certificate chain or originator public key rather than
 * just the originator certificate.)
 * <pre>
 * <code>
 * KeyAgreeRecipientInfo ::= SEQUENCE {
 * version CMSVersion, -- always set to 3
 * originator [0] EXPLICIT OriginatorIdentifierOrKey,
 * ukm [1] EXPLICIT UserKeyingMaterial OPTIONAL,
 * keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
 * recipientEncryptedKeys RecipientEncryptedKeys
 * }
 * </code>
 * </pre>
 */
public class KeyAgreeRecipientInfo extends AsnSequence {

    /**
     * This is shared by all instances and replaced on every construction. Both reads and writes go
     * through the shared singleton, and generation synchronizes on the object itself.
     */
    private static SecureRandom random = null;

    // name of 1st member structure
    public final static String VERSION = "Version";

    // alternative name of 2nd member structure
    public final static String ORIGINATOR = "Originator";

    // alternative name of 3rd member structure
    public final static String UKM = "User Keying Material";

    // alternative name of 4th member structure
    public final static String KEY_ENC_ALG = "Key Encryption Algorithm";

    // alternative name of 5th member structure
    public final static String ENCRYPTED_KEYS = "Encrypted Keys";
    /**
     * The originator and ukm fields are EXPLICIT [0] and [1]. The true flag marks the tags as
     * constructed, since they wrap an inner encoding.
     */
    public static final AsnTag originatorTag = new AsnTag(0L, true);
    public static final AsnTag ukmTag = new AsnTag(1L, true);
    /**
     * The order must match the SEQUENCE: version, originator, ukm, key encryption algorithm,
     * encrypted keys. The setValue/getValue indexes 0 through 4 rely on this order. Only ukm is
     * optional.
     */
    private static AsnMember[] info = {new AsnMember(KeyAgreeRecipientInfo.asnIntegerClass == null ?
            (KeyAgreeRecipientInfo.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")) :
            KeyAgreeRecipientInfo.asnIntegerClass,
            VERSION, false),
            new AsnMember(KeyAgreeRecipientInfo.originatorIdentifierOrKeyClass == null ?
                    (KeyAgreeRecipientInfo.originatorIdentifierOrKeyClass =
                            loadClass("com.pribenix.cms.OriginatorIdentifierOrKey")) :
                    KeyAgreeRecipientInfo.originatorIdentifierOrKeyClass,
                    ORIGINATOR, originatorTag, false),
            new AsnMember(KeyAgreeRecipientInfo.asnOctetStringClass == null ?
                    (KeyAgreeRecipientInfo.asnOctetStringClass =
                            loadClass("com.pribenix.asn.AsnOctetString")) :
                    KeyAgreeRecipientInfo.asnOctetStringClass,
                    UKM, ukmTag, true),
            new AsnMember(KeyAgreeRecipientInfo.keyEncryptionAlgIdClass == null ?
                    (KeyAgreeRecipientInfo.keyEncryptionAlgIdClass =
                            loadClass("com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier")) :
                    KeyAgreeRecipientInfo.keyEncryptionAlgIdClass,
                    KEY_ENC_ALG, false),
            new AsnMember(KeyAgreeRecipientInfo.recipientEncryptedKeysClass == null ?
                    (KeyAgreeRecipientInfo.recipientEncryptedKeysClass =
                            loadClass("com.pribenix.cms.RecipientEncryptedKeys")) :
                    KeyAgreeRecipientInfo.recipientEncryptedKeysClass,
                    ENCRYPTED_KEYS, false)};

    /**
     * These are caching fields filled during the info initializer, in the same way as in
     * KeyAgreeRecipientIdentifier.
     */
    static Class asnIntegerClass, originatorIdentifierOrKeyClass,
            asnOctetStringClass, keyEncryptionAlgIdClass,
            recipientEncryptedKeysClass;

    /**
     * Constructs an object capable of decoding
     * KeyAgreeRecipientInfo
     */
    public KeyAgreeRecipientInfo()
    {
        super(info);
        // The random source is set even for decoding, although only sending code uses it.
        setRandom();
    }

    /**
     * Constructs the structure from the passed in values
     *
     * @param originator the originator identification
     * @param ukm the User Keying Material used in
     * generating the Key Encryption Key
     * @param keyEncAlgId the Key Encryption Algorithm
     * identifier that identifies the algorithm used
     * by the originator to generate the public key
     * used in encrypting the Content Encryption Key
     * @param encKeys the RecipientEncryptedKeys
     */
    public KeyAgreeRecipientInfo(OriginatorIdentifierOrKey originator,
            byte[] ukm, KeyEncryptionAlgorithmIdentifier keyEncAlgId,
            RecipientEncryptedKeys encKeys) {
        super(info);
        // Version is always 3 for this structure.
        setValue(0, new AsnInteger(3));
        setValue(1, originator);
        // A null ukm leaves the optional field absent instead of encoding an empty OCTET STRING.
        if (ukm != null) {
            setValue(2, new AsnOctetString(ukm));
        }
        setValue(3, keyEncAlgId);
        setValue(4, encKeys);
        setRandom();
    }

    /**
     * Constructs the structure using the passed in
     * recipient certificate and the Content Encrytion
     * Key. The issuer and serial number is set as
     * the recipient information. A key pair is
     * generated with the parameters of the recipient's
     * public key and its public key, converted to
     * OriginatorPublicKey, is set as the Originator
     * information.
     *
     * @param recipient the recipient certificate
     * @param key the Content Encryption Key
     * @exception NoSuchAlgorithmException if the algorithm
     * in the keys is not found or an invalid key algorithm
     * is present in the recipient certificate
     * @exception NoSuchPaddingException if an invalid
     * padding is specified
     * @exception IllegalBlockSizeException if an invalid
     * block size is specified
     * @exception InvalidKeyException if the passed in key
     * is invalid
     * @exception InvalidAlgorithmParameterException if
     * some problem with the algorithm parameters occurs
     * @throws InvalidKeySpecException if the public key
     * does not support a key specification suitable
     * for building a KeyAgreement
     * @throws InvalidParameterSpecException if the key does
     * not provide explicit parameters suitable
     */
    public KeyAgreeRecipientInfo(Certificate recipient, SecretKey key)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, InvalidKeyException,
            InvalidAlgorithmParameterException,
            InvalidKeySpecException,
            InvalidParameterSpecException,
            ShortBufferException {
        // The random source must be set before init, because init may need it to generate a UKM.
        super(info);
        setRandom();
        try {
            // With all options null and length -1, defaults are derived: the agreement algorithm
            // from the key, DESede wrapping, and the default KEK length.
            init(recipient, key, null, null, null, null, null, null, -1);
        }
        catch (NoSuchProviderException ex) {
                StaticLog.write(CMSLogFacility.getFacility(),
                    2, ex);
                // Provider names are all null here, so a missing provider is treated as impossible
                // and surfaced as an Error.
                throw new Error(ex.toString()); // shouldn't be
        }
    }

    /**
     * Constructs the structure using the passed in
     * recipient certificate and the Content Encryption
     * Key. The issuer and serial number is set as
     * the recipient information. A key pair is
     * generated with the parameters of the recipient's
     * public key and its public key, converted to
     * OriginatorPublicKey, is set as the Originator
     * information. The key agreement algorithm,
     * AlgorithmParameterSpec and key length are
     * specified.
     *
     * @param recipient the recipient certificate
     * @param key the Content Encryption Key
     * @param agreementAlg the name of the algorithm
     * that will generate the KEK (key encryption key)
     * @param agreementProvider the provider for
     * agreementAlg
     * @param agreementSpec the AlgorithmParameterSpec
     * to be used to initialize the key generator
     * @param keyAlg the Key Encryption Algorithm that
     * used the KEK to wrap the Content Encryption
     * Key.
     * @param provider the Provider for keyAlg
     * @param params the AlgorithmParameters to be
     * used to initialize the cipher
     * @param keyLength the intended byte length of
     * the generated KEK or -1 for the default
     * length for the key wrapping algorithm
     * @exception NoSuchAlgorithmException if the
     * algorithm is not found or an invalid key
     * algorithm is present in the recipient certificate
     * @exception NoSuchProviderException if the
     * the generator or Chiper algorithm was found
     * but the provider could not be found
     * @exception NoSuchPaddingException if an invalid
     * padding is specified
     * @exception IllegalBlockSizeException if an invalid
     * block size is specified
     * @exception InvalidKeyException if the passed in key
     * is invalid
     * @exception InvalidAlgorithmParameterException if
     * some problem with the algorithm parameters occurs
     * @throws InvalidKeySpecException if the public key
     * does not support a key specification suitable
     * for building a KeyAgreement
     * @throws InvalidParameterSpecException if the key does
     * not provide explicit parameters suitable
     */
    public KeyAgreeRecipientInfo(Certificate recipient, SecretKey key,
            String agreementAlg, String agreementProvider,
            AlgorithmParameterSpec agreementSpec, String keyAlg,
            String provider, AlgorithmParameters params, int keyLength)
            throws NoSuchAlgorithmException, NoSuchProviderException,
            NoSuchPaddingException, IllegalBlockSizeException,
            InvalidKeyException, InvalidAlgorithmParameterException,
            InvalidKeySpecException,
            InvalidParameterSpecException,
            ShortBufferException {
        super(info);
        setRandom();
        init(recipient, key, agreementAlg, agreementProvider,
                agreementSpec, keyAlg, provider, params, keyLength);
    }

    private void init(Certificate recipient, SecretKey key,
            String agreementAlg, String agreementProvider,
            AlgorithmParameterSpec agreementSpec, String keyAlg,
            String provider, AlgorithmParameters params, int keyLength)
            throws NoSuchAlgorithmException, NoSuchProviderException,
            NoSuchPaddingException, IllegalBlockSizeException,
            InvalidKeyException, InvalidAlgorithmParameterException,
            InvalidKeySpecException,
            InvalidParameterSpecException, ShortBufferException {
        // The recipient's public key algorithm is mapped to a key pair generator name. The
        // ephemeral originator key must use the same algorithm and domain parameters as the
        // recipient key for the agreement to work.
        String name = AsnAlgorithmMap.getName("PublicKeyAlgorithms",
                "KeyPairGenAlgorithms", recipient.getPublicKeyAlg());
        // The parameter class is needed to extract the recipient's domain parameters in a form the
        // generator accepts.
        Class paramClass = AlgInfoMap.getParamSpec(name);
        // get the algorithm parameters
        AlgorithmParameterSpec paramSpec = recipient.getPublicKeyInfo().
                getParameters().getParameterSpec(paramClass);
        // generate originator's key pair
        KeyPairGenerator gen = SecurityUtils.getKeyPairGenerator(name);
        // Initializing with the recipient's parameters, for example the same DH group, makes both
        // keys compatible.
        gen.initialize(paramSpec, random);
        KeyPair kp = gen.genKeyPair();
        SubjectPublicKeyInfo kInfo = new SubjectPublicKeyInfo();
        try {
            // The ephemeral public key is re-encoded as SubjectPublicKeyInfo so it can be carried
            // as OriginatorPublicKey.
            kInfo.decode(SecurityUtils.getX509Encoded(kp.getPublic()),
                    2);
        }
        catch (AsnException aex) {
            // this should not be possible
            StaticLog.write(CMSLogFacility.getFacility(),
                    2, aex);
            throw new InvalidKeyException(aex.toString());
        }
        OriginatorIdentifierOrKey oid =
                new OriginatorIdentifierOrKey(new OriginatorPublicKey(kInfo));
        // Passing false means no UKM is generated. The fresh ephemeral key pair already makes each
        // KEK unique.
        init(kp.getPrivate(), kp.getPublic(), recipient, false, oid, key,
                agreementAlg, agreementProvider, agreementSpec, keyAlg,
                provider, params, keyLength);

    }

    /**
     * Constructs the structure using the passed in
     * recipient certificate and the Content Encrytion
     * Key. The certificate issuer and serial number
     * is set as the originator information and the
     * recipient certificate as the recipient
     * information. A random User Keying Material is
     * generated.
     *
     * @param priv the originator's private key for the key agreement algorithm
     * @param originator the originator certificate
     * @param recipient the recipient certificate
     * @param key the Content Encryption Key
     * @exception NoSuchAlgorithmException if the algorithm
     * in the keys is not found or an invalid key algorithm
     * is present in the recipient certificate
     * @exception NoSuchPaddingException if an invalid
     * padding is specified
     * @exception IllegalBlockSizeException if an invalid
     * block size is specified
     * @exception InvalidKeyException if the passed in key
     * is invalid
     * @exception InvalidAlgorithmParameterException if
     * some problem with the algorithm parameters occurs
     * @exception InvalidParameterSpecException if the key does
     * not provide explicit parameters suitable
     */
    public KeyAgreeRecipientInfo(PrivateKey priv,
            Certificate originator, Certificate recipient, SecretKey key)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, InvalidKeyException,
            InvalidAlgorithmParameterException,
            InvalidParameterSpecException,
            ShortBufferException {
        super(info);
        setRandom();
        try {
            // Issuer and serial identify the static originator key. Because that key is reused, a
            // random UKM (true in the next init) keeps each KEK distinct.
            init(priv, originator, recipient, key, null, null, null, null,
                    null, null, -1);
        }
        catch (NoSuchProviderException ex) {
            StaticLog.write(CMSLogFacility.getFacility(), 2, ex);
            // All provider arguments are null, so a missing provider is not expected here.
            throw new Error(ex.toString()); // shouldn't be
        }
    }

    /**
     *
     * Constructs the structure using the passed in
     * recipient certificate and the Content Encrytion
     * Key. The certificate issuer and serial number
     * is set as the originator information and the
     * recipient certificate as the recipient
     * information. The key agreement algorithm,
     * key algorithm, AlgorithmParameterSpec,
     * provider, and key length are specified.
     * A random User Keying Material is
     * generated.
     *
     * @param priv the originator's private key
     * corresponding to the key agreement
     * algorithm
     * @param originator the originator certificate
     * @param recipient the recipient certificate
     * @param key the Content Encryption Key
     * @param agreementAlg name of the alorithm
     * used for the key agreement algorithm
     * identifier
     * @param agreementProvider the name of
     * the provider
     * @param agreementSpec the
     * AlgorithmParameterSpec object that
     * determines the key size used to
     * generate the Key Encryption Key (KEK)
     * used to wrap the Content Encryption
     * Key
     * @param keyAlg the Key Encryption
     * Algorithm used to wrap the Content
     * Encryption Key
     * @param provider the name of the
     * provider for keyAlgorithm
     * @param params the algorithm parameters
     * @param keyLength the desired length in
     * bytes of the KEK
     * @exception NoSuchAlgorithmException if the
     * algorithm in the keys is not found or an
     * invalid key algorithm is present in the
     * recipient certificate
     * @exception NoSuchProviderException if the
     * provider or algorithm name were found
     * but the provided, but the specified provider
     * does not provide that algorithm
     * @exception NoSuchPaddingException if an
     * invalid padding is specified
     * @exception IllegalBlockSizeException if an
     * invalid block size is specified
     * @exception InvalidKeyException if the passed
     * in key is invalid
     * @exception InvalidAlgorithmParameterException
     * if some problem with the algorithm
     * parameters occurs
     * @exception InvalidParameterSpecException if '
     * the key does not provide explicit parameters
     * suitable
     */
    public KeyAgreeRecipientInfo(PrivateKey priv, Certificate originator,
            Certificate recipient, SecretKey key, String agreementAlg,
            String agreementProvider, AlgorithmParameterSpec agreementSpec,
            String keyAlg, String provider, AlgorithmParameters params,
            int keyLength) throws NoSuchAlgorithmException,
            NoSuchProviderException, NoSuchPaddingException,
            IllegalBlockSizeException, InvalidKeyException,
            InvalidAlgorithmParameterException,
            InvalidParameterSpecException,
            ShortBufferException {
        super(info);
        setRandom();
        init(priv, originator, recipient, key, agreementAlg,
                agreementProvider, agreementSpec, keyAlg, provider,
                params, keyLength);
    }

    private void init(PrivateKey priv, Certificate originator,
            Certificate recipient, SecretKey key, String agreementAlg,
            String agreementProvider, AlgorithmParameterSpec agreementSpec,
            String keyAlg, String provider, AlgorithmParameters params,
            int keyLength) throws NoSuchAlgorithmException,
            NoSuchProviderException, NoSuchPaddingException,
            IllegalBlockSizeException, InvalidKeyException,
            InvalidAlgorithmParameterException,
            InvalidParameterSpecException,
            ShortBufferException {
        OriginatorIdentifierOrKey oid;
        try {
            // The false flag selects the issuer/serial identifier instead of the subject key id.
            oid = new OriginatorIdentifierOrKey(originator, false);
        }
        catch (AsnException aex) {
            // this should not be possible
            StaticLog.write(CMSLogFacility.getFacility(), 2, aex);
            throw new Error(aex.toString());
        }
        // The public half comes from the originator certificate, and true requests a random UKM.
        init(priv, originator.getPublicKey(), recipient, true, oid,
                key, agreementAlg, agreementProvider, agreementSpec,
                keyAlg, provider, params, keyLength);
    }

    /**
     * Initializes the structure to be used to
     * transmit the Content Encryption Key
     *
     * @param priv the originator's private key used
     * in the key agreement
     * @param pub the originator's public key used
     * in the key agreement. Note this key may be
     * the key identified by the originator
     * certificate or the public key contained
     * in the originator identifier
     * @param recipient the recipient to whom the
     * key will be transmitted
     * @param isUkmNeeded whether or not a random
     * User Keying Material is to be generated
     * @param oid the originator identification
     * @param key the Content Encryption Key to
     * be transmitted
     * @param agreementAlg the algorithm used to
     * generate the key encryption key that
     * transmits the Content Encryption Key
     * @param agreementProvider the provider for
     * agreementAlg
     * @param agreementSpec the
     * AlgorithmParameterSpec to be used to
     * initialize the key generator
     * @param keyAlg the key wrapping algorithm
     * identifier
     * @param provider the provider for keyAlg
     * @param params the AlgorithmParameters
     * @param kekLength the byte length of the
     * KEK or -1 to use the default KEK length
     * for keyAlg
     * @exception InvalidKeyException if the
     * passed in key is invalid
     * @exception NoSuchAlgorithmException if the
     * algorithm in the keys is not found or an
     * invalid key algorithm is present in the
     * recipient certificate
     * @exception NoSuchProviderException if the
     * provider or algorithm name were found
     * but the provided, but the specified provider
     * does not provide that algorithm
     * @exception NoSuchPaddingException if an
     * invalid padding is specified
     * @exception IllegalBlockSizeException if an
     * invalid block size is specified
     * @exception InvalidAlgorithmParameterException
     * if some problem with the algorithm
     * parameters occurs
     * @exception InvalidParameterSpecException if '
     * the key does not provide explicit parameters
     * suitable
     * @throws ShortBufferException if the the buffer is too short to hold
     * the wrapped key.
     */
    private final void init(PrivateKey priv, PublicKey pub,
            Certificate recipient, boolean isUkmNeeded,
            OriginatorIdentifierOrKey oid, SecretKey key,
            String agreementAlg, String agreementProvider,
            AlgorithmParameterSpec agreementSpec,
            String keyAlg, String provider, AlgorithmParameters params,
            int kekLength) throws InvalidKeyException,
            NoSuchAlgorithmException, NoSuchProviderException,
            NoSuchPaddingException, IllegalBlockSizeException,
            InvalidAlgorithmParameterException,
            InvalidParameterSpecException, ShortBufferException {
        // Fields 0 and 1 are set before any failure point. If a later step throws, the partially
        // filled object is discarded with the exception.
        setValue(0, new AsnInteger(3));
        setValue(1, oid);
        if (agreementAlg == null) {
            // Without an explicit choice, the agreement algorithm follows the private key's
            // algorithm. A key with no mapping yields null and fails below.
            agreementAlg = AsnAlgorithmMap.getName("PrivateKeyAlgorithms",
                    "KeyAgreementAlgorithms", priv.getAlgorithm());
        }
        if (agreementAlg == null) {
            // didn't find the correct algorithm
            throw new NoSuchAlgorithmException(CMSLogFacility.getString("KARI_NoAgreeAlg",
                    new Object[]{priv.getAlgorithm()}));
        }
        if (keyAlg == null) {
            // The default is triple-DES CBC wrapping without padding. The requested name is
            // otherwise translated through KeyEncryptionAlgorithms.
            keyAlg = "DESede/CBC/NoPadding"; // default
        }
        else {
            String requestedKeyAlg = keyAlg;
            // An unknown name is reported with the caller's original string, because keyAlg is
            // overwritten by the lookup.
            keyAlg = AsnIdentifierMap.getName("KeyEncryptionAlgorithms", keyAlg);
            if (keyAlg == null) {
                throw new NoSuchAlgorithmException(CMSLogFacility.getString("KARI_NoSuchWrapAlg",
                        new Object[]{requestedKeyAlg, "KeyEncryptionAlgorithms"}));
        }
    }
    byte[] ukm = null;
    if (isUkmNeeded) {
            // add the UKM to the KeyAgreeInfo
        ukm = new byte[64];
        // The shared SecureRandom is locked during use because it is static and may be replaced by
        // another instance.
        synchronized (random) {
            random.nextBytes(ukm); // generate random User Keying Material
        }
        setValue(2, new AsnOctetString(ukm));
    }
        // Any negative length means the default length of the wrapping algorithm.
        if (kekLength < 0) {
        kekLength = AlgInfoMap.getKeyLength(keyAlg); // get the key length
    }
    // The final true selects KEK derivation for wrapping. getKey repeats the derivation with false
    // and the reversed key roles.
    SecretKey kek = generateKEK(priv, pub, recipient.getPublicKey(),
            agreementAlg, agreementProvider, agreementSpec, ukm,
            kekLength, keyAlg, true);
    // wrapKey returns the wrapped CEK in slot 0 and the wrap algorithm identifier in slot 1.
    Object[] oa = KEKRecipientInfo.wrapKey(keyAlg, provider, params, kek, key);
    byte[] encryptedKey = (byte[])oa[0];
    KeyEncryptionAlgorithmIdentifier keyEncId =
            (KeyEncryptionAlgorithmIdentifier)oa[1];
    // The outer identifier names the agreement algorithm, and the wrap algorithm identifier is
    // nested as its parameter. getKey reads it back from getValue(1).
    setValue(3, new KeyEncryptionAlgorithmIdentifier(agreementAlg, keyEncId));
    KeyAgreeRecipientIdentifier recipientId;
    try {
            // try recipient identifer as a cert issuer and cert serial number
            recipientId =  new KeyAgreeRecipientIdentifier(recipient, false);
    }
    catch (AsnException aex) {// this should not be possible
        StaticLog.write(CMSLogFacility.getFacility(), 2, aex);
        throw new Error(aex.toString());
    }
    // Exactly one RecipientEncryptedKey is produced per structure.
    RecipientEncryptedKeys recipientEncKeys = new RecipientEncryptedKeys();
    recipientEncKeys.addValue(new RecipientEncryptedKey(recipientId,
            encryptedKey));
    setValue(4, recipientEncKeys);
    }

    /**
     * Generates the Key Encryption Key using the
     * key agreement algorithm
     *
     * @param ourPrivate our private key
     * @param ourPublic our public key
     * @param theirPublic their public key
     * @param agreementAlg the name of the algorithm
     * that will generate the KEK (key encryption key)
     * as the key encryption key.
     * @param provider the provider for
     * agreementAlg
     * @param agreementSpec the
     * AlgorithmParameterSpec that is to be
     * used to initialize the key generator
     * @param ukm the User Keying Material or null
     * @param keyLength the intended byte length
     * of the generated KEK
     * @param keyAlg the key wrapping algorithm
     * that is used to encrypt the Content
     * Encrytion Key.
     * @param forEncryption true if the KEK is generated
     * for wrapping and false for unwrapping
     * @exception NoSuchAlgorithmException if the
     * algorithm in the keys is not found
     * @exception NoSuchProviderException if the
     * algorithm was found but was specified from
     * the specified provider but the provider
     * could not found
     * @exception InvalidKeyException if the
     * passed in keys are invalid
     * @exception InvalidAlgorithmParameterException
     * if some problem with the algorithm parameters occurs
     * @throws InvalidParameterSpecException if the key does
     * not provide explicit parameters suitable
     * @throws ShortBufferException if the the buffer is too short to hold
     * the wrapped key.
     */
    protected final SecretKey generateKEK(PrivateKey ourPrivate,
            PublicKey ourPublic, PublicKey theirPublic,
            String agreementAlg, String provider,
            AlgorithmParameterSpec agreementSpec, byte[] ukm, int keyLength,
            String keyAlg, boolean forEncryption)
            throws NoSuchAlgorithmException,
            NoSuchProviderException, InvalidKeyException,
            InvalidAlgorithmParameterException,
            InvalidParameterSpecException, ShortBufferException {
        // KEK derivation is delegated per agreement algorithm. An unknown algorithm is an argument
        // error rather than a checked exception.
        KEKGenerator kgen = AlgInfoMap.getKEKGenerator(agreementAlg);
        if (kgen == null) {
            throw new IllegalArgumentException(CMSLogFacility.getString("KARI_NoKEKGen",
                    new Object[]{agreementAlg}));
        }
        // The generator receives this object, so it can read or use the structure while deriving
        // the KEK.
        return kgen.generateKEK(this, forEncryption, ourPrivate,
                ourPublic, theirPublic, agreementAlg, provider,
                agreementSpec, ukm, keyLength, keyAlg);
    }

    /**
     * Gets the OriginatorIdentifierOrKey from the
     * structure
     *
     * @return the OriginatorIdentifierOrKey for
     * the KeyAgreeRecipientInfo
     */
    public OriginatorIdentifierOrKey getOriginator() {
        return (OriginatorIdentifierOrKey)getValue(1);
    }

    /**
     * Gets the User Keying Material from the
     * structure
     *
     * @return the User Keying Material from
     * the structure
     */
    public byte[] getUKM() {
        AsnOctetString ukm = (AsnOctetString)getValue(2);
        // The field is optional, so this returns null when absent rather than an empty array.
        return ukm == null ? null : ukm.getValue();
    }

    /**
     * Gets the KeyEncryptionAlgorithmIdentifier
     * from the structure
     *
     * @return the Key Encryption Algorithm
     * identifier
     */
    public KeyEncryptionAlgorithmIdentifier getKeyEncAlgId() {
        return (KeyEncryptionAlgorithmIdentifier)getValue(3);
    }

    /**
     * Gets the RecipientEncryptedKeys from the
     * structure
     *
     * @return the RecipientEncryptedKeys from
     * the structure
     */
    public RecipientEncryptedKeys getEncKeys() {
        return (RecipientEncryptedKeys)getValue(4);
    }

    /**
     * Gets the symmetric Content Encryption Key
     * from the RecipientEncryptedKey
     *
     * @param receiverPrivate the receiver's private key
     * used in the key agreement
     * @param receiverPublic the receiver's public key
     * used in the key agreement
     * @param encKey the RecipientEncryptedKey holding
     * the encrypted Content Encryption Key
     * @param receiverAgreementProvider the provider
     * for the key agreement algorithm
     * @param receiverKeyProvider the provider for
     * the key unwrapping algorithm
     * @param keyProvider the provider to be
     * used to generate the (symmetric) content
     * Encryption Key (null for default provider)
     * @param originatorCerts certificates in which
     * the originator's public key is searched when
     * the originator is not identified by its key
     * @return the Content Encryption Key or null if
     * the originator's public key could not be found
     * @exception NoSuchAlgorithmException if the
     * algorithm in the keys is not found
     * @exception NoSuchPaddingException if an
     * invalid padding is specified
     * @exception BadPaddingException if the specified
     * padding does not work with the particular cipher
     * @exception IllegalBlockSizeException if an
     * invalid block size is specified
     * @exception InvalidKeyException if the
     * passed in keys are invalid
     * @exception InvalidAlgorithmParameterException
     * if some problem with the algorithm parameters occurs
     * @exception InvalidParameterSpecException if
     * the key does not provide explicit parameters
     * suitable
     */
    public SecretKey getKey(PrivateKey receiverPrivate,
            PublicKey receiverPublic, RecipientEncryptedKey encKey,
            String receiverAgreementProvider, String receiverKeyProvider,
            String keyProvider, Certificate[] originatorCerts)
        throws NoSuchAlgorithmException, NoSuchProviderException,
        NoSuchPaddingException, BadPaddingException,
        IllegalBlockSizeException, InvalidKeyException,
        InvalidAlgorithmParameterException, InvalidParameterSpecException,
        ShortBufferException {

        OriginatorIdentifierOrKey originator = getOriginator();
        PublicKey origKey;
        // An embedded ephemeral key has no parameters of its own. The receiver's key supplies the
        // domain parameters used to rebuild it.
        if (originator.isPubKey()) { // use the originator's implicit key
            origKey = originator.getPubKey().getKey(receiverPublic); // use receiver's alg params
        }
        else { // try to get originator's from certificate chain
            origKey = searchCerts(originatorCerts, originator);
        }
        // null is returned when no matching certificate contains the originator key, and callers
        // must handle it.
        if (origKey == null) {
            return null;
        }
        KeyEncryptionAlgorithmIdentifier kAlgId = getKeyEncAlgId();
        String kekAlg = kAlgId.getAlgorithm(); // key agreement algorithm
        KeyEncryptionAlgorithmIdentifier cAlgId
                = (KeyEncryptionAlgorithmIdentifier) kAlgId.getValue(1);
        String keyEncryptionAlg = cAlgId.getAlgorithm();
        AlgParameterConverter conv =
                AlgInfoMap.getAlgParamConverter(cAlgId.getAlgorithm()); // algorithm parameter converter
        if (conv == null) {
            throw new NoSuchAlgorithmException(CMSLogFacility.getString("KEKRI_NoParamConv",
                    new Object[]{cAlgId.getAlgorithm()}));
        }
        // The KEK length comes from the wrap algorithm identifier, because the encoding carries no
        // length field.
        int kekLen = conv.getKEKeyLen(cAlgId); // key length for KEK
        // generate key encryption key (KEK) used to unwrap the content encryption key (CEK)
        SecretKey keyEncKey = generateKEK(receiverPrivate, receiverPublic, origKey, kekAlg, receiverAgreementProvider,
                null, getUKM(), kekLen, keyEncryptionAlg, false);
        return KEKRecipientInfo.unwrapKey(keyEncryptionAlg, receiverKeyProvider, conv.getKEParams(cAlgId), keyEncKey, encKey.getEncryptedKey(),
                keyProvider, conv);
    }

    private final static PublicKey searchCerts(Certificate[] certs,
            OriginatorIdentifierOrKey originatorId)
            throws NoSuchAlgorithmException {
        Certificate[] matchingCerts = null;
        if (originatorId.isKeyId()) {
            matchingCerts = CertUtils.findByKeyId(certs, originatorId.getKeyId());
        }
        else {
            IssuerAndSerialNumber iAs = originatorId.getCertId();
            matchingCerts = CertUtils.findByIssuerAndSerial(certs,
                    iAs.getIssuer(), iAs.getSerialNum());
        }
        // The first match wins. A null result from the lookup means no certificate matched.
        return matchingCerts != null ? matchingCerts[0].getPublicKey() : null;
    }

    /**
     * Sets the secure random to be used to for random
     * number generation
     */
    private void setRandom() {
            // Each construction replaces the static field with the manager's instance.
            random = RandomManager.getInstance().getRandomInstance(); // get the singleton
    }

    /**
     * A missing ASN.1 member class is raised as an Error, because the member table cannot be built
     * without it.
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
