package com.pribenix.pkcs.pkcs1;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

import java.math.BigInteger;

/**
 *  The ASN.1 RSA Private Key type.
 *
 *  RSAPrivateKey ::= SEQUENCE (
 *      Version                 AsnInteger,
 *      Modulus                 AsnInteger,
 *      Public Exponent         AsnInteger,
 *      Private Exponent        AsnInteger,
 *      Prime 1                 AsnInteger,
 *      Prime 2                 AsnInteger,
 *      Exponent 1              AsnInteger,
 *      Exponent 2              AsnInteger,
 *      Coefficient             AsnInteger)
 *
 *  @see com.pribenix.pkcs.pkcs1.RSAPublicKey
*/
public class RSAPrivateKey extends AsnSequence
{
    /** The name of the version field of an RSA private key.
    */
	public static final String VERSION = "Version";

    /** The name of the modulus field of an RSA private key.
    */
    public static final String MODULUS = "Modulus";

    /** The name of the public exponent field of an RSA private key.
    */
    public static final String PUBLIC_EXPONENT = "Public Exponent";

    /** The name of the private exponent field of an RSA private key.
    */
    public static final String PRIVATE_EXPONENT = "Private Exponent";

    /** The name of the first prime field of an RSA private key.
    */
    public static final String PRIME1 = "Prime 1";

    /** The name of the second prime field of an RSA private key.
    */
    public static final String PRIME2 = "Prime 2";

    /** The name of the exponent 1 field of an RSA private key.
    */
    public static final String EXPONENT1 = "Exponent 1";

    /** The name of the exponent 2 field of an RSA private key.
    */
    public static final String EXPONENT2 = "Exponent 2";

    /** The name of the CRT coefficient field of an RSA private key.
    */
    public static final String COEFFICIENT = "Coefficient";

    /** The AsnMember array for creating an ASN.1 abstraction of an RSA private key.
    */
    private static AsnMember[] info =
    {
            new AsnMember(RSAPrivateKey.asnIntegerClass != null ? RSAPrivateKey.asnIntegerClass : (RSAPrivateKey.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")),VERSION,false),
            new AsnMember(RSAPrivateKey.asnIntegerClass != null ? RSAPrivateKey.asnIntegerClass : (RSAPrivateKey.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")),MODULUS,false),
            new AsnMember(RSAPrivateKey.asnIntegerClass != null ? RSAPrivateKey.asnIntegerClass : (RSAPrivateKey.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")),PUBLIC_EXPONENT,false),
            new AsnMember(RSAPrivateKey.asnIntegerClass != null ? RSAPrivateKey.asnIntegerClass : (RSAPrivateKey.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")),PRIVATE_EXPONENT,false),
            new AsnMember(RSAPrivateKey.asnIntegerClass != null ? RSAPrivateKey.asnIntegerClass : (RSAPrivateKey.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")),PRIME1,false),
            new AsnMember(RSAPrivateKey.asnIntegerClass != null ? RSAPrivateKey.asnIntegerClass : (RSAPrivateKey.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")),PRIME2,false),
            new AsnMember(RSAPrivateKey.asnIntegerClass != null ? RSAPrivateKey.asnIntegerClass : (RSAPrivateKey.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")),EXPONENT1,false),
            new AsnMember(RSAPrivateKey.asnIntegerClass != null ? RSAPrivateKey.asnIntegerClass : (RSAPrivateKey.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")),EXPONENT2,false),
            new AsnMember(RSAPrivateKey.asnIntegerClass != null ? RSAPrivateKey.asnIntegerClass : (RSAPrivateKey.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")),COEFFICIENT,false)
    };

    /** The Class object for the AsnInteger member type.
    */
    static Class asnIntegerClass;

   /** The constructor for the RSAPrivateKey class.
    */
    public RSAPrivateKey()
    {
        // The info table fixes member order, and so the indices used by setValue and getField: 0
        // Version, 1 Modulus, 2 Public Exponent, 3 Private Exponent, 4 Prime 1, 5 Prime 2, 6
        // Exponent 1, 7 Exponent 2, 8 Coefficient. While the table is built, asnIntegerClass is
        // null for the first entry and reused by the other eight. That field must keep having no
        // initializer: it is declared after info, so an initializer would run afterwards and reset
        // it.
        super(info);
    }

   /** The constructor for the RSAPrivateKey class.
    * Version '0' is assumed.
    * @param modulus - the RSA modulus.
    * @param publicExponent - the RSA public exponent.
    * @param privateExponent - the RSA private exponent.
    * @param prime1 - the RSA prime1 parameter.
    * @param prime2 - the RSA prime2 parameter.
    * @param exponent1 - the RSA exponent1 parameter.
    * @param exponent2 - the RSA exponent2 parameter.
    * @param coefficient - the RSA coefficient (or CRT) parameter.
    */
    public RSAPrivateKey(AsnInteger modulus, AsnInteger publicExponent,
                         AsnInteger privateExponent, AsnInteger prime1,
                         AsnInteger prime2, AsnInteger exponent1,
                         AsnInteger exponent2, AsnInteger coefficient)
    {
        // this() attaches the member table before any setValue call. Each index passed to setValue
        // must match that field's position in info.
        this();
        // Version is always written as 0, whatever key values are given.
        setValue(0,new AsnInteger(0));
        setValue(1,modulus);
        setValue(2,publicExponent);
        setValue(3,privateExponent);
        setValue(4,prime1);
        setValue(5,prime2);
        setValue(6,exponent1);
        setValue(7,exponent2);
        setValue(8,coefficient);
    }

   /** The constructor for the RSAPrivateKey class.
    * Version '0' is assumed.
    * @param modulus - the RSA modulus.
    * @param publicExponent - the RSA public exponent.
    * @param privateExponent - the RSA private exponent.
    * @param prime1 - the RSA prime1 parameter.
    * @param prime2 - the RSA prime2 parameter.
    * @param exponent1 - the RSA exponent1 parameter.
    * @param exponent2 - the RSA exponent2 parameter.
    * @param coefficient - the RSA coefficient (or CRT) parameter.
    */
    public RSAPrivateKey(BigInteger modulus, BigInteger publicExponent,
                         BigInteger privateExponent, BigInteger prime1,
                         BigInteger prime2, BigInteger exponent1,
                         BigInteger exponent2, BigInteger coefficient)
    {
        this();
        // Each BigInteger is wrapped in a new AsnInteger, so every stored member is the AsnInteger
        // that getField casts to.
        setValue(0,new AsnInteger(0));
        setValue(1,new AsnInteger(modulus));
        setValue(2,new AsnInteger(publicExponent));
        setValue(3,new AsnInteger(privateExponent));
        setValue(4,new AsnInteger(prime1));
        setValue(5,new AsnInteger(prime2));
        setValue(6,new AsnInteger(exponent1));
        setValue(7,new AsnInteger(exponent2));
        setValue(8,new AsnInteger(coefficient));
    }

   /** Get the value of the field at the given index.
    * @param index - the index of the field.
    * @return BigInteger - The value of the field given by the index.
    */
    public BigInteger getField(int index)
      { return ((AsnInteger)getValue(index)).getBigInteger(); }

    // Loads a member class by name for the member table.
    static Class loadClass(String className) {
	// Static initializers cannot throw checked exceptions, so a missing class is rethrown as an
	// Error. It surfaces as a failure to initialize this class.
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
