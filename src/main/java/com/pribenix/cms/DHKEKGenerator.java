/*
 * Derives a key-encryption key from a Diffie-Hellman exchange. generateKEK first rejects any
 * public key that fails pubKeyValid. It then runs a KeyAgreement with the recipient private key
 * and the sender public key to get the shared secret z. The secret is stretched by SHA-1 rounds,
 * each hashing z followed by the encoding of an OtherInfo sequence. OtherInfo wraps a
 * KeySpecificInfo whose counter is incremented before every round, so each digest differs, and the
 * joined digests are cut to the key size in bytes.
 */
package com.pribenix.cms;

import com.certicom.ecc.jcae.X942PublicKey;
import com.certicom.ecc.spec.X942ParameterSpec;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class DHKEKGenerator implements KEKGenerator {
    private static final BigInteger ONE = BigInteger.valueOf(1);
    private static final BigInteger TWO = BigInteger.valueOf(2);

    // Lazily loaded member classes for the ASN.1 structures below
    static Class keySpecificInfoClass;
    static Class asnOctetStringClass;
    static Class asnObjectIdClass;

    /**
     * keySize is in bits, and name is the key-encryption algorithm name, optionally followed by a
     * slash and further text. When parms is non-null it is passed to the agreement's init.
     */
    public SecretKey generateKEK(KeyAgreeRecipientInfo info, boolean useStatic, PrivateKey rPri, PublicKey rPub,
                                 PublicKey sPub, String algo, String provider, AlgorithmParameterSpec parms,
                                 byte[] partyUInfo, int keySize, String name) 
        throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, InvalidAlgorithmParameterException {
        // CHECK TO MAKE SURE WE HAVE DH PUB KEYS
        if (!pubKeyValid(rPub)) {
            throw new InvalidKeyException(CMSLogFacility.getString("DHKG_NotDHPubKey", new Object[] 
                                                                   { rPub.getAlgorithm() }));
        } 
        if (!pubKeyValid(sPub)) {
            throw new InvalidKeyException(CMSLogFacility.getString("DHKG_NotDHPubKey", new Object[] 
                                                                   { sPub.getAlgorithm() }));
        }
        
        // KEY AGREEMENT
        KeyAgreement ka = SecurityUtils.getKeyAgreement(algo, provider);
        if (parms != null) { ka.init(rPri, parms); }
        else { ka.init(rPri); }
        // A single doPhase with lastPhase true, since only the sender's public key takes part.
        ka.doPhase(sPub, true);
        byte[] z = ka.generateSecret();
        
        // DIGEST
        MessageDigest md = SecurityUtils.getMessageDigest("SHA1");
        // keyInfo is kept in its own variable because the loop bumps its counter directly while
        // hashing the encoding of otherInfo, which was built around it.
        KeySpecificInfo keyInfo = new KeySpecificInfo(name);
        OtherInfo otherInfo = new OtherInfo(keyInfo, partyUInfo, keySize);
        
        // CONCATENATE HASHES UNTIL HAVE ENOUGH KEY MATERIAL        
        int needed = (keySize + 7) >> 3;
        // needed rounds bits up to whole bytes, e.g. keySize 168 gives (175 >> 3) = 21. SHA-1
        // yields 20 bytes per round, so two rounds give 40 bytes, later trimmed to 21.
        byte[] kek = null;
        do {
            md.update(z);
            try {
                // Incrementing before encoding makes the first round use counter 1, the second 2,
                // and so on.
                keyInfo.incCounter();
                md.update(otherInfo.encode(2));
            } catch(AsnException e) {
                StaticLog.write(CMSLogFacility.getFacility(), 2, e);
                throw new Error(e.toString());
            }
            kek = ArrayUtils.concatenate(kek, md.digest());
        } while (kek.length < needed);
        
        // RETURN KEK
        String keyName = null;
        // The name is split only at a slash after the first character: "DESede/CBC" yields
        // "DESede", while a name starting with a slash is kept whole.
        if (name.indexOf("/") > 0) {
            keyName = name.substring(0, name.indexOf("/"));
        } 
        else {
            keyName = name;
        }

        return new SecretKeySpec(ArrayUtils.trim(kek, needed), keyName);
    }
    
    /**
     * Returns false for anything that is not a DHPublicKey, including null, and for Y outside 2 to
     * p minus 1. For an X942PublicKey it also requires Y raised to q mod p to equal 1, placing Y
     * in the order-q subgroup. Other DH keys pass on the range check alone.
     */
    private static final boolean pubKeyValid(PublicKey pa) {
        if (!(pa instanceof DHPublicKey)) { return false; }
        DHPublicKey pk = (DHPublicKey)pa;
        DHParameterSpec spec = pk.getParams();
        if ((pk.getY().compareTo(TWO) < 0) || (pk.getY().compareTo(spec.getP()) >= 0)) { return false; }
        if (!(pk instanceof X942PublicKey)) { return true; }
        X942ParameterSpec x942Spec = ((X942PublicKey)pk).getX942Params();
        return ((pk.getY().modPow(x942Spec.getQ(), x942Spec.getP())).compareTo(ONE) == 0);
    }
    
    
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // PRIVATE INTERNAL CLASSES
    //
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    
    private static class KeySpecificInfo extends AsnSequence {
        private int counter = 0;
        
        private static final AsnMember[] info = {
            new AsnMember( (asnObjectIdClass == null) ?
                           (asnObjectIdClass = DHKEKGenerator.classForName("com.pribenix.asn.AsnObjectId")): 
                           asnObjectIdClass,
                           "algorithm", false),
            new AsnMember( (asnOctetStringClass == null) ?
                           (asnOctetStringClass = DHKEKGenerator.classForName("com.pribenix.asn.AsnOctetString")): 
                           asnOctetStringClass,
                           "counter", false)
        };
        
        KeySpecificInfo(String name) { 
            super(info); 
            setValue(0, AsnIdentifierMap.getObjectIdentifier("KeyEncryptionAlgorithms", name));
        } 
        
        void incCounter() { 
            counter++;
            // The octet string is rebuilt from the new counter each time, so the next encoding
            // carries the updated value.
            setValue(1, new AsnOctetString(ArrayUtils.toBytes(counter)));
        }
    }
    
    
    private static class OtherInfo extends AsnSequence {
        private static final AsnTag partyAInfoTag = new AsnTag(0L, true);
        private static final AsnTag suppPubInfoTag = new AsnTag(2L, true);
        
        private static AsnMember[] info = {
            new AsnMember( (keySpecificInfoClass == null) ? 
                           (keySpecificInfoClass = DHKEKGenerator.classForName("com.pribenix.cms.DHKEKGenerator$KeySpecificInfo")) :
                           keySpecificInfoClass,
                           "Key Info", false),
            new AsnMember ((asnOctetStringClass == null) ? 
                           (asnOctetStringClass = DHKEKGenerator.classForName("com.pribenix.asn.AsnOctetString")): 
                           asnOctetStringClass,
                           "Party A Info", partyAInfoTag, true),
            new AsnMember ((asnOctetStringClass == null) ?
                           (asnOctetStringClass = DHKEKGenerator.classForName("com.pribenix.asn.AsnOctetString")) :      
                           asnOctetStringClass,
                           "KEK Length", suppPubInfoTag, false)
        };
        
        OtherInfo(KeySpecificInfo ksInfo, byte[] partyAInfo, int keySize){
            super(info);
            setValue(0, ksInfo);
            // Member 1 is set only when partyAInfo is non-null; otherwise it stays empty.
            if (partyAInfo != null) {
                setValue(1, new AsnOctetString(partyAInfo));
            }
            setValue(2, new AsnOctetString(ArrayUtils.toBytes(keySize)));
        }
    }
    
    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError so the lookup can run inside static
     * field initializers, which cannot throw checked exceptions.
     */
    static Class classForName(String classname) {
        
        try {
            return Class.forName(classname);
        } 
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
