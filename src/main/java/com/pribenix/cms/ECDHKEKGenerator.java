/*
 * Derives a key-encryption key from an elliptic-curve Diffie-Hellman agreement in which the
 * provider's KeyAgreement performs the key derivation itself. generateKEK encodes an
 * ECC_CMS_SharedInfo sequence that names the algorithm and carries the optional party info and the
 * key size in bits. It hands that encoding to init as a SharedInfoParameterSpec, and
 * generateSecret fills exactly the bytes keyData holds. The global conformance setting of
 * SystemConfig is switched to 32 for the agreement and restored afterwards, under a lock on the
 * class. A separate kdf helper performs a SHA-1 counter derivation by hand.
 */
package com.pribenix.cms;

import com.certicom.ecc.system.SystemConfig;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;
import javax.security.spec.SharedInfoParameterSpec;

class ECDHKEKGenerator implements KEKGenerator {    
    // Lazily loaded member classes for the ASN.1 structure below
    static Class keyEncryptionAlgorithmIdentifierClass;
    static Class asnOctetStringClass;

    public SecretKey generateKEK(KeyAgreeRecipientInfo info, boolean useStatic, PrivateKey rPri, PublicKey rPub,
                                 PublicKey sPub, String algo, String provider, AlgorithmParameterSpec parms,
                                 byte[] partyUInfo, int keySize, String name) 
        throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, InvalidAlgorithmParameterException,
               InvalidParameterSpecException, ShortBufferException {
        // GENERATE SHARED INFO STRUCTURE
        byte [] sharedInfo;
        // An encoding failure is logged and rethrown as an Error.
        try { sharedInfo = new ECC_CMS_SharedInfo(name, partyUInfo, keySize).encode(2); } 
        catch(AsnException e) {
            StaticLog.write(CMSLogFacility.getFacility(), 2, e);
            throw new Error(e.toString());
        }
        
        // KEY AGREEMENT
        byte[] keyData = new byte[(keySize + 7) >>> 3];
        // SystemConfig's conformance is one shared setting. The lock keeps two callers of this
        // class from overlapping, so one cannot restore the old value while another's agreement is
        // still running at 32.
        synchronized (ECDHKEKGenerator.class) {
        // The previous value is saved so the finally block can put it back.
        int old = SystemConfig.getConfig().getConformance();
        SystemConfig.getConfig().setConformance(32);
        try {
        KeyAgreement ka = SecurityUtils.getKeyAgreement(algo, provider);
        // The encoded shared info reaches the provider as the only entry of the
        // SharedInfoParameterSpec.
        ka.init(rPri, new SharedInfoParameterSpec(new byte[][] { sharedInfo }));
        ka.doPhase(sPub, true);
        
        // EXTRACT ONLY THE KEY DATA YOU NEED
        // The output is written straight into keyData, so no trimming is needed afterwards.
        ka.generateSecret(keyData, 0);
        } finally {
        // The conformance is restored on every path, including when an exception is thrown.
        SystemConfig.getConfig().setConformance(old);
        }
        }
        
        // RETURN SECRET KEY
        String keyName = null;
        // Same key naming as in the DH generator: the text before a slash is used, unless the
        // slash is the first character.
        if (name.indexOf("/") > 0 ) {
            keyName = name.substring(0, name.indexOf("/"));
        }
        else {
            keyName = name;
        }
        return new SecretKeySpec(keyData, keyName);
    }

    /**
     * Hand-made counter derivation with keySize in bytes, not bits as in generateKEK. Each round
     * hashes secret, a 4-byte counter and, if present, sharedInfo, and the digests are appended
     * until keySize bytes exist. For keySize 24, two 20-byte rounds give 40 bytes, trimmed to 24.
     * generateKEK does not call it.
     */
    protected static final byte[] kdf(byte[] secret, int keySize, byte[] sharedInfo) throws NoSuchAlgorithmException {
        MessageDigest md = SecurityUtils.getMessageDigest("SHA1");

        // Big-endian 32-bit counter appended to each hash input
        byte[] appendSharedInfoStruct = new byte[4];
        
        // CONCATENATE THE HASHES UNTIL YOU HAVE THE AMOUNT OF KEY DATA YOU NEED
        byte[] kek = null;
        do {
            // Only the last byte is incremented, so the first round hashes the counter 00 00 00
            // 01, the second 00 00 00 02.
            appendSharedInfoStruct[3]++;
            // Hash the derived data
            md.update(secret);
            md.update(appendSharedInfoStruct);
            if (sharedInfo != null) { md.update(sharedInfo); }
            // Append to the output
            kek = ArrayUtils.concatenate(kek, md.digest());
        } while (kek.length < keySize);

        // RETURN THE KEK
        return ArrayUtils.trim(kek, keySize);
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // PRIVATE INTERNAL CLASSES
    //
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    
    static class ECC_CMS_SharedInfo extends AsnSequence {
        
        private static final AsnTag entityUInfoTag = new AsnTag(0L, true);
        private static final AsnTag suppPubInfoTag = new AsnTag(2L, true);
        
        private static AsnMember[] info = {
            new AsnMember( (keyEncryptionAlgorithmIdentifierClass == null) ? 
                           (keyEncryptionAlgorithmIdentifierClass = ECDHKEKGenerator.classForName("com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier")) :
                           keyEncryptionAlgorithmIdentifierClass,
                           "Key Info", false),
            new AsnMember( (asnOctetStringClass == null) ?
                           (asnOctetStringClass = ECDHKEKGenerator.classForName("com.pribenix.asn.AsnOctetString")) : 
                           asnOctetStringClass,
                           "Entity U Info", entityUInfoTag, true),
            new AsnMember( (asnOctetStringClass == null) ?
                           (asnOctetStringClass = ECDHKEKGenerator.classForName("com.pribenix.asn.AsnOctetString")) :  
                           asnOctetStringClass,
                           "KEK Length", suppPubInfoTag, false)
        };
        
        /**
         * The algorithm identifier is built from name with null parameters. Member 1 is filled
         * only when partyUInfo is non-null, and member 2 carries keySize in bits.
         */
        ECC_CMS_SharedInfo(String name, byte[] partyUInfo, int keySize) { 
            super(info);
            setValue(0, new KeyEncryptionAlgorithmIdentifier(name, (AsnObject)null));
            if (partyUInfo != null) { setValue(1, new AsnOctetString(partyUInfo)); }
            setValue(2, new AsnOctetString(ArrayUtils.toBytes(keySize)));
        } 
    }
    
    static Class classForName(String classname) {
        
        try {
            return Class.forName(classname);
        } 
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
