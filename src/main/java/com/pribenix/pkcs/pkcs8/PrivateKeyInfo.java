/*
 * Represents a private key as an ASN.1 sequence of version, key algorithm identifier, raw key
 * octet string and optional attributes tagged 0, and turns it into a Java PrivateKey. The
 * convenience constructors wrap an algorithm name, optional parameters and key bytes, then pass
 * them to the full constructor, which writes version 0. getKey(String) temporarily blanks the
 * attributes slot and encodes the rest into a PKCS8EncodedKeySpec. It then maps the stored
 * algorithm to a key factory name, lets that KeyFactory build the key, and restores the attributes
 * afterwards, so the shared members list is briefly modified.
 */
package com.pribenix.pkcs.pkcs8;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.StaticLog;

import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

public class PrivateKeyInfo extends AsnSequence {
public static final String VERSION = "Version", ALGORITHM = "Key Algorithm", KEY = "Key",
                           ATTRIBUTES = "Additional Attributes";
public static final AsnTag attributesIdTag = new AsnTag(0, false);

private static AsnMember info[] = {new AsnMember(AsnInteger.class, VERSION, false),
                                  new AsnMember(PrivateKeyAlgorithmIdentifier.class, ALGORITHM, false),
                                  new AsnMember(AsnOctetString.class, KEY, false),
                                  new AsnMember(Attributes.class, ATTRIBUTES, attributesIdTag, true)};



public PrivateKeyInfo () {
    super(info);
}

public PrivateKeyInfo (PrivateKeyAlgorithmIdentifier algorithmId, AsnOctetString key, Attributes attributes) {
    super(info);
    setValue(0, new AsnInteger(0));
    setValue(1, algorithmId);
    setValue(2, key);
    // Slot 3 is written only for non-null attributes; the member table marks it optional.
    if (attributes != null) setValue(3, attributes);
}

public PrivateKeyInfo (String algorithm, byte key[]) {
    this(new PrivateKeyAlgorithmIdentifier(algorithm, (AlgorithmParameters)null), new AsnOctetString(key), null);
}

public PrivateKeyInfo (String algorithm, AsnObject parameters, byte key[]) {
    this(new PrivateKeyAlgorithmIdentifier(algorithm, parameters), new AsnOctetString(key), null);
}

public PrivateKeyInfo (String algorithm, AlgorithmParameters algorithmParameters, byte key[]) {
    this(new PrivateKeyAlgorithmIdentifier(algorithm, algorithmParameters), new AsnOctetString(key), null);
}

/**
 * Reads the object identifier at element 0 of the algorithm identifier and looks up its name in
 * the PrivateKeyAlgorithms table.
 */
public String getAlgorithm () {
    return (AsnIdentifierMap.getName("PrivateKeyAlgorithms", (AsnObjectId)(((PrivateKeyAlgorithmIdentifier)getValue(1)).getValue(0))));
}

public byte[] getRawKey () {
    return ((AsnOctetString)getValue(2)).getValue();
}

/**
 * Passes a null provider, so a NoSuchProviderException is logged and rethrown as an Error rather
 * than declared.
 */
public PrivateKey getKey () throws NoSuchAlgorithmException {
    try {
        return (getKey(null));
    } catch (NoSuchProviderException e) {
        StaticLog.write(PKCS8LogFacility.getFacility(), 2, e);
        throw new Error(e.toString());    //  Should not happen
    }
}

public PrivateKey getKey (String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
    Object oldAttributes = null;
    PKCS8EncodedKeySpec keySpec;
    String algorithmName;
    KeyFactory keyFactory;

    // The size check keeps elementAt(3) in range when the list has fewer than four slots. The
    // saved value, possibly null, is put back in the finally block.
    if (members.size() >= 4) {
        oldAttributes = members.elementAt(3);
        members.setElementAt(null, 3);
    }

    try {
        try {
            //  The Attributes are removed while encoding, so the byte array
            //  containing the encoded PrivateKeyInfo only holds three elements.
            keySpec = new PKCS8EncodedKeySpec(encode(2));
            // Translates the name from the PrivateKeyAlgorithms table to its KeyFactoryAlgorithms
            // counterpart. A name without a mapping ends as NoSuchAlgorithmException.
            algorithmName = AsnAlgorithmMap.getName("PrivateKeyAlgorithms", "KeyFactoryAlgorithms", getAlgorithm());
            if (algorithmName == null) throw new NoSuchAlgorithmException(getAlgorithm());
            keyFactory = SecurityUtils.getKeyFactory(algorithmName, provider);
        } catch (AsnException e) {
            StaticLog.write(PKCS8LogFacility.getFacility(), 2, e);
            // Encoding and lookup failures reach callers as NoSuchAlgorithmException, keeping the
            // declared exceptions to two.
            throw new NoSuchAlgorithmException(e.toString());
        }

        try {
            return (keyFactory.generatePrivate(keySpec));
        } catch (InvalidKeySpecException e) {
            StaticLog.write(PKCS8LogFacility.getFacility(), 2, e);
            throw new NoSuchAlgorithmException(e.toString());
        }
    } finally {
        // Runs on success and on every exception, so the attributes are back in the sequence
        // before the method returns or throws.
        if (members.size() >= 4) members.setElementAt(oldAttributes, 3);
    }
}

}
