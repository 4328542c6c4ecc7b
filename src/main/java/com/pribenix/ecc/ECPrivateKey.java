/*
 * Defines the ASN.1 private key sequence: a version, the private key octets and two optional
 * members, the parameters and the public key bit string, each under its own context-specific tag.
 * The static info table tells the AsnSequence base class each member's type, name, tag and
 * optionality. Its order fixes the index that setValue uses.
 */
package com.pribenix.ecc;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/**
 * The EC private key.
 *
 * <pre>
 * ECPrivateKey ::= SEQUENCE {
 *      version Version,
 *      privateKey Octets,
 *      params [0] Parameters OPTIONAL,
 *      publicKey [1] BIT STRING OPTIONAL
 * }
 * </pre>
 *
 * @see Parameters
 */
public class ECPrivateKey extends AsnSequence {

    /**
     * The version field.
     */
    public static final String VERSION      = "Version";

    /**
     * The private key.
     */
    public static final String PRIVATE_KEY  = "Private Key";

    /**
     * The EC parameters.
     */
    public static final String PARAMETERS   = "Parameters";

    /**
     * The public key.
     */
    public static final String PUBLIC_KEY   = "Public Key";
    /**
     * Both tags use class 128, context-specific, with numbers 0 and 1 matching [0] and [1] in the
     * sequence.
     */
    static final public AsnTag tagParams     = new AsnTag(128, 0L, true);
    static final public AsnTag tagPublicKey  = new AsnTag(128, 1L, true);
    static Class integerClass;
    static Class octetStringClass;
    static Class parametersClass;
    static Class bitStringClass;
    /**
     * The class fields start null and are filled on first use while this table is built;
     * classForName turns a missing class into a NoClassDefFoundError.
     */
    private static AsnMember[] info = {
        new AsnMember((integerClass == null) ? integerClass = classForName("com.pribenix.asn.AsnInteger") : integerClass, VERSION, false),
        new AsnMember((octetStringClass == null) ? octetStringClass = classForName("com.pribenix.asn.AsnOctetString") : octetStringClass, PRIVATE_KEY, false),
        new AsnMember((parametersClass == null) ? parametersClass = classForName("com.pribenix.ecc.Parameters") : parametersClass, PARAMETERS, tagParams, true),
        new AsnMember((bitStringClass == null) ? bitStringClass = classForName("com.pribenix.asn.AsnBitString") : bitStringClass, PUBLIC_KEY, tagPublicKey, true)
    };

    /**
     * Constructs a new, empty ECC private key.
     */
    public ECPrivateKey() {
        super(info);
    }

    /**
     * Constructs a new ECC private key.
     */
    public ECPrivateKey(int version, byte[] privateKey, Parameters oid, byte[] publicKey) {
        // Calling this() first installs the member table, so the indexed setValue calls have slots
        // to fill.
        this();
        setValue(0, new AsnInteger(version));
        setValue(1, new AsnOctetString(privateKey));
        setValue(2, oid);
        // A null public key leaves slot 3 unset instead of being wrapped, so the optional member
        // can stay absent.
        setValue(3, ((publicKey == null) ? null : new AsnBitString(publicKey)));
    }
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
