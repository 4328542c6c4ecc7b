package com.pribenix.wml;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.cms.AlgInfoMap;
import com.pribenix.cms.KEKRecipientInfo;
import com.pribenix.cms.KeyAgreeRecipientInfo;
import com.pribenix.cms.KeyTransRecipientInfo;
import com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.ExtensionFactory;
import com.pribenix.security.RandomManager;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;
import com.pribenix.wtls.WTLSUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.interfaces.DHPublicKey;

public class EncryptedKeyInfo implements Encodable, Cloneable
{
	/**
	 * Defaults used by the no-argument constructor and overwritten by decode.
	 */
	private int keyManagementAlgorithm = DH;
	private int ridType = SUBJ_KEY_ID;
	private byte[] recipientKeyId = null;
	private byte[] ephemeralKey = null;
	private byte[] encryptedKey = null;

	// maximum ephemeral key lengths for key agreement
	private static final int DH_LEN = 65536;
	/**
	 * The ECDH limit matches setEncryptedKey's cap. The DH limit is far larger because the DH key
	 * is written with a 2-byte length.
	 */
	private static final int ECDH_LEN = 255;

	/**
	 * Wire values for the key management algorithm; they are written as single bytes.
	 */
	public static final int DH = 1;
	public static final int ECDH = 2;
	public static final int RSA = 3;
	
	/**
	 * Wire values for how recipientKeyId identifies the recipient certificate.
	 */
	public static final int SUBJ_KEY_ID = 1;
	public static final int ISSUER_SER_NO = 2;
	
	/**
	 * Exposes the KEK generation of KeyAgreeRecipientInfo
	 * for KEKs derived using DH/ECDH
	 */
	private static final class WapKeyAgreeRecInfo
		extends KeyAgreeRecipientInfo
	{
		private final EncryptedKeyInfo encryptedKeyInfo;

		public WapKeyAgreeRecInfo(EncryptedKeyInfo encryptedKeyInfo)
		{
			this.encryptedKeyInfo = encryptedKeyInfo;
		}
		
		/**
		 * This method widens access to the protected KEK derivation so that the constructor below
		 * can call it on a throwaway instance.
		 */
		public final SecretKey genKEK(
			PrivateKey privKey,
			PublicKey ephemPubKey,
			PublicKey recipientPubKey,
			String keyAgreeAlg,
			String keyWrapAlg,
			AlgorithmParameterSpec keyWrapAlgParamSpec,
			byte[] ukm,
			int keyWrapAlgKeySize,
			String keyWrapAlgUtilized,
			boolean encryptMode
		) throws
			InvalidParameterSpecException,
			InvalidKeyException,
			NoSuchAlgorithmException,
			InvalidAlgorithmParameterException,
			NoSuchProviderException,
			ShortBufferException
		{
			return
				generateKEK(
					privKey,
					ephemPubKey,
					recipientPubKey,
					keyAgreeAlg,
					keyWrapAlg,
					keyWrapAlgParamSpec,
					ukm,
					keyWrapAlgKeySize,
					keyWrapAlgUtilized,
					encryptMode
				);
		}
	}

	/**
	 * Exposes the key wrapping of KEKRecipientInfo
	 */
	private static final class WapKEKRecipientInfo
		extends KEKRecipientInfo
	{
		/**
		 * Returns the wrapKey result array; the caller uses only element 0 as the wrapped key
		 * bytes.
		 */
		private static final Object[] getWrapKey(
			String keyEncryptionAlgorithm,
			String provider,
			AlgorithmParameters keyEncryptionAlgorithmParams,
			SecretKey kek,
			SecretKey key
		) throws
			NoSuchAlgorithmException,
			NoSuchProviderException,
			NoSuchPaddingException,
			InvalidKeyException,
			InvalidAlgorithmParameterException,
			IllegalBlockSizeException
		{
			return
				wrapKey(
					keyEncryptionAlgorithm,
					provider,
					keyEncryptionAlgorithmParams,
					kek,
					key
				);
		}
	}

	public EncryptedKeyInfo()
	{
	}

	/**
	 * Null arguments leave the matching field unset. The algorithm is set first because
	 * setEphemeralKey checks it.
	 */
	public EncryptedKeyInfo(int keyManagementAlgorithm, int ridType, byte[] recipientKeyId, byte[] ephemeralKey, byte[] encryptedKey)
	{
		setKeyManagementAlg(keyManagementAlgorithm);
		setRidType(ridType);
		if(recipientKeyId != null)
		{
			setRid(recipientKeyId);
		}
		if(ephemeralKey != null)
		{
			setEphemeralKey(ephemeralKey);
		}
		if(encryptedKey != null)
		{
			setEncryptedKey(encryptedKey);
		}
	}
	
	/**
	 * setRid also sets ridType from the certificate path, so the ridType is not set separately.
	 */
	public EncryptedKeyInfo(int keyManagementAlgorithm, int ridType, Certificate recipientCert, byte[] ephemeralKey, byte[] encryptedKey)
		throws AsnException
	{
		setKeyManagementAlg(keyManagementAlgorithm);
		setRid(ridType, recipientCert);
		if(ephemeralKey != null)
		{
			setEphemeralKey(ephemeralKey);
		}
		if(encryptedKey != null)
		{
			setEncryptedKey(encryptedKey);
		}
	}
	
	public EncryptedKeyInfo(int keyManagementAlgorithm, int ridType, byte[] recipientKeyId, PublicKey ephemeralKey, byte[] encryptedKey)
	{
		setKeyManagementAlg(keyManagementAlgorithm);
		setRidType(ridType);
		if(recipientKeyId != null)
		{
			setRid(recipientKeyId);
		}
		if(ephemeralKey != null)
		{
			setEphemeralKey(ephemeralKey);
		}
		if(encryptedKey != null)
		{
			setEncryptedKey(encryptedKey);
		}
	}
	
	public EncryptedKeyInfo(int keyManagementAlgorithm, int ridType, Certificate recipientCert, PublicKey ephemeralKey, byte[] encryptedKey)
		throws AsnException
	{
		setKeyManagementAlg(keyManagementAlgorithm);
		setRid(ridType, recipientCert);
		if(ephemeralKey != null)
		{
			setEphemeralKey(ephemeralKey);
		}
		if(encryptedKey != null)
		{
			setEncryptedKey(encryptedKey);
		}
	}

	/**
	 * Builds the recipient entry from a certificate and a secret key. RSA encrypts the key
	 * directly to the certificate's public key. DH and ECDH instead generate an ephemeral key pair
	 * on the certificate's own parameters, derive a KEK and wrap the key with DESede in CBC mode.
	 */
	public EncryptedKeyInfo(int keyManagementAlg, int ridType, Certificate cert, SecretKey pmk, boolean isEnc)
		throws
			AsnException,
			NoSuchAlgorithmException,
			InvalidAlgorithmParameterException,
			InvalidParameterSpecException,
			NoSuchProviderException,
			InvalidKeyException,
			NoSuchPaddingException,
			ShortBufferException,
			IllegalBlockSizeException
	{
		setKeyManagementAlg(keyManagementAlg);
		setRid(ridType, cert);

		String pubKeyAlg =
			AsnAlgorithmMap.getName(
				"PublicKeyAlgorithms",
				"KeyPairGenAlgorithms",
				cert.getPublicKeyAlg()
			);

		// keyManagementAlg is not checked against the certificate's key type, so the two must
		// match or key generation fails.
		if(keyManagementAlg == RSA)
		{
			try
			{
				setEncryptedKey(
					new KeyTransRecipientInfo(
							cert,
							(ridType == SUBJ_KEY_ID),
							pmk.getEncoded()
						).getEncryptedKey()
				);
			}
			catch(IllegalBlockSizeException e)
			{
				StaticLog.write(
					WMLLogFacility.getFacility(),
					2,
					e
				);
				// Rethrown as an Error because IllegalBlockSizeException here means the key does
				// not fit the RSA certificate.
				throw new Error(
					e.toString()
						+ WMLLogFacility.getString("WML_FailedEncKeyForRSA")
				);
			}
		}
		else
		{
			// get the parameter spec of the recipient's public key
			Class paramSpecClass =
				AlgInfoMap.getParamSpec(pubKeyAlg);
			// The ephemeral key has to use the recipient key's domain parameters, or key agreement
			// with the certificate key cannot work.
			AlgorithmParameterSpec alpGen
				= cert.getPublicKeyInfo()
					.getParameters()
					.getParameterSpec(paramSpecClass);
			// generate the ephemeral key
			SecureRandom random =
				RandomManager.getInstance().getRandomInstance();
			KeyPairGenerator kpg =
				SecurityUtils.getKeyPairGenerator(pubKeyAlg);
			kpg.initialize(alpGen, random);
			KeyPair tmpKey = kpg.genKeyPair();
			// This must be set before wrapping so that the encoded form carries the public half
			// the recipient needs.
			setEphemeralKey(tmpKey.getPublic());
			String keyAgreeAlg =
				AsnAlgorithmMap.getName(
					"PrivateKeyAlgorithms",
					"KeyAgreementAlgorithms",
					tmpKey.getPrivate().getAlgorithm()
					);
			
			WapKeyAgreeRecInfo wkari =
				new WapKeyAgreeRecInfo( this);

			SecretKey kek =
				wkari.genKEK(
					tmpKey.getPrivate(),
					tmpKey.getPublic(),
					cert.getPublicKey(),
					keyAgreeAlg,
					null,
					null,
					null,
					AlgInfoMap.getKeyLength("DESede/CBC/NoPadding"),
					"DESede/CBC/NoPadding",
					isEnc
					);
			
			// The result is capped at 255 bytes by setEncryptedKey.
			setEncryptedKey(
				(byte[])
					WapKEKRecipientInfo.getWrapKey(
						"DESede/CBC/NoPadding",
						null,
						null,
						kek,
						pmk
					)[0]
			);
		}
	}
	
	public EncryptedKeyInfo(InputStream inStream)
		throws
			IOException,
			EOFException
	{
		decode(inStream);
	}

	/** 
	 * @param ridType the ridType to set
	 */
	public void setRidType(int ridType)
	{
		switch(ridType)
		{
			case SUBJ_KEY_ID :
			case ISSUER_SER_NO :
				this.ridType = ridType;
				break;
			default :
				throw new IllegalArgumentException(
					WMLLogFacility.getString(
						"WML_InvalidRecipientKeyId",
						new Object[] {
							new Integer(ridType)
						}
					)
				);
		}
	}
	
	/**
	 * Getter for ridType property
	 * @return RidType
	 */
	public int getRidType()
	{
		return ridType;
	}

	/**
	 * Setter for recipientKeyId
	 * @param recipientKeyId The recipientKeyId to set.
	 */
	public void setRid(byte[] recipientKeyId)
	{
		// Limited because encode writes the rid with a 2-byte length. Note that exactly 65536
		// still passes this check.
		if(recipientKeyId.length > 65536)
		{
			throw new IllegalArgumentException(
				WMLLogFacility.getString(
					"WML_RIDTooLong",
					new Object[] {
						new Integer(recipientKeyId.length)
					}
				)
			);
		}
		this.recipientKeyId = recipientKeyId;
	}

	/**
	 * Setter for recipient keyId from a certificate.
	 * Either use the subject key identifier
	 * or the issuer name and certificate serial number.
	 * 
	 * @param recipientCert Recipient certificate used to generate the rid
	 * @param isSubjKeyId true if subject key Id should be used
	 * @throws AsnException
	 */
	public void setRid(Certificate recipientCert, boolean isSubjKeyId)
		throws AsnException
	{
		// For the issuer and serial form, TBSCertificate element 1 is taken as the serial number.
		if(!isSubjKeyId)
		{
			setRid(
				new IssuerAndSerialNumber(
					recipientCert.getIssuerName(),
					((AsnInteger)
						recipientCert.getTBSCertificate()
							.getValue(1)
					).getBigInteger()
				).encode(2)
			);
		}
		else
		{
			AsnOctetString keyId =
				(AsnOctetString)
					(new ExtensionFactory(
							recipientCert.getExtensions())
					).getExtension("Subject Key Identifier");
			// A certificate without a Subject Key Identifier extension cannot be used with
			// SUBJ_KEY_ID.
			if(keyId == null)
			{
				throw new AsnException(
					WMLLogFacility.getString(
						"WML_NoKeyIdInCert",
						new Object[] {
							recipientCert.toFriendlyString(4)
						}
					)
				);
			}
			else
			{
				setRid(keyId.getValue());
			}
		}
	}
	
	/**
	 * Setter for recipient keyId from a certificate.
	 * Either use the subject key identifier (depending
	 * on the ridType) or serial number. The ridType will
	 * be set based on the parameters.
	 * @param ridType SUBJ_KEY_ID or ISSUER_SER_NO to 
	 * specify whether subject or issuer name and serial
	 * number should be used to identify the certificate.
	 * @param recipientCert certificate of the recipient
	 * @throws AsnException if error occurs
	 */
	public void setRid(int ridType, Certificate recipientCert)
		throws AsnException
	{
		// The type is set first, so an invalid ridType throws before the certificate is examined.
		setRidType(ridType);
		setRid(recipientCert, (ridType == SUBJ_KEY_ID));
	}

	/**
	 * Setter for ridType and recipientKeyId.
	 * @param ridType SUBJ_KEY_ID or ISSUER_SER_NO to 
	 * specify whether subject or issuer name and serial
	 * number should be used to identify the certificate.
	 * @param recipientKeyId The recipientKeyId to set.
	 */
	public void setRid(int ridType, byte[] recipientKeyId)
	{
		setRidType(ridType);
		setRid(recipientKeyId);
	}
	
	/**
	 * Getter for recipientKeyId
	 * @return Returns the recipientKeyId.
	 */
	public byte[] getRid()
	{
		// Copies are returned so that callers cannot change the stored bytes.
		return ((recipientKeyId == null) ? null : (byte[])recipientKeyId.clone());
	}

	/**
	 * @return the keyManagementAlgorithm
	 */
	public int getKeyManagementAlg()
	{
		return keyManagementAlgorithm;
	}

	/**
	 * @param keyManagementAlgorithm the keyManagementAlgorithm to set
	 */
	public void setKeyManagementAlg(int keyManagementAlgorithm)
	{
		switch(keyManagementAlgorithm)
		{
			case DH :
			case ECDH :
			case RSA :
				this.keyManagementAlgorithm = keyManagementAlgorithm;
				break;
			default :
				throw new IllegalArgumentException(
					WMLLogFacility.getString(
						"WML_InvalidKeyManagementAlg",
						new Object[] {
							keyManagementAlgorithm + ""
						}
					)
				);
		}
		
	}
	
	/**
	 * @return Returns the ephemeralKey.
	 */
	public byte[] getEphemeralKey()
	{
		// RSA never carries an ephemeral key, whatever is stored.
		if( keyManagementAlgorithm == RSA
			|| ephemeralKey == null)
		{
			return null;
		}
		return (byte[])ephemeralKey.clone();
	}

	/**
	 * @param ephemeralKey The ephemeralKey to set.
	 */
	public void setEphemeralKey(byte[] ephemeralKey)
	{
		// Null is accepted only under RSA; for DH or ECDH a null argument throws
		// NullPointerException.
		switch(keyManagementAlgorithm)
		{
			case DH :
				if(ephemeralKey.length > DH_LEN)
				{
					throw new IllegalArgumentException(
						WMLLogFacility.getString(
							"WML_DHEphemeralKeyTooLong",
							new Object[] {
								new Integer(ephemeralKey.length)
							}
						)
					);
				}
				this.ephemeralKey = ephemeralKey;
				break;
			case RSA :
				if(ephemeralKey != null)
				{
					throw new IllegalArgumentException(
						WMLLogFacility.getString(
							"WML_InvalidRSAEphemeralKey"
						)
					);
				}
				this.ephemeralKey = null;
			break;
			// Any value other than DH or RSA reaches this branch as ECDH, because
			// setKeyManagementAlg allows only three values.
			default : // ECDH
				if(ephemeralKey.length > ECDH_LEN)
				{
					throw new IllegalArgumentException(
						WMLLogFacility.getString(
							"WML_ECDHEphemeralKeyTooLong",
							new Object[] {
								new Integer(ephemeralKey.length)
							}
						)
					);
				}
				this.ephemeralKey = ephemeralKey;
				return; 
		}
	}
	/**
	 * Setter for ephemeralKey.
	 * Depending on the keyManagementAlgorithm and the PublicKey class,
	 * appropriate encoding-extraction is performed and used as the
	 * ephemeralKey byte array value that is set.
	 * @param ephemeralKey PublicKey value to set from.
	 */
	public void setEphemeralKey(PublicKey ephemeralKey)
	{
		// The algorithm must already be set, and the key type must match it; a mismatch, or a null
		// key under DH or ECDH, ends in the final branch.
		if(	keyManagementAlgorithm == DH
			&& ephemeralKey instanceof DHPublicKey )
		{
			byte[] encoded =
				WTLSUtils.DHPublicKeyToByte((DHPublicKey)ephemeralKey, "DH");
			if(encoded.length > DH_LEN)
			{
				throw new IllegalArgumentException(
					WMLLogFacility.getString(
						"WML_DHEphemeralKeyTooLong",
						new Object[] {
							new Integer(encoded.length)
						}
					)
				);
			}
			this.ephemeralKey = encoded;
		}
		else if(keyManagementAlgorithm == ECDH
			&& ephemeralKey.getAlgorithm().startsWith("EC"))
		{
			byte[] encoded =
				WTLSUtils.ECPublicKeyToByte(ephemeralKey, "ECDH");
			if(encoded.length > ECDH_LEN)
			{
				throw new IllegalArgumentException(
					WMLLogFacility.getString(
						"WML_ECDHEphemeralKeyTooLong",
						new Object[] {
							new Integer(encoded.length)
						}
					)
				);
			}
			this.ephemeralKey = encoded;
		}
		else if(keyManagementAlgorithm == RSA && ephemeralKey == null)
		{
			this.ephemeralKey = null;
		}
		else
		{
			throw new IllegalArgumentException(
					WMLLogFacility.getString(
						"WML_AlgNotMatchKey",
						new Object[] {
							new Integer(keyManagementAlgorithm),
							ephemeralKey.getClass().getName()
						}
					)
			);
		}
	}
	/**
	 * Setter for keyManagementAlgorithm and ephemeralKey.
	 * @param keyManagementAlgorithm DH, ECDH or RSA
	 * @param ephemeralKey Ephemeral key used
	 */
	public void setEphemeralKey(int keyManagementAlgorithm, byte[] ephemeralKey)
	{
		// The algorithm is set before the key because the key's validation depends on it.
		setKeyManagementAlg(keyManagementAlgorithm);
		setEphemeralKey(ephemeralKey);
	}
	/**
	 * Setter for keyManagementAlgorithm and ephemeralKey.
	 * @param keyManagementAlgorithm DH, ECDH or RSA
	 * @param ephemeralKey Ephemeral key used
	 */
	public void setEphemeralKey(int keyManagementAlgorithm, PublicKey ephemeralKey)
	{
		setKeyManagementAlg(keyManagementAlgorithm);
		setEphemeralKey(ephemeralKey);
	}
	/**
	 * Getter for encryptedKey.
	 * @return Returns the encryptedKey.
	 */
	public byte[] getEncryptedKey()
	{
		return ((encryptedKey == null)
					? null 
					: (byte[])(encryptedKey.clone())
				);
	}

	/**
	 * Setter for encryptedKey.
	 * @param encryptedKey The encryptedKey to set.
	 */
	public void setEncryptedKey(byte[] encryptedKey)
	{
		// Limited to 255 because encode writes this value with a 1-byte length prefix.
		if(encryptedKey.length > 255)
		{
			throw new IllegalArgumentException(
				WMLLogFacility.getString(
					"WML_EncryptedKeyTooLong",
					new Object[] {
						new Integer(encryptedKey.length)
					}
				)
			);
		}
		this.encryptedKey = encryptedKey;
	}
	
	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone()
	{
		try
		{
			// The copy is shallow, so the clone shares its byte arrays with the original.
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// this should never happen as we do 
			// implement Clonable
			throw new Error(e.toString());
		}
	}
	
	/**
	 * @see Encodable#decode(InputStream)
	 */
	public long decode(InputStream stream)
		throws
			IOException,
			EOFException
	{
		TLSInputStream inStream =
			(stream instanceof TLSInputStream)
				? (TLSInputStream)stream
				: new TLSInputStream(stream);
		long byteCount = 0;

		byteCount += 1;
		// Read values are assigned directly, not through the setters, so the ridType and the
		// length limits are not checked here.
		keyManagementAlgorithm =
			inStream.readUInt8();

		byteCount += 1;
		ridType =
			inStream.readUInt8();

		recipientKeyId =
			inStream.readUInt16Array();
		byteCount += 2 + recipientKeyId.length;

		if(keyManagementAlgorithm == DH)
		{
			ephemeralKey =
				inStream.readUInt16Array();
			byteCount += 2 + ephemeralKey.length;
		}
		else if(keyManagementAlgorithm == ECDH)
		{
			ephemeralKey =
				inStream.readUInt8Array();
			byteCount += 1 + ephemeralKey.length;
		}
		else if(keyManagementAlgorithm != RSA)
		{
			throw new IllegalStateException(
				WMLLogFacility.getString(
					"WML_InvalidKeyManagementAlg",
					new Object[] {
						new Integer(keyManagementAlgorithm)
					}
				)
			);
		}

		encryptedKey =
			inStream.readUInt8Array();
		byteCount += 1 + encryptedKey.length;

		return byteCount;
	}

	/**
	 * @see Encodable#encode(OutputStream)
	 */
	public long encode(OutputStream stream) throws IOException
	{
		TLSOutputStream outStream =
			(stream instanceof TLSOutputStream)
				? (TLSOutputStream)stream
				: new TLSOutputStream(stream);
		long byteCount = 0;

		byteCount += 1;
		outStream.writeUInt8(keyManagementAlgorithm);

		byteCount += 1;
		outStream.writeUInt8(ridType);

		// Writing needs a non-null rid; the default constructor leaves it null.
		outStream.writeUInt16Array(recipientKeyId);
		byteCount += 2 + recipientKeyId.length;
		
		if(keyManagementAlgorithm == DH)
		{
			outStream.writeUInt16Array(ephemeralKey);
			byteCount += 2 + ephemeralKey.length;
		}
		else if(keyManagementAlgorithm == ECDH)
		{
			outStream.writeUInt8Array(ephemeralKey);
			byteCount += 1 + ephemeralKey.length;
		}
		else if(keyManagementAlgorithm == RSA)
		{
			// Nothing is written for RSA, so any stored ephemeral key is dropped to keep the
			// object consistent with the bytes it produced.
			ephemeralKey = null;
		}
		else
		{
			throw new IllegalStateException(
				WMLLogFacility.getString(
					"WML_InvalidKeyManagementAlg",
					new Object[] {
						new Integer(keyManagementAlgorithm)
					}
				)
			);
		}

		// Requires a non-null encrypted key; its 1-byte length prefix matches the 255-byte cap in
		// setEncryptedKey.
		outStream.writeUInt8Array(encryptedKey);
		byteCount += 1 + encryptedKey.length;
		
		return byteCount;
	}
}
