package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.security.RandomManager;
import com.pribenix.security.SecurityUtils;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * RecipientInfo is the ASN.1 class implementing the object of that
 * name IAW PKCS#7.
 * RecipientInfo ::= SEQUENCE
 * { version              INTEGER,
 * issuerAndSerialNumber  IssuerAndSerialNumber,
 * keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
 * encryptedKey           OCTET STRING }
 */
public class RecipientInfo extends AsnSequence
{
///////////////////////////////////////////////////////////////////////////////
//
//  STATIC MEMBERS
//
///////////////////////////////////////////////////////////////////////////////

    ///// Constants

    /** The tag name for the "version" value. */
    public static final String VERSION    = "Version";

    /** The tag name for the "issuerAndSerialNumber" value. */
    public static final String SERIAL     = "Issuer and Serial Number";

    /** The tag name for the "keyEncryptionAlgorithm" value. */
    public static final String KEY_ENC_ALG= "Key Encryption Algorithm";

    /** The tag name for the "encryptedKey" value. */
    public static final String ENCRYPTED_KEY = "Encrypted Key";

    /// Static
    private static AsnMember [] info =
    {
        new AsnMember(RecipientInfo.asnIntegerClass==null?(asnIntegerClass=loadClass("com.pribenix.asn.AsnInteger")):RecipientInfo.asnIntegerClass, VERSION, false),
        new AsnMember(RecipientInfo.issuerAndSerialNumberClass==null?(issuerAndSerialNumberClass=loadClass("com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber")):RecipientInfo.issuerAndSerialNumberClass, SERIAL, false),
        new AsnMember(RecipientInfo.keyEncryptionAlgorithmIdentifierClass==null?(keyEncryptionAlgorithmIdentifierClass=loadClass("com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier")):RecipientInfo.keyEncryptionAlgorithmIdentifierClass, KEY_ENC_ALG, false),
        new AsnMember(RecipientInfo.asnOctetStringClass==null?(asnOctetStringClass=loadClass("com.pribenix.asn.AsnOctetString")):RecipientInfo.asnOctetStringClass,  ENCRYPTED_KEY, false),
    };

    /// Support Classes
    static Class asnIntegerClass;
    /**
     * Filled lazily by the member table initializers through loadClass; a null field means the
     * class has not been resolved yet.
     */
    static Class issuerAndSerialNumberClass;
    static Class keyEncryptionAlgorithmIdentifierClass;
    static Class asnOctetStringClass;

///////////////////////////////////////////////////////////////////////////////
//
//  CONSTRUCTORS
//
///////////////////////////////////////////////////////////////////////////////

    /**
     * Create a new instance of RecipientInfo .
     */
    public RecipientInfo ()
    {
        // Member order is fixed by the table: 0 version, 1 issuer and serial, 2 key encryption
        // algorithm, 3 encrypted key; the setValue and getValue indices in this class depend on
        // it.
        super(info);
    }

    /**
     * Create a new instance of RecipientInfo .
     */
    protected RecipientInfo (AsnMember [] info)
    {
        // Lets a subclass supply its own member table; the index-based accessors below still
        // assume the same four positions.
        super(info);
    }

    /**
     * Create a new instance of RecipientInfo .
     */
    public RecipientInfo (Name issuer, BigInteger serial, KeyEncryptionAlgorithmIdentifier encData, byte [] encryptedKey)
    {
        super(info);
// Set the version at zero (PKCS#7 spec)
        setValue(0, new AsnInteger(0));
        // The serial number is wrapped together with the issuer so a recipient can pick out its
        // entry by matching both against its own certificate.
        setValue(1, new IssuerAndSerialNumber (issuer, serial));
        setValue(2, encData);
        setValue(3, new AsnOctetString(encryptedKey));
    }

    /**
     * Create a new instance of RecipientInfo .
     */
    public RecipientInfo (Certificate recipient, byte [] encryptedKey) throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException
    {
        // Index 1 of the TBSCertificate is read as the serial number; the algorithm slot is left
        // null and the key slot empty until init fills them.
        this(recipient.getIssuerName(),
             ((AsnInteger)recipient.getTBSCertificate().getValue(1)).getBigInteger(),
             null, new byte [0]);

        // No algorithm or parameters are passed here, so the key and parameter exceptions are not
        // expected and are rethrown as Error rather than declared.
        try
        { init(recipient, encryptedKey, null, null); }
        catch (InvalidKeyException ike)
        { throw new Error(ike.toString()); }
        catch (InvalidAlgorithmParameterException e)
        { throw new Error(e.toString()); }
    }

    /**
     * Create a new instance of RecipientInfo .
     */
    public RecipientInfo (Certificate recipient, byte [] encryptedKey, String algorithm, AlgorithmParameters encAlg) throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, InvalidKeyException, InvalidAlgorithmParameterException
    {
        // Same placeholder state as the two-argument form; init overwrites slots 2 and 3.
        this(recipient.getIssuerName(),
             ((AsnInteger)recipient.getTBSCertificate().getValue(1)).getBigInteger(),
             null, new byte [0]);
        // A null algorithm falls back to the one mapped from the certificate's public key; null
        // parameters mean the cipher is initialized without them.
        init(recipient, encryptedKey, algorithm, encAlg);
    }

    /**
     * Encrypt the given key with the recipient's public key and store
     * the algorithm and the result.
     */
    protected void init(Certificate recipient, byte [] encryptedKey, String keyAlg, AlgorithmParameters encAlg) throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, InvalidKeyException, InvalidAlgorithmParameterException
    {
        // The wrapped key is encrypted with the recipient certificate's public key, so only the
        // holder of the matching private key can recover it.
        SubjectPublicKeyInfo publicKey = recipient.getPublicKeyInfo();
        SecureRandom sr = RandomManager.getInstance().getRandomInstance();

        try
        {
// Get an encryption cipher
            if (keyAlg == null)
            {
                // Maps the public key algorithm to a key encryption algorithm only when the caller
                // gave none.
                keyAlg = AsnAlgorithmMap.getName("PublicKeyAlgorithms", "KeyEncryptionAlgorithms", publicKey.getAlgorithm());
            }

            // The map may have no entry for this key type; the error names both the algorithm and
            // the recipient's subject.
            if (keyAlg == null)
            {
                throw new NoSuchAlgorithmException(PKCS7LogFacility.format("RI_NoEncAlg", publicKey.getAlgorithm(), recipient.getSubjectName().getRDNSequence()));
            }

            Cipher c = SecurityUtils.getCipher(keyAlg);

            // Explicit parameters are used only when supplied; otherwise the provider chooses
            // defaults.
            if (encAlg != null)
            {
                c.init(Cipher.ENCRYPT_MODE, publicKey.getKey(), encAlg, sr);
            }
            else
            {
                c.init(Cipher.ENCRYPT_MODE, publicKey.getKey(), sr);
            }

            // Stored from c.getParameters() after init so that any parameters the provider
            // generated are recorded and can be handed to the decrypting side.
            setValue(2, new KeyEncryptionAlgorithmIdentifier(keyAlg, c.getParameters()));
            // Padding errors arise only when decrypting, so in encrypt mode this branch is treated
            // as impossible.
            try
            { setValue(3, new AsnOctetString(c.doFinal(encryptedKey))); }
            catch (BadPaddingException bpe)
            {
// Should never happen.
                throw new Error (bpe.toString());
            }
        }
        catch (AsnException ae)
        { throw new InvalidKeyException(ae.toString()); }
    }

///////////////////////////////////////////////////////////////////////////////
//
//  PUBLIC FUNCTIONS
//
///////////////////////////////////////////////////////////////////////////////

    /**
     * Get the issuer this RecipientInfo is referencing.
     *
     * @return  Name of issuer.
     */
    public Name getIssuer ()
    { return ((IssuerAndSerialNumber) getValue(1)).getIssuer(); }

    /**
     * Get the serial number of the RecipientInfo.
     *
     * @return serial number of the RecipientInfo.
     */
    public BigInteger getSerialNum ()
    { return ((IssuerAndSerialNumber)getValue(1)).getSerialNum(); }

    /**
     * Get the name of the key encryption algorithm used.
     *
     * @return the name of the key encryption algorithm.
     */
    public String getKeyEncryptionAlg ()
    { return ((AlgorithmIdentifier)getValue(2)).getAlgorithm(); }

    /**
     * Get the encrypted key bits.
     *
     * @return encrypted key bits.
     */
    public byte[] getEncryptedKey ()
    { return ((AsnOctetString)getValue(3)).getValue(); }

    /**
     * Decrypt the encrypted key with the given private key.
     *
     * @return key.
     */
    public SecretKey getKey (PrivateKey pk, String keyAlg) throws NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, InvalidAlgorithmParameterException
    {
        // Delegates with a null provider, which selects the installed default.
        try
        { return getKey(pk, keyAlg, null); }
        catch (NoSuchProviderException nspe)
        {
// Since this uses the installed provider, an error here means one doesn't
// exist which is an error.
            PKCS7LogFacility.log(2, nspe);
            // With no provider named, this exception is not expected, so it is turned into an
            // Error instead of being declared.
            throw new Error(nspe.toString());
        }
    }

    /**
     * Decrypt the encrypted key with the given private key, using
     * the given provider.
     *
     * @return key.
     */
    public SecretKey getKey (PrivateKey pk, String keyAlg, String provider) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, InvalidAlgorithmParameterException
    {
        // The cipher name comes from slot 2 as stored when encrypting; the caller's keyAlg only
        // labels the recovered key.
        SecureRandom sr = RandomManager.getInstance().getRandomInstance();
// Get decrypt.
        Cipher dec = SecurityUtils.getCipher(getKeyEncryptionAlg(), provider);
        // Parameters recorded at encryption time must be used again here, or decryption can fail
        // or give wrong bytes.
        AlgorithmParameters algParam = ((AlgorithmIdentifier)getValue(2)).getParameters();

        if (algParam != null)
        {
            dec.init(Cipher.DECRYPT_MODE, pk, algParam, sr);
        }
        else
        {
            // Entries stored without parameters are decrypted without them.
            dec.init(Cipher.DECRYPT_MODE, pk, sr);
        }

// Decrypt
        return new SecretKeySpec(dec.doFinal(getEncryptedKey()), keyAlg);
    }

///////////////////////////////////////////////////////////////////////////////
//
//  SUPPORT FUNCTIONS
//
///////////////////////////////////////////////////////////////////////////////
    /// Classloading during initialization
    static Class loadClass (String name)
    {
        // A missing class becomes NoClassDefFoundError, so a bad name stops class initialization
        // instead of leaving a null in the member table.
        try
        { return Class.forName(name); }
        catch (ClassNotFoundException cnfe)
        { throw new NoClassDefFoundError(cnfe.getMessage()); }
    }
}
