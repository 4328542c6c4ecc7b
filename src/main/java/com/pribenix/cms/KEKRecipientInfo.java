package com.pribenix.cms;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier;
import com.pribenix.security.RandomManager;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implements the KEKRecipientInfo ASN.1 structure.
 *
 * <PRE>
 * KEKRecipientInfo ::= SEQUENCE {
 *   version CMSVersion,  	-- always set to 4
 *   kekid KEKIdentifier,
 *   keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier(S/MIME),
 *   encryptedKey EncryptedKey(OCTET STRING) 
 * }
 * </PRE>
 *
 * @see AlgInfoMap
 * @see KEKIdentifier
 * @see KeyEncryptionAlgorithmIdentifier
 * @see AsnOctetString
 */
public class KEKRecipientInfo extends AsnSequence {

	/**
	 * The name of the <code>INTEGER</code> version field.
	 */
	public static final String VERSION = "Version";
	/**
	 * The name of the <code>KEKIdentifier kekid</code> field.
	 */
	public static final String KEK_ID = "Key Encryption Key Identifier";
	/**
	 * The name of the <code>KeyEncryptionAlgorithmIdentifier keyEncryptionAlgorithm</code> field.
	 */
	public static final String KEY_ENC_ALG = "Key Encryption Algorithm";
	/**
	 * The name of the <code>EncryptedKey encryptedKey</code> field (an {@link com.pribenix.asn.AsnOctetString}).
	 */
	public static final String ENCRYPTED_KEY = "Encrypted Key";

	/**
	 * Constant IV for the second encryption pass of complexWrapKey and the first decryption pass
	 * of complexUnwrapKey. Both sides must use the same bytes, or unwrapping fails the checksum.
	 */
	private static final IvParameterSpec FIXED_IV =
		new IvParameterSpec(new BigInteger("4adda22c79e82105", 16).toByteArray());

	/**
	 * Indexes 0 to 3 are version, kekid, algorithm and encrypted key, and the positional setValue
	 * and getValue calls depend on this order.
	 */
	private static AsnMember[] info = {
		new AsnMember(KEKRecipientInfo.asnIntegerClass == null?
			asnIntegerClass =
				loadClass("com.pribenix.asn.AsnInteger") :
			KEKRecipientInfo.asnIntegerClass
		, VERSION, false),
		new AsnMember(KEKRecipientInfo.kekIdentifierClass == null?
			kekIdentifierClass =
				loadClass("com.pribenix.cms.KEKIdentifier") :
			KEKRecipientInfo.kekIdentifierClass
		, KEK_ID, false),
		new AsnMember(KEKRecipientInfo.keyEncryptionAlgorithmIdentifierClass == null?
			keyEncryptionAlgorithmIdentifierClass =
				loadClass("com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier") :
			KEKRecipientInfo.keyEncryptionAlgorithmIdentifierClass
		, KEY_ENC_ALG, false),
		new AsnMember(KEKRecipientInfo.asnOctetStringClass == null?
			asnOctetStringClass =
				loadClass("com.pribenix.asn.AsnOctetString") :
			KEKRecipientInfo.asnOctetStringClass
		, ENCRYPTED_KEY, false)
	};

	/**
	 * Creates a new KEKRecipientInfo with default values.
	 */
	public KEKRecipientInfo() {
		super(info);
	}

	/**
	 * Creates a new KEKRecipientInfo with specifed values.
	 * @param prmKEKId the KEKIdentifier.
	 * @param prmKeyEncAlgId the key encryption algorithm identifier.
	 * @param prmEncryptedKey the encrypted key as a byte array.
	 */
	public KEKRecipientInfo(KEKIdentifier prmKEKId, KeyEncryptionAlgorithmIdentifier prmKeyEncAlgId,
		byte[] prmEncryptedKey) {
 
		super(info);
		// The version is always written as 4, as the class definition states.
		setValue(0, new AsnInteger(4));
		setValue(1, prmKEKId); 
		setValue(2, prmKeyEncAlgId); 
		setValue(3, new AsnOctetString(prmEncryptedKey)); 
	}

	/**
	 * Creates and populates the KEKRecipientInfo structure.
	 * @param prmKEK the key encryption key.
	 * @param prmKEKId the key encryption key identifier. 
	 * @param prmKeyToBeEncrypted the key to be encrypted.
	 * @exception NoSuchAlgorithmException when a cipher instance of the indicated provider isn't
	 *		installed in the local JCE environment, any parameter check is needed, or when
	 *		the algorithm of prmKeyToBeEncrypted is not a known key-wrapping algorithm.
	 * @exception NoSuchPaddingException the padding scheme required but by the wrapping cipher isn't 
	 *		installed or configured.
	 * @exception IllegalBlockSizeException if the output we're trying to create isn't a multiple of
	 * 		the wrapping algorithm block size.
	 */
	public KEKRecipientInfo(SecretKey prmKEK, byte[] prmKEKId,
								SecretKey prmKeyToBeEncrypted) 
								throws NoSuchAlgorithmException, NoSuchPaddingException,
								IllegalBlockSizeException {

		this(prmKEK, new KEKIdentifier(prmKEKId), prmKeyToBeEncrypted);
	}

	/**
	 * Creates and populates the KEKRecipientInfo structure using the default
	 * key encryption algorithm for the KEK.
	 * @param prmKEK key-encryption key
	 * @param prmKEKId key-encryption key identifier.
	 * @param prmKeyToBeEncrypted key to be encryped by KEK.
	 * @exception NoSuchAlgorithmException when a cipher instance of the indicated provider isn't
	 *		installed in the local JCE environment, any parameter check is needed, or when
	 *		the algorithm of prmKeyToBeEncrypted is not a known key-wrapping algorithm.
	 * @exception NoSuchPaddingException the padding scheme required but by the wrapping cipher isn't 
	 *		installed or configured.
	 * @exception IllegalBlockSizeException if the output we're trying to create isn't a multiple of
	 * 		the wrapping algorithm block size.
	 * @see KEKIdentifier
	 * @see AlgInfoMap
	 */
	public KEKRecipientInfo(SecretKey prmKEK, KEKIdentifier prmKEKId,
								SecretKey prmKeyToBeEncrypted) 
								throws NoSuchAlgorithmException, NoSuchPaddingException,
								IllegalBlockSizeException {

		// The algorithm and key are left unset here and filled by init.
		this(prmKEKId, null, null);
		try {
			init(prmKEK, prmKEKId, null, null, null, prmKeyToBeEncrypted);
		} catch (InvalidKeyException e) {
			StaticLog.write(CMSLogFacility.getFacility(), 2, e);
			// Checked exceptions that cannot escape this signature are logged and rethrown as an
			// Error.
			throw new java.lang.Error(e.toString());
		} catch (InvalidAlgorithmParameterException e) {
			StaticLog.write(CMSLogFacility.getFacility(), 2, e);
			throw new java.lang.Error(e.toString());
		} catch (NoSuchProviderException e) {
			StaticLog.write(CMSLogFacility.getFacility(), 2, e);
			throw new java.lang.Error(e.toString());
		}
	}

	/**
	 * Creates and populates the KEKRecipientInfo structure with an explicit
	 * key encryption algorithm, provider and parameters.
	 * @param prmKEK key-encryption key.
	 * @param prmKEKId key-encryption key identifier
	 * @param prmKeyToBeEncrypted key to be encryped by KEK.
	 * @param prmKeyEncryptionAlg algorithm used to encrypt prmKeyToBeEncrypted.
	 * @param prmProvider provider of the cipher unit that generates the encrypted key.
	 * @param prmKeyEncryptionAlgParams algorithm-specific parameters. 
	 * @exception NoSuchAlgorithmException when a cipher instance of the indicated provider isn't
	 *		installed in the local JCE environment or the cipher doesn't support a key-wrap 
	 *		operation.
	 * @exception NoSuchProviderException if prmProvider does not identify an installed JCE provider.
	 * @exception NoSuchPaddingException the padding scheme required but by the wrapping cipher isn't 
	 *		installed or configured.
	 * @exception InvalidKeyException if the key was not granted the Cipher.WRAP_MODE mode.
	 * @exception InvalidAlgorithmParameterException if the parameters are wrong.
	 * @exception IllegalBlockSizeException if we're dealing with a block cipher and the padding
	 *		is turned off, and the length of the key doesn't match the block size.
	 */
	public KEKRecipientInfo(SecretKey prmKEK, KEKIdentifier prmKEKId,
								SecretKey prmKeyToBeEncrypted,
								String prmKeyEncryptionAlg,
								String prmProvider, AlgorithmParameters prmKeyEncryptionAlgParams) 
								throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException,
								IllegalBlockSizeException, InvalidKeyException,
								InvalidAlgorithmParameterException {

		this(prmKEKId, null, null);
		init(prmKEK, prmKEKId, prmKeyEncryptionAlg, prmProvider, prmKeyEncryptionAlgParams, prmKeyToBeEncrypted);
	}

	private final void init(SecretKey prmKEK, KEKIdentifier prmKEKId,
								String prmKeyEncryptionAlg,
								String prmProvider, AlgorithmParameters prmKeyEncryptionAlgParams, 
								SecretKey prmKeyToBeEncrypted) 
								throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException,
								IllegalBlockSizeException, InvalidKeyException,
								InvalidAlgorithmParameterException {

		String alg = prmKeyEncryptionAlg;
		// With no explicit algorithm, the name is mapped from the KEK's own algorithm. If there is
		// no mapping, the constructor fails.
		if (alg == null)
			alg = AsnAlgorithmMap.getName("SecretKeyAlgorithms", "KeyEncryptionAlgorithms", 
				prmKEK.getAlgorithm());
		if (alg == null) {
			throw new NoSuchAlgorithmException(CMSLogFacility.getString("KEKRI_NoEncAlg", 
				new Object[] {prmKEK.getAlgorithm()}));
		}
		Object[] out = wrapKey(alg, prmProvider, 
			prmKeyEncryptionAlgParams, prmKEK, prmKeyToBeEncrypted);
		byte[] encKey = (byte[]) out[0];
		// The algorithm identifier comes from the converter, so it reflects the KEK length and
		// parameters that were actually used.
		setValue(2, (KeyEncryptionAlgorithmIdentifier) out[1]); 
		setValue(3, new AsnOctetString(encKey)); 
	}


	protected static final Object[] wrapKey(String prmAlgName, String prmProvider,
		AlgorithmParameters prmParameters, SecretKey prmKEK, SecretKey prmKeyToBeEncrypted) 
		throws NoSuchAlgorithmException, NoSuchProviderException, 
			NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, 
			IllegalBlockSizeException {

		byte[] encKey;
		AlgParameterConverter pc = AlgInfoMap.getAlgParamConverter(prmAlgName);
		if (pc == null)
			throw new NoSuchAlgorithmException(CMSLogFacility.getString("KEKRI_NoParamConv", 
				new Object[] {prmAlgName}));
		encKey = pc.wrapKey(prmAlgName, prmProvider, prmParameters, prmKEK, prmKeyToBeEncrypted);
		KeyEncryptionAlgorithmIdentifier keai = 
			pc.genKEAlgId(prmAlgName, prmKEK.getEncoded().length, prmParameters);
		return new Object[] {encKey, keai};
	}

	static final byte[] complexWrapKey(String prmAlgName, String prmProvider,
		AlgorithmParameters prmParameters, SecretKey prmKEK, SecretKey prmKeyToBeEncrypted) 
		throws NoSuchAlgorithmException, NoSuchProviderException, 
			NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {

		//Prepare.
		SecureRandom sr = RandomManager.getInstance().getRandomInstance();
		Cipher ci = SecurityUtils.getCipher(prmAlgName, prmProvider);

		byte[] key = prmKeyToBeEncrypted.getEncoded();

		//Handle special cases.
		KeyWrapHook kwh = AlgInfoMap.getKeyWrapHook(prmKeyToBeEncrypted.getAlgorithm());
		if (kwh != null)
			key = kwh.prepareKey(key, prmKeyToBeEncrypted.getAlgorithm());
		// If padding is needed, one length byte is prepended. For example, a 24-byte key becomes
		// 25 bytes with a first byte of 24.
		if (AlgInfoMap.needsPadding(prmKeyToBeEncrypted.getAlgorithm(), prmAlgName)) {
			byte[] arr =  new byte[1];
			arr[0] = (byte) key.length;
			key = ArrayUtils.concatenate(arr, key);
		}

		//Pad.
		int size = ci.getBlockSize();
		// Random bytes fill the key to a block multiple. For example, a block of 8 and a 25-byte
		// key give 7 pad bytes and 32 bytes in total. An exact multiple gets no padding.
		int ps = size - key.length % size;
		if (ps != size) {
			byte[] pd = new byte[ps];
			// The shared SecureRandom instance is locked while drawing bytes.
			synchronized (sr) { sr.nextBytes(pd); }
			key = ArrayUtils.concatenate(key, pd);
		}

		//Create check sum and append.
		MessageDigest cs = SecurityUtils.getMessageDigest("SHA1");
		cs.update(key);

		// The digest is taken over the padded key, before the IV exists. Only the first block-size
		// bytes are appended, so the block size must not exceed the 20-byte SHA-1 length.
		byte[] checkSum = cs.digest();
		if (prmParameters != null)
			ci.init(Cipher.ENCRYPT_MODE, prmKEK, prmParameters, sr);
		else
			ci.init(Cipher.ENCRYPT_MODE, prmKEK, sr);

		//Append the first block of the check sum to the key, encrypt and prepend the IV.
		byte[] temp = new byte[key.length + size];
		System.arraycopy(key, 0, temp, 0, key.length);
		System.arraycopy(checkSum, 0, temp, key.length, size);
		// The first pass uses a random IV from init, and that IV is prepended to the ciphertext
		// for the unwrapping side.
		temp = ArrayUtils.concatenate(ci.getIV(), doFinal(ci, temp));

		if (prmParameters != null) {
			AlgParameterConverter pc = AlgInfoMap.getAlgParamConverter(prmAlgName);
			if (pc == null)
				throw new NoSuchAlgorithmException(CMSLogFacility.getString("KEKRI_NoParamConv", 
					new Object[] {prmAlgName}));
			ci.init(Cipher.ENCRYPT_MODE, prmKEK, pc.addIV(prmParameters, FIXED_IV), sr);
		} else
			ci.init(Cipher.ENCRYPT_MODE, prmKEK, FIXED_IV, sr);

		//Reverse, encrypt again with the fixed IV and return the results.
		temp = doFinal(ci, reverse(temp));
		return temp;
	}

	private static final byte[] reverse(byte[] prmData) {
		// Reverses in place, so the argument array itself is changed. A length of 0 or 1 returns
		// it unchanged.
		for (int x = 0, y = prmData.length - 1; x < prmData.length/2; x++, y--) {
			byte t = prmData[x];
			prmData[x] = prmData[y];
			prmData[y] = t;
		}
		return prmData;
	}

	/**
	 * Padding and block-size failures become Errors. This relies on the inputs already being
	 * block-aligned.
	 */
	private static final byte[] doFinal(Cipher prmCi, byte[] prmData) {
		try {
			return prmCi.doFinal(prmData);
		} catch (BadPaddingException e) {
			StaticLog.write(CMSLogFacility.getFacility(), 2, e);
			throw new java.lang.Error(e.toString());
		} catch (IllegalBlockSizeException e) {
			StaticLog.write(CMSLogFacility.getFacility(), 2, e);
			throw new java.lang.Error(e.toString());
		}
	}

	static SecretKey unwrapKey(String prmAlgName, String prmProvider,
		AlgorithmParameters prmParameters, SecretKey prmKEK, byte[] prmKeyToBeDecrypted, 
		String prmKey, AlgParameterConverter prmPc) throws NoSuchAlgorithmException, 
		NoSuchProviderException, NoSuchPaddingException, BadPaddingException,
		IllegalBlockSizeException, InvalidKeyException, InvalidAlgorithmParameterException {

		return prmPc.unwrapKey(prmAlgName, prmProvider, prmParameters, prmKEK, prmKeyToBeDecrypted, prmKey);
	}

	static SecretKey complexUnwrapKey(String prmAlgName, String prmProvider,
		AlgorithmParameters prmParameters, SecretKey prmKEK, byte[] prmKeyToBeDecrypted, 
		String prmKey, AlgParameterConverter prmPc) throws NoSuchAlgorithmException, 
		NoSuchProviderException, NoSuchPaddingException, BadPaddingException,
		IllegalBlockSizeException, InvalidKeyException, InvalidAlgorithmParameterException {

		//Prepare.
		SecureRandom sr = RandomManager.getInstance().getRandomInstance();
		Cipher ci = SecurityUtils.getCipher(prmAlgName, prmProvider);
		int size = ci.getBlockSize();

		// Decrypt the encrypted key.
		if (prmParameters != null) {
			AlgParameterConverter pc = prmPc == null? 
				AlgInfoMap.getAlgParamConverter(prmAlgName) : prmPc;
			if (pc == null)
				throw new NoSuchAlgorithmException(CMSLogFacility.getString("KEKRI_NoParamConv", 
					new Object[] {prmAlgName}));
			ci.init(Cipher.DECRYPT_MODE, prmKEK, pc.addIV(prmParameters, FIXED_IV), sr);
		} else
			ci.init(Cipher.DECRYPT_MODE, prmKEK, FIXED_IV, sr);
		// After the fixed-IV decryption and the reversal, the first block is the IV from the first
		// pass.
		byte[] temp = reverse(ci.doFinal(prmKeyToBeDecrypted));

		//Decrypt the key using the IV from the encrypted key.
		IvParameterSpec iv = new IvParameterSpec(temp, 0, size);
		if (prmParameters != null) {
			// The converter is looked up again here without a null check and without using prmPc.
			ci.init(Cipher.DECRYPT_MODE, prmKEK, AlgInfoMap.getAlgParamConverter(prmAlgName).
				addIV(prmParameters, iv), sr);
		} else
			ci.init(Cipher.DECRYPT_MODE, prmKEK, iv, sr);
		// The second decryption skips that IV block and leaves the padded key followed by one
		// checksum block.
		temp = ci.doFinal(temp, size, temp.length - size);

		//Gen checkSum.
		int ks = temp.length - size;
		MessageDigest cs = SecurityUtils.getMessageDigest("SHA1");
		cs.update(temp, 0, ks);
		byte[] d = cs.digest();

		//Examine checkSum.
		if (!ArrayUtils.areEqual(d, 0, temp, ks, size)) {
			String found = ArrayUtils.toHex(temp, ks, size, ':');
			String expected = ArrayUtils.toHex(d, 0, size, ':');
			throw new InvalidKeyException(CMSLogFacility.getString("KEKRI_ChkSumMismatch", 
				new Object[] {found, expected}));
		}

		//Remove padding if necessary.
		if (AlgInfoMap.needsPadding(prmKey, prmAlgName)) {
			// The length byte is read as unsigned, from 0 to 255. A pad longer than one block is
			// rejected.
			int mPount = temp[0] & 0xff;
			int aCount = ks - mPount - 1;
			if (aCount >= size) {
				String found = ArrayUtils.toHex(temp, 0, size, ':');
				throw new InvalidKeyException(CMSLogFacility.getString("KEKRI_PadTooLarge", 
					new Object[] {found}));
			}
			// Strips the length byte and the pad and keeps mPount bytes from offset 1.
			temp = ArrayUtils.subarray(temp, 1, mPount);
		} else
			temp = ArrayUtils.subarray(temp, 0, ks);

		//Check for special cases.
		KeyWrapHook kwh = AlgInfoMap.getKeyWrapHook(prmKey);
		if (kwh != null)
			temp = kwh.checkKey(temp, prmKey);

		return new SecretKeySpec(temp, prmKey);
	}

	static SecretKey simpleUnwrapKey(String prmAlgName, String prmProvider,
		AlgorithmParameters prmParameters, SecretKey prmKEK, byte[] prmKeyToBeDecrypted, 
		String prmKeyAlgName, AESWrapParameterConverter prmPc) throws InvalidKeyException, 
		InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException,
			NoSuchPaddingException {

		//Prepare.
		SecureRandom sr = RandomManager.getInstance().getRandomInstance();

		//Unwrap the key.
		Cipher ci = prmProvider != null? 
			Cipher.getInstance(prmAlgName, prmProvider) : 
			SecurityUtils.getCipher(prmAlgName);
		if (prmParameters != null)
			ci.init(Cipher.UNWRAP_MODE, prmKEK, prmParameters, sr);
		else
			ci.init(Cipher.UNWRAP_MODE, prmKEK, sr);
		// The provider performs the unwrap directly, with no local checksum or padding handling.
		return (SecretKey) ci.unwrap(prmKeyToBeDecrypted, prmKeyAlgName, Cipher.SECRET_KEY);
	}

	static byte[] simpleWrapKey(String  prmAlgName, String  prmProvider,
		AlgorithmParameters prmParameters, SecretKey prmKEK, SecretKey prmKeyToBeEncrypted) 
		throws InvalidKeyException, IllegalBlockSizeException, NoSuchAlgorithmException, 
		NoSuchProviderException, NoSuchPaddingException, InvalidAlgorithmParameterException {

		//Prepare.
		SecureRandom sr = RandomManager.getInstance().getRandomInstance();

		//Wrap the key.
		Cipher ci = prmProvider != null? Cipher.getInstance(prmAlgName, prmProvider) : 
			SecurityUtils.getCipher(prmAlgName);
		if (prmParameters != null)
			ci.init(Cipher.WRAP_MODE, prmKEK, prmParameters, sr);
		else
			ci.init(Cipher.WRAP_MODE, prmKEK, prmParameters);
		return ci.wrap(prmKeyToBeEncrypted);
	}

	/**
	 * Retrieves the KEKIdentifier.
	 * @return the KEKIdentifier.
	 */ 
	public KEKIdentifier getKEKId() { return (KEKIdentifier) getValue(1); }
	/**
	 * Retrieves the key encryption algorithm identifier.
	 * @return the key encryption algorithm identifier.
	 */
	public KeyEncryptionAlgorithmIdentifier getKeyEncryptionAlgId() { 
		return (KeyEncryptionAlgorithmIdentifier) getValue(2);
	}
	/**
	 * Retrieves the encrypted key.
	 * @return the encrypted key.
	 */
	public byte[] getEncryptedKey() { 
		return ((AsnOctetString) getValue(3)).getValue(); 
	}

	/**
	 * Unwraps the encrypted key with the key encryption key.
	 * @param prmKey the key encryption key.
	 * @param prmProvider the provider that generated the encrypted key.
	 * @param prmKeyAlgName the algorithm of the encrypted key.
	 * @return the unwrapped key.
	 * @exception NoSuchAlgorithmException when no parameter converter is registered for the
	 *		key encryption algorithm.
	 */
	public SecretKey getKey(SecretKey prmKey, String prmProvider, String prmKeyAlgName) throws NoSuchAlgorithmException, NoSuchProviderException, 
		NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, 
			InvalidKeyException, InvalidAlgorithmParameterException {

		KeyEncryptionAlgorithmIdentifier kai = getKeyEncryptionAlgId();
		AlgParameterConverter conv = AlgInfoMap.getAlgParamConverter(kai.getAlgorithm());
		if (conv == null)
			throw new NoSuchAlgorithmException(CMSLogFacility.getString("KEKRI_NoParamConv", 
				new Object[] {kai.getAlgorithm()}));
		return unwrapKey(kai.getAlgorithm(), prmProvider, conv.getKEParams(kai), prmKey,
			getEncryptedKey(), prmKeyAlgName, conv);
	}
	static Class loadClass(String prmName) {
		try {
			return Class.forName(prmName);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	static Class asnIntegerClass;
	static Class kekIdentifierClass;
	static Class keyEncryptionAlgorithmIdentifierClass;
	static Class asnOctetStringClass;
}
