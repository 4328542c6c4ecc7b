package com.pribenix.pkcs.pkcs1;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

import java.math.BigInteger;

/**
 *  The ASN.1 RSA Public Key type.
 *
 *  RSAPublicKey ::= SEQUENCE (
 *      Modulus                 AsnInteger,
 *      Public Exponent         AsnInteger)
 *
 *  @see com.pribenix.pkcs.pkcs1.RSAPrivateKey
 *  @see com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo
*/
public class RSAPublicKey extends AsnSequence
{
   /** The name of the modulus field of an RSA public key.
    */
    public static final String MODULUS = "Modulus";

   /** The name of the public exponent field of an RSA public key.
    */
    public static final String PUBLIC_EXPONENT = "Public Exponent";

   /** The AsnMember array for creating an ASN.1 abstraction of an RSA public key.
    */
    private static AsnMember[] info =
    {
            new AsnMember(RSAPublicKey.asnIntegerClass != null ? RSAPublicKey.asnIntegerClass : (RSAPublicKey.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")),MODULUS,false),
            new AsnMember(RSAPublicKey.asnIntegerClass != null ? RSAPublicKey.asnIntegerClass : (RSAPublicKey.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")),PUBLIC_EXPONENT,false)
    };

   /** The Class object for the AsnInteger member type.
    */
    static Class asnIntegerClass;

   /** The constructor for the RSAPublicKey class.
    */
    public RSAPublicKey()
    {
        // Member order in info sets the indices: 0 is Modulus and 1 is Public Exponent, as used by
        // the constructors, getModulus and getExponent. asnIntegerClass is declared after info
        // with no initializer, so it is null when the table is built and is filled by the first
        // entry.
        super(info);
    }

   /** The constructor for the RSAPublicKey class.
    * @param modulus - the RSA modulus.
    * @param publicExponent - the RSA public exponent.
    */
    public RSAPublicKey(AsnInteger modulus,AsnInteger publicExponent)
    {
        this();
        // Stores the given objects as they are, at the indices info defines.
        setValue(0,modulus);
        setValue(1,publicExponent);
    }


   /** The constructor for the RSAPublicKey class.
    * @param modulus - the RSA modulus.
    * @param publicExponent - the RSA public exponent.
    */
    public RSAPublicKey(BigInteger modulus, BigInteger publicExponent)
    {
        this();
        setValue(0,new AsnInteger(modulus));
        setValue(1,new AsnInteger(publicExponent));
    }

   /** Get the value of the RSA modulus field.
    * @return BigInteger - The value of the modulus field.
    */
    public BigInteger getModulus()
    {
        // The cast matches the AsnInteger member type declared in info.
        return ((AsnInteger)getValue(0)).getBigInteger();
    }

   /** Get the value of the RSA public exponent field.
    * @return BigInteger - The value of the public exponent field.
    */
    public BigInteger getExponent()
    {
        return ((AsnInteger)getValue(1)).getBigInteger();
    }

    // Loads a member class by name for the member table.
    static Class loadClass(String className) {
	try {
	    // A checked ClassNotFoundException cannot escape the static initializer, so it becomes
	    // NoClassDefFoundError.
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
