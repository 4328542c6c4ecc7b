/*
 * Builds and reads an encrypted value. The encrypting constructor encrypts a byte array with a
 * freshly generated secret key, then encrypts that key with a caller-supplied key. It stores the
 * ciphertext, the wrapped key and both algorithm identifiers as members of the sequence.
 * getDecryptedValue reverses this by calling getEncryptionKey to unwrap the secret key before
 * decrypting the stored value. Members are addressed by their position in the table, so indices 1,
 * 2, 3 and 5 mean the symmetric algorithm, encoded key, key algorithm and encrypted value.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs7.ContentEncryptionAlgorithmIdentifier;
import com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier;
import com.pribenix.security.RandomManager;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.StaticLog;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedValue extends AsnSequence
{
    public static final String INTENDED_ALG = "Intended Algorithm";
    public static final String SYMMETRIC_ALG = "Symmetric Algorithm";
    public static final String ENCODED_KEY = "Encoded Key";
    public static final String KEY_ALG = "Key Algorithm";
    public static final String VALUE_HINT = "Value Hint";
    public static final String ENCRYPTED_VALUE = "Encrypted Value";

    public static final AsnTag tagIntendedAlg = new AsnTag(0, false);
    public static final AsnTag tagSymmetricAlg = new AsnTag(1, false);
    public static final AsnTag tagEncodedKey = new AsnTag(2, false);
    public static final AsnTag tagKeyAlg = new AsnTag(3, false);
    public static final AsnTag tagValueHint = new AsnTag(4, false);

    /**
     * Member classes are resolved by loadClass while the table is built. The null check lets a
     * type listed twice, such as AsnBitString for the encoded key and the encrypted value, be
     * looked up once.
     */
    static Class algorithmIdentifierClass;
    static Class contentEncryptionAlgorithmIdentifierClass;
    static Class asnBitStringClass;
    static Class keyEncryptionAlgorithmIdentifierClass;
    static Class asnOctetStringClass;

    /**
     * Member order fixes the indices 0 to 5 used by setValue and getValue. The first five carry
     * context tags 0 to 4 and a true trailing flag. Only the untagged encrypted value has false.
     */
    private static AsnMember[] info =
    {
        new AsnMember ( algorithmIdentifierClass == null ? (algorithmIdentifierClass = loadClass ("com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier")) : algorithmIdentifierClass, INTENDED_ALG, tagIntendedAlg, true ),
        new AsnMember ( contentEncryptionAlgorithmIdentifierClass == null ? (contentEncryptionAlgorithmIdentifierClass = loadClass ("com.pribenix.pkcs.pkcs7.ContentEncryptionAlgorithmIdentifier")) : contentEncryptionAlgorithmIdentifierClass, SYMMETRIC_ALG, tagSymmetricAlg, true ),
        new AsnMember ( asnBitStringClass == null ? (asnBitStringClass = loadClass ("com.pribenix.asn.AsnBitString")) : asnBitStringClass, ENCODED_KEY, tagEncodedKey, true ),
        new AsnMember ( keyEncryptionAlgorithmIdentifierClass == null ? (keyEncryptionAlgorithmIdentifierClass = loadClass ("com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier")) : keyEncryptionAlgorithmIdentifierClass, KEY_ALG, tagKeyAlg, true ),
        new AsnMember ( asnOctetStringClass == null ? (asnOctetStringClass = loadClass ("com.pribenix.asn.AsnOctetString")) : asnOctetStringClass, VALUE_HINT, tagValueHint, true ),
        new AsnMember ( asnBitStringClass == null ? (asnBitStringClass = loadClass ("com.pribenix.asn.AsnBitString")) : asnBitStringClass, ENCRYPTED_VALUE, false )
    };

    private SecureRandom rnd = null;

    public EncryptedValue ( )
    {
        super ( info );

        // Every instance, including one built empty for decoding, gets its own random source,
        // because the decrypt paths also pass rnd to Cipher.init.
        rnd = RandomManager.getInstance().getRandomInstance();
    }

    /**
     * A keySize of zero or less leaves the generator at its default size, while a positive value
     * such as 128 is passed to init. An InvalidKeyException from either cipher setup is logged and
     * rethrown as an Error, which is why it is absent from the throws list.
     */
    public EncryptedValue (
        int keySize, String contentAlgorithm, AlgorithmParameters contentParams, String keyAlgorithm, AlgorithmParameters keyParams, Key key, byte[] value
    )
        throws
            NoSuchAlgorithmException,
            InvalidAlgorithmParameterException,
            NoSuchPaddingException,
            BadPaddingException,
            IllegalBlockSizeException
    {
        this ( );

        // Both names are normalized through AsnIdentifierMap, so the stored identifiers and the
        // getCipher lookups use the mapped forms.
        contentAlgorithm = AsnIdentifierMap.getName ( "ContentEncryptionAlgorithms", contentAlgorithm );
        keyAlgorithm     = AsnIdentifierMap.getName ( "KeyEncryptionAlgorithms"    , keyAlgorithm     );

        // The generator's key algorithm is derived from the content algorithm by the same mapping
        // getDecryptedValue uses, so both sides agree on the key type.
        String secretKeyAlg = AsnAlgorithmMap.getName ( "ContentEncryptionAlgorithms", "SecretKeyAlgorithms"    , contentAlgorithm );
        AsnAlgorithmMap.getName ( "SecretKeyAlgorithms", "KeyGeneratorAlgorithms", secretKeyAlg );

        KeyGenerator kg = SecurityUtils.getKeyGenerator ( secretKeyAlg );
        if ( keySize > 0 )
            kg.init ( keySize, rnd );
        else
            kg.init ( rnd );

        SecretKey secretKey = kg.generateKey ( );

        Cipher cipher = SecurityUtils.getCipher ( contentAlgorithm );
        try
        {
            if ( contentParams != null )
                cipher.init ( Cipher.ENCRYPT_MODE, secretKey, contentParams, rnd );
            else
                cipher.init ( Cipher.ENCRYPT_MODE, secretKey, rnd );
        } catch ( InvalidKeyException ex )
        {
            StaticLog.write ( CRMFLogFacility.getFacility(), 2, ex );
            throw new Error ( ex.toString() );
        }

        // cipher.getParameters() on the next line reports the parameters this encryption used,
        // including any the provider created during init, and getDecryptedValue needs them to
        // decrypt.
        setValue ( 5, new AsnBitString ( cipher.doFinal ( value ) ) );

        setValue ( 1, new ContentEncryptionAlgorithmIdentifier ( contentAlgorithm, cipher.getParameters ( ) ) );

        cipher = SecurityUtils.getCipher ( keyAlgorithm );
        try
        {
            if ( keyParams != null )
                cipher.init ( Cipher.ENCRYPT_MODE, key, keyParams, rnd );
            else
                cipher.init ( Cipher.ENCRYPT_MODE, key, rnd );
        } catch ( InvalidKeyException ex )
        {
            StaticLog.write ( CRMFLogFacility.getFacility(), 2, ex );
            throw new Error ( ex.toString() );
        }
        // Member 3 records keyParams exactly as passed, not cipher.getParameters(), so
        // getEncryptionKey reinitializes with those parameters or with none.
        setValue ( 2, new AsnBitString ( cipher.doFinal ( secretKey.getEncoded() ) ) );
        setValue ( 3, new KeyEncryptionAlgorithmIdentifier ( keyAlgorithm, keyParams ) );
    }

    /**
     * Unwraps the secret key with the given key and rebuilds it through a SecretKeyFactory chosen
     * from the stored content algorithm. It then decrypts member 5 with the parameters saved in
     * member 1, so member 1 must be set.
     */
    public byte[] getDecryptedValue ( Key key )
        throws
            NoSuchAlgorithmException,
            InvalidAlgorithmParameterException,
            NoSuchPaddingException,
            BadPaddingException,
            IllegalBlockSizeException,
            InvalidKeyException
    {
        ContentEncryptionAlgorithmIdentifier symAlg = (ContentEncryptionAlgorithmIdentifier)getValue ( 1 );

        String contentAlg = symAlg.getAlgorithm();
        String secretKeyAlg = AsnAlgorithmMap.getName ( "ContentEncryptionAlgorithms", "SecretKeyAlgorithms"       , contentAlg  );
        String keyFactoryAlg = AsnAlgorithmMap.getName ( "SecretKeyAlgorithms"        , "SecretKeyFactoryAlgorithms", secretKeyAlg );

        SecretKeyFactory kf = SecurityUtils.getSecretKeyFactory ( keyFactoryAlg );
        SecretKey secretKey;
        try
        {
            // A rejected key spec is logged and rethrown as an Error rather than an
            // InvalidKeySpecException.
            secretKey = kf.generateSecret ( new SecretKeySpec ( getEncryptionKey ( key ), secretKeyAlg ) );
        } catch ( InvalidKeySpecException ex )
        {
            StaticLog.write ( CRMFLogFacility.getFacility(), 2, ex );
            throw new Error ( ex.toString() );
        }

        Cipher cipher = SecurityUtils.getCipher ( contentAlg );
        AlgorithmParameters params = symAlg.getParameters ( );
        try
        {
            if ( params != null )
                cipher.init ( Cipher.DECRYPT_MODE, secretKey, params, rnd );
            else
                cipher.init ( Cipher.DECRYPT_MODE, secretKey, rnd );
        } catch ( InvalidKeyException ex )
        {
            StaticLog.write ( CRMFLogFacility.getFacility(), 2, ex );
            throw new Error ( ex.toString() );
        }

        return cipher.doFinal ( ((AsnBitString)getValue ( 5 )).getRawValue() );
    }

    /**
     * Decrypts member 2 and returns the raw secret key bytes. Unlike the constructor, it lets
     * InvalidKeyException propagate to the caller.
     */
    public byte[] getEncryptionKey ( Key key )
        throws
            NoSuchAlgorithmException,
            InvalidAlgorithmParameterException,
            NoSuchPaddingException,
            BadPaddingException,
            IllegalBlockSizeException,
            InvalidKeyException
    {
        String keyAlg;
        KeyEncryptionAlgorithmIdentifier keyAlgId = (KeyEncryptionAlgorithmIdentifier)getValue ( 3 );
        AlgorithmParameters keyParams = null;

        // Without a stored identifier, the algorithm is looked up from the supplied key's own
        // algorithm through the PrivateKeyAlgorithms mapping, and no parameters are used.
        if ( keyAlgId == null )
            keyAlg = AsnAlgorithmMap.getName ( "PrivateKeyAlgorithms", "KeyEncryptionAlgorithms", key.getAlgorithm() );
        else
        {
            keyAlg = keyAlgId.getAlgorithm ( );
            keyParams = keyAlgId.getParameters ( );
        }

        Cipher cipher = SecurityUtils.getCipher ( keyAlg );

        if ( keyParams != null )
            cipher.init ( Cipher.DECRYPT_MODE, key, keyParams, rnd );
        else
            cipher.init ( Cipher.DECRYPT_MODE, key, rnd );

        return cipher.doFinal ( ((AsnBitString)getValue ( 2 )).getRawValue() );
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so a missing member class surfaces
     * as an Error while the table is built.
     */
    static Class loadClass ( String name )
    {
        try
        {
            return Class.forName ( name );
        } catch ( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError ( e.getMessage() );
        }
    }
}
