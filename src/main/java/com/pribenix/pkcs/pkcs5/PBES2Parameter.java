package com.pribenix.pkcs.pkcs5;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkcs.pkcs8.EncryptionAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;
import com.pribenix.security.RC2CBCParameter;
import com.pribenix.security.RC5CBCParameters;

import java.security.NoSuchAlgorithmException;

/**
 * The password-based encryption scheme 2 parameters.  The encryption
 * scheme is looked up among the block ciphers defined in the
 * "EncryptionAlgorithms" object identifier map.
 * <pre>
 *     PBES2-params ::= SEQUENCE
 *     {
 *        keyDerivationFunc     AlgorithmIdentifier {{PBES2-KDFs}},
 *        encryptionScheme      AlgorithmIdentifier {{PBES2-Encs}}
 *     }
 * </pre> 
 */
public class PBES2Parameter extends AsnSequence
{
	private static final long serialVersionUID = 1L;

	/** The key derivation function component label **/
	public static final String KEYFUNCDERIVATION =  "Key Function Derivation";
	/** The encryption scheme component label **/
	public static final String ECNRYPTIONSCHEME =  "Encryption Scheme";
	private static AsnMember[] info = new AsnMember[]
	{
		new AsnMember(PBES2Parameter.encryptionAlgorithmIdentifierClass == null? (PBES2Parameter.encryptionAlgorithmIdentifierClass = loadClass("com.pribenix.pkcs.pkcs8.EncryptionAlgorithmIdentifier")): PBES2Parameter.encryptionAlgorithmIdentifierClass, KEYFUNCDERIVATION, false),
		new AsnMember(PBES2Parameter.encryptionAlgorithmIdentifierClass, ECNRYPTIONSCHEME, false)
	};
	public PBES2Parameter() { super(info); }

	/**
	 * Construct an ASN parameter object given the password-based 
	 * encryption object type. 
	 * @param algorithm The encryption algorithm to be used
	 * @param salt The key salt to be used
	 * @param iterationCount The iteration count to be used
	 */
	public PBES2Parameter(String algorithm, byte[] salt, int iterationCount) throws AsnException, NoSuchAlgorithmException
	{
		this();
		// The KDF is set first, and both steps parse the algorithm name, so a malformed name
		// throws before either value is stored.
		setKDF(salt, iterationCount, algorithm);
		setEncryption(algorithm);
	}

	/**
	 * Construct an ASN parameter object given the password-based 
	 * encryption object type. 
	 * @param algorithm The encryption algorithm to be used
	 * @param salt The key salt to be used
	 * @param iterationCount The iteration count to be used
	 * @param iv The IV to be used for the encryption
	 */
	public PBES2Parameter(String algorithm, byte[] salt, int iterationCount, byte[] iv) throws AsnException, NoSuchAlgorithmException
	{
		this();
		setKDF(salt, iterationCount, algorithm);
		setEncryption(algorithm, iv);
	}

	/**
	 * Construct an ASN parameter object given the password-based 
	 * encryption object type. 
	 * @param algorithm The encryption algorithm to be used
	 * @param salt The key salt to be used
	 * @param iterationCount The iteration count to be used
	 * @param keyLength The key length to be used
	 */
	public PBES2Parameter(String algorithm, byte[] salt, int iterationCount, int keyLength) throws AsnException, NoSuchAlgorithmException
	{
		this();
		setKDF(salt, iterationCount, keyLength, algorithm);
		setEncryption(algorithm);
	}

	/**
	 * Construct an ASN parameter object given the password-based 
	 * encryption object type. 
	 * @param algorithm The encryption algorithm to be used
	 * @param salt The key salt to be used
	 * @param iterationCount The iteration count to be used
	 * @param keyLength The key length to be used
	 * @param encryption The parameters to be used with the encryption step
	 */
	public PBES2Parameter(String algorithm, byte[] salt, int iterationCount, int keyLength, AsnObject encryption) throws AsnException
	{
		this();
		setKDF(salt, iterationCount, keyLength, algorithm);
		// Only RC2 and RC5 parameter objects are recognised; anything else leaves the encryption
		// scheme unset.
		setEncryption(encryption);
	}

	/**
	 * Construct an ASN parameter object given the password-based 
	 * encryption object type. 
	 * @param algorithm The encryption algorithm to be used
	 * @param salt The key salt to be used
	 * @param iterationCount The iteration count to be used
	 * @param keyLength The key length to be used
	 * @param iv The IV to be used to help with the encryption step.
	 */
	public PBES2Parameter(String algorithm, byte[] salt, int iterationCount, int keyLength, byte[] iv) throws AsnException, NoSuchAlgorithmException
	{
		this();
		setKDF(salt, iterationCount, keyLength, algorithm);
		setEncryption(algorithm, iv);
	}

	private void setKDF(byte[] salt, int iterationCount, String algorithm) throws AsnException
	{
		setKDF(salt, iterationCount, -1, algorithm);
	}
	/**
	 * The PRF comes from the name, so "PBEWithHmacSHA256AndAES" gives "HmacSHA256". A key length
	 * of zero or less leaves it out of the encoding.
	 */
	private void setKDF(byte[] salt, int iterationCount, int keyLength, String algorithm) throws AsnException
	{
		AsnObjectId id = (AsnObjectId) AsnIdentifierMap.getObjectIdentifier("EncryptionAlgorithms", "PBKDF2");
		String strings[] = prfAndCipher(algorithm);
		String prf = "Hmac" + strings[0];
		if (keyLength > 0)
			setValue(0, new EncryptionAlgorithmIdentifier(id, new PBKDF2Parameter(salt, iterationCount, keyLength, prf)));
		else setValue(0, new EncryptionAlgorithmIdentifier(id, new PBKDF2Parameter(salt, iterationCount, prf)));
	}
	public byte[] getSalt() { return (((PBKDF2Parameter)((AlgorithmIdentifier) getValue(0)).getValue(1)).getSalt()); }
	public int getIterationCount() { return (((PBKDF2Parameter)((AlgorithmIdentifier) getValue(0)).getValue(1)).getCount()); }
	public Integer getKeyLength() { return (((PBKDF2Parameter)((AlgorithmIdentifier) getValue(0)).getValue(1)).getKeyLength()); }
	/**
	 * Returns null when the scheme has no parameters; for RC2 the IV sits inside the RC2
	 * parameters, and any other type throws.
	 */
	public byte[] getIV() throws AsnException
	{
		AsnObject a = ((AlgorithmIdentifier) getValue(1)).getValue(1);
		if (a == null) return (null);
		else if (a instanceof AsnOctetString) return (((AsnOctetString) a).getValue());
		else if (a instanceof RC2CBCParameter) return (((RC2CBCParameter) a).getIV());
		throw new AsnException("wrong algorithm Identifier: " + a);
		
	}
	public String getEncryptionSchemeAlgorithm() { return (((AlgorithmIdentifier) getValue(1)).getAlgorithm()); }

	private void setEncryption(AsnObject encryption) throws AsnException
	{
		if (encryption instanceof RC2CBCParameter)
		{
			AsnObjectId id = (AsnObjectId) AsnIdentifierMap.getObjectIdentifier("SMIMECapabilities", "RC2");
			setValue(1, new EncryptionAlgorithmIdentifier(id, encryption));
		}
		else if (encryption instanceof RC5CBCParameters)
		{
			AsnObjectId id = (AsnObjectId) AsnIdentifierMap.getObjectIdentifier("EncryptionAlgorithms", "RC5/CBC/PKCS5Padding");
			setValue(1, new EncryptionAlgorithmIdentifier(id, encryption));
		}
	}
	private void setEncryption(String algorithm) throws AsnException, NoSuchAlgorithmException
	{
		setEncryption(algorithm, null);
	}
	// Splits a name like "PBEWithHmacSHA256AndAES" into its PRF and cipher parts, ignoring dashes
	private String[] prfAndCipher(String algorithm) throws AsnException
	{
		algorithm = algorithm.toUpperCase();
		int dash;
		while ((dash = algorithm.indexOf('-')) != -1) algorithm = algorithm.substring(0, dash) + algorithm.substring(dash+1);
		if (algorithm.indexOf("PBEWITHHMAC") != 0) throw new AsnException("Could not parse cipher name");
		int and = algorithm.indexOf("AND");
		if (and == -1) throw new AsnException("Could not parse cipher name 'and' missing");
		// Offset 11 is the length of "PBEWITHHMAC". The first "AND" found is the split point, so a
		// PRF name containing "AND" would split in the wrong place.
		return (new String[]{ algorithm.substring(11, and), algorithm.substring(and + 3)});
	}
	private void setEncryption(String algorithm, byte[] iv) throws AsnException, NoSuchAlgorithmException
	{
		String strings[] = prfAndCipher(algorithm);
		String mode = "CBC/PKCS5Padding";
		String cipher = strings[1];
		String transformation;
		// The lookup key gets the map's dashed form, e.g. "AES256" becomes "AES-256". A bare "AES"
		// means AES-128.
		if (cipher.indexOf("AES") == 0)
		{
			if (cipher.length() == 3) cipher = "AES-128";
			else cipher = cipher.substring(0, 3) + "-" + cipher.substring(3);
		}
		transformation = cipher + "/" + mode;
		AsnObjectId id = (AsnObjectId) AsnIdentifierMap.getObjectIdentifier("EncryptionAlgorithms", transformation);
		// Any cipher not listed under "EncryptionAlgorithms" with CBC and PKCS5 padding is
		// rejected.
		if (id == null) throw new NoSuchAlgorithmException(algorithm);
		AsnObject o = null;
		// RC5 gets no parameters here, so any IV passed in is ignored.
		if (cipher.indexOf("RC5") != -1) o = null;
		else if (cipher.indexOf("RC2") == 0)
		{
			if (iv == null) throw new AsnException("Cannot have empty IV");
			o = new RC2CBCParameter(iv);
		}
		else
		{
			if (iv == null) throw new AsnException("Cannot have empty IV");
			// AES needs a 16-byte IV and DES-family ciphers an 8-byte IV. Other ciphers are stored
			// with an IV of any length.
			if (cipher.indexOf("AES") != -1) { if (iv.length != 16) throw new AsnException("AES IV length != 16"); }
			else if (cipher.indexOf("DES") != -1) { if (iv.length != 8) throw new AsnException("DES IV length != 8"); }
			o = new AsnOctetString(iv);
		}
		setValue(1, new EncryptionAlgorithmIdentifier(id, o));
	}

	static Class loadClass(String name)
	{
		try { return Class.forName(name); }
		catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
	static Class encryptionAlgorithmIdentifierClass;
}
