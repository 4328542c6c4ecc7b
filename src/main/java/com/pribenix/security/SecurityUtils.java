/*
 * Looks up JCA/JCE engine objects (ciphers, digests, signatures, key factories and the like) by
 * trying a list of provider names in order. It also converts keys to and from their X.509 or
 * PKCS#8 encodings. The static initializer builds the provider list once from a system property
 * and appends a null entry, which stands for the platform's provider-less lookup.
 * setPreferredProviders can replace that list. Every typed getter passes a lazily cached Class
 * object to getPreferredInstance, which uses it to pick the matching getInstance family. The
 * encoding helpers use a key's own encoding when its format already fits; otherwise they search
 * the installed providers for a KeyFactory that can re-encode it.
 */
package com.pribenix.security;

import com.certicom.ecc.jcae.CurveList;
import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnException;
import com.pribenix.pkcs.pkcs8.PrivateKeyInfo;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.SystemAccess;

import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;

public class SecurityUtils {

    /**
     * Ordered provider names that getPreferredInstance walks; a null entry means the one-argument
     * getInstance call, with no provider named. All callers share this one array.
     */
    private static String[] preferredProviders;
    static {
        preferredProviders = new String[0];
        // A SecurityException from the property read is swallowed, leaving the array as it was
        // built up to that point.
        try {
            // When the property is absent, only the trailing null is added below, so lookups fall
            // straight to the default provider order.
            String lv = SystemAccess.getSystemAccess().getProperty("pribenix.preferred.security.providers", null);
            if (lv != null) {
                // ';', ',' and space all act as delimiters, and runs of them yield no empty
                // tokens. For example, "A; B,C" becomes {A, B, C}, and then {A, B, C, null} once
                // the trailing null is appended.
                StringTokenizer lvST = new StringTokenizer(lv.trim(), ";, ");
                while (lvST.hasMoreTokens()) {
                    String lvProvider = lvST.nextToken();
                    preferredProviders = (String[])ArrayUtils.increment(preferredProviders, lvProvider);
                }
            }
            // a trailing null entry stands for the default (provider-less) lookup
            preferredProviders = (String[])ArrayUtils.increment(preferredProviders, null);
     }
     catch (SecurityException se) {
     }
    }
    /**
     * Only static members; no instances are made.
     */
    private SecurityUtils() {
    }

    /**
     * Returns the stored array itself, so a caller that changes its entries changes the order of
     * later lookups.
     */
    public static String[] getPreferredProviders() {
        return preferredProviders;
    }

    /**
     * value must be non-null and non-empty, because its last element is read. The array is stored
     * as given. If its last entry is not null, a null is appended so the default lookup still
     * comes last: {"X"} becomes {"X", null}, while {"X", null} is kept unchanged.
     */
    public static void setPreferredProviders (String[] value) {
        SecurityUtils.preferredProviders = value;
        if (preferredProviders[preferredProviders.length - 1] != null) {
            preferredProviders = (String[])ArrayUtils.increment(preferredProviders, null);
        }
    }

    public static KeyPairGenerator getKeyPairGenerator(String algorithmName) throws NoSuchAlgorithmException {

        // The Class is cached on first use. With no explicit provider, getPreferredInstance starts
        // at preferredProviders[0].
        return (KeyPairGenerator)getPreferredInstance((keyPairGeneratorClass == null) ? (keyPairGeneratorClass = classForName("java.security.KeyPairGenerator")) : keyPairGeneratorClass, algorithmName, null);
    }

    public static Cipher getCipher(String transformation) throws NoSuchAlgorithmException {
        return (Cipher)getPreferredInstance((cipherClass == null) ? (cipherClass = classForName("javax.crypto.Cipher")) : cipherClass, transformation, null);
    }

      /**
       * The named provider is tried first, before the shared list; if it fails softly, the list is
       * tried as usual.
       */
      public static Cipher getCipher(String transformation, String provider) throws NoSuchAlgorithmException {
		return (Cipher)getPreferredInstance((cipherClass == null) ? (cipherClass = classForName("javax.crypto.Cipher")) : cipherClass, transformation, provider);
	}

    public static AlgorithmParameters getAlgorithmParameters(String algorithm) throws NoSuchAlgorithmException {
        return (AlgorithmParameters)getPreferredInstance((algorithmParametersClass == null) ? (algorithmParametersClass = classForName("java.security.AlgorithmParameters")) : algorithmParametersClass, algorithm, null);
    
	}

	public static AlgorithmParameters getAlgorithmParameters(String algorithm, String provider) throws NoSuchAlgorithmException {
        return (AlgorithmParameters)getPreferredInstance((algorithmParametersClass == null) ? (algorithmParametersClass = classForName("java.security.AlgorithmParameters")) : algorithmParametersClass, algorithm, provider);
    }

    public static AlgorithmParameterGenerator getAlgorithmParameterGenerator(String algorithm) throws NoSuchAlgorithmException {
        return (AlgorithmParameterGenerator)getPreferredInstance((algorithmParameterGeneratorClass == null) ? (algorithmParameterGeneratorClass = classForName("java.security.AlgorithmParameterGenerator")) : algorithmParameterGeneratorClass, algorithm, null);
    }

      public static AlgorithmParameterGenerator getAlgorithmParameterGenerator(String algorithm, String provider) throws NoSuchAlgorithmException {
        return (AlgorithmParameterGenerator)getPreferredInstance((algorithmParameterGeneratorClass == null) ? (algorithmParameterGeneratorClass = classForName("java.security.AlgorithmParameterGenerator")) : algorithmParameterGeneratorClass, algorithm, provider);
	}

    /**
     * Only when provider equals the single name tested here is CurveList asked for a curve spec by
     * name; any other provider gives null. provider must be non-null, because equals is called on
     * it.
     */
    public static AlgorithmParameterSpec getAlgorithmParameterSpec (String name, String provider) {
            AlgorithmParameterSpec aps = null;
            if (provider.equals("Certicom")) 
                aps = CurveList.byName(name);
            return aps;
    }

	/**
	 * Returns the first JCE implementation for the specified algorithm.
	 * 
	 * @param clazz used to reference to the appropriate <code>static Obj getInstance (String)</code> method
	 * @param algorithm the name of the algorithm whose implementation is provided
	 * @see #setPreferredProviders
	 */
	public static Object getPreferredInstance (Class clazz, String algorithm) throws NoSuchAlgorithmException {
		// Same as passing a null preferred provider, so only the shared list is tried.
		return getPreferredInstance(clazz, algorithm, null);
	}

	/**   Note: get 'preferred' implementation from a particular provider. In the case of
	 *   Java's {@link Cipher#getInstance} the name may sometimes have the form of {algorithm}/{mode}/{padding-scheme}.
	 */
	public static Object getPreferredInstance (Class clazz, String algorithm, String preferredProvider) throws NoSuchAlgorithmException {
		// Stays null if every candidate is skipped.
		Object instance = null;

		// Index -1 stands for the explicit provider, so it is tried before the list. With
		// preferredProvider "P" and a list {"Q", null}, the tries run P, then Q, then the default
		// lookup.
		for (int i = (preferredProvider == null) ? 0 : -1; i < preferredProviders.length; ++i) {

			// A null providerName selects the one-argument getInstance below.
			String providerName = (i >= 0) ? preferredProviders[i] : preferredProvider;

			try {
				// Each branch compares clazz to a cached engine class and calls that engine's one-
				// or two-argument getInstance. The tests run in this fixed order, and the first
				// match decides.
				if ( clazz.equals((algorithmParameterGeneratorClass == null) ? (algorithmParameterGeneratorClass = classForName("java.security.AlgorithmParameterGenerator")) : algorithmParameterGeneratorClass) )
					instance = (providerName == null)
                        ? AlgorithmParameterGenerator.getInstance(algorithm)
                        : AlgorithmParameterGenerator.getInstance(algorithm, providerName);
				else if ( clazz.equals((algorithmParametersClass == null) ? (algorithmParametersClass = classForName("java.security.AlgorithmParameters")) : algorithmParametersClass) )
						instance = (providerName == null)
                        ? AlgorithmParameters.getInstance(algorithm)
                        : AlgorithmParameters.getInstance(algorithm, providerName);
				else if ( clazz.equals((cipherClass == null) ? (cipherClass = classForName("javax.crypto.Cipher")) : cipherClass) )
                    instance = (providerName == null) ? Cipher.getInstance(algorithm) : Cipher.getInstance(algorithm, providerName);
				else if ( clazz.equals((keyAgreementClass == null) ? (keyAgreementClass = classForName("javax.crypto.KeyAgreement")) : keyAgreementClass) )
                    instance = (providerName == null) ? KeyAgreement.getInstance(algorithm) : KeyAgreement.getInstance(algorithm, providerName);
				else if ( clazz.equals((keyFactoryClass == null) ? (keyFactoryClass = classForName("java.security.KeyFactory")) : keyFactoryClass) )
                    instance = (providerName == null) ? KeyFactory.getInstance(algorithm) : KeyFactory.getInstance(algorithm, providerName);
                else if ( clazz.equals((keyGeneratorClass == null) ? (keyGeneratorClass = classForName("javax.crypto.KeyGenerator")) : keyGeneratorClass) )
                    instance = (providerName == null) ? KeyGenerator.getInstance(algorithm) : KeyGenerator.getInstance(algorithm, providerName);
                else if ( clazz.equals((keyPairGeneratorClass == null) ? (keyPairGeneratorClass = classForName("java.security.KeyPairGenerator")) : keyPairGeneratorClass) )
                    instance = (providerName == null) ? KeyPairGenerator.getInstance(algorithm) : KeyPairGenerator.getInstance(algorithm, providerName);
                else if ( clazz.equals((macClass == null) ? (macClass = classForName("javax.crypto.Mac")) : macClass) )
                    instance = (providerName == null) ? Mac.getInstance(algorithm) : Mac.getInstance(algorithm, providerName);
                else if ( clazz.equals((messageDigestClass == null) ? (messageDigestClass = classForName("java.security.MessageDigest")) : messageDigestClass) )
                    instance = (providerName == null) ? MessageDigest.getInstance(algorithm) : MessageDigest.getInstance(algorithm, providerName);
                else if ( clazz.equals((signatureClass == null) ? (signatureClass = classForName("java.security.Signature")) : signatureClass) )
                    instance = (providerName == null) ? Signature.getInstance(algorithm) : Signature.getInstance(algorithm, providerName);
                else if ( clazz.equals((secretKeyFactoryClass == null) ? (secretKeyFactoryClass = classForName("javax.crypto.SecretKeyFactory")) : secretKeyFactoryClass) )
                    instance = (providerName == null) ? SecretKeyFactory.getInstance(algorithm) : SecretKeyFactory.getInstance(algorithm, providerName);
                else if ( clazz.equals((secureRandomClass == null) ? (secureRandomClass = classForName("java.security.SecureRandom")) : secureRandomClass) )
                    instance = (providerName == null) ? SecureRandom.getInstance(algorithm) : SecureRandom.getInstance(algorithm, providerName);
                else {
                    // Any other class falls back to reflection: a static getInstance declared on
                    // clazz itself, taking one String (algorithm) or two Strings (algorithm,
                    // provider), invoked with a null receiver. getDeclaredMethod does not search
                    // superclasses.
                    try {
                        Class[] parameterTypes = null;
                        Object[] parameters = null;
                        if (providerName == null) {
                            parameterTypes = new Class[]{(stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass};
                            parameters = new Object[]{algorithm};
                         }
                        else {
                            parameterTypes = new Class[]{(stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass, (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass};
                            parameters = new Object[]{algorithm, providerName};
                         }
                        instance = clazz.getDeclaredMethod("getInstance", parameterTypes).invoke(null, parameters);
                    }
                    catch (Exception e2) {
                        // Any reflective failure, including the called method itself throwing,
                        // becomes an IllegalArgumentException. That exception is rethrown below,
                        // so the search stops instead of moving to the next provider.
                        throw new IllegalArgumentException(SecurityLogFacility.getString("Security_InvokeException", new Object[] { algorithm, clazz.getName(), e2.toString()} ));
                    }
                }
			} catch (NoSuchAlgorithmException nsae) {
                // A NoSuchAlgorithmException from the default lookup is final; from a named
                // provider it only skips to the next entry.
                if (providerName == null)
                    throw nsae;
				else
                    continue;
			} catch (IllegalArgumentException iae) {
                // Rethrown here so the generic catch below cannot swallow it.
                throw iae;
            } catch (Exception e) {
                // Any other checked failure, such as NoSuchProviderException for a provider that
                // is not installed, or a padding error from Cipher, skips this entry. If that
                // happens on the trailing null entry, the loop ends and null is returned.
                continue;
			}

			// The first non-null result wins; later providers are not tried.
			if (instance != null) 
                return instance;
		}

		// Reached only when every candidate was skipped or returned null. Callers cast this value,
		// so they receive null.
		return instance;
	}

	/**
	 * A key whose format is already X.509 returns its own encoding. Otherwise each installed
	 * provider that advertises a KeyFactory for the algorithm is asked, in order, to re-encode the
	 * key as an X509EncodedKeySpec, and the first success is returned.
	 */
	public static final byte[] getX509Encoded(PublicKey publicKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] encoded;
		// Both spellings of the format are accepted, ignoring case.
		if ( (publicKey.getFormat().equalsIgnoreCase("X.509"))  ||  (publicKey.getFormat().equalsIgnoreCase("X509")) ) {
			encoded = publicKey.getEncoded();
		}
		else {
			// The key's algorithm name is translated from the public-key table to the key-factory
			// table. If there is no mapping, the key's own name is used.
			String algorithmName = AsnAlgorithmMap.getName("PublicKeyAlgorithms", "KeyFactoryAlgorithms", publicKey.getAlgorithm());
			if (algorithmName == null) algorithmName = publicKey.getAlgorithm();

			Provider[] providerList = Security.getProviders();
			String alg_prefix = "Alg.Alias.KeyFactory.";
			// A provider is considered if it lists the algorithm directly or as an alias. For
			// "RSA" the keys checked are "KeyFactory.RSA" and "Alg.Alias.KeyFactory.RSA".
			String provider_algorithmName_tag = "KeyFactory." + algorithmName;
			String provider_alg_prefix_algorithmName_tag = alg_prefix + algorithmName;
			// Holds the last InvalidKeySpecException, so it can be reported if no provider
			// succeeds.
			InvalidKeySpecException ikse = null;
			for (int i = 0; i < providerList.length; ++i)
				if (providerList[i].containsKey(provider_algorithmName_tag)  || providerList[i].containsKey(provider_alg_prefix_algorithmName_tag)) {
					try {
						// A NoSuchAlgorithmException here is not caught; it ends the search at
						// once.
						KeyFactory keyFactory = KeyFactory.getInstance(algorithmName, providerList[i].getName());
						encoded = ((X509EncodedKeySpec)keyFactory.getKeySpec(publicKey, (x509EncodedKeySpecClass == null) ? (x509EncodedKeySpecClass = classForName("java.security.spec.X509EncodedKeySpec")) : x509EncodedKeySpecClass)).getEncoded();
						return encoded;
					} catch (InvalidKeySpecException exc) {
						ikse = exc;
					} catch (NoSuchProviderException nspe) {
						// program error; should not happen
						StaticLog.write(SecurityLogFacility.getFacility(), 2, nspe);
                        // The provider name came from Security.getProviders, so a missing provider
                        // is treated as impossible: it is logged at level 2 and raised as an
                        // Error.
                        throw new Error(nspe.toString());
					}
				}

			// we lost (if we get here)
			if (ikse != null) throw ikse;
			// No installed provider advertised a KeyFactory for this name.
			throw new NoSuchAlgorithmException(algorithmName);	
		}
		return encoded;
	}

	/**
	 * Delegates with a null provider and turns a NoSuchProviderException into a logged Error.
	 */
	public static final PublicKey getPublicKey(byte[] x509Encoded)throws AsnException, NoSuchAlgorithmException {
		try {
			return getPublicKey(x509Encoded, null);
		}
		catch (NoSuchProviderException nspe) {
			StaticLog.write(SecurityLogFacility.getFacility(), 2, nspe);
            throw new Error(nspe.toString());
		}
	}


	public static final PublicKey getPublicKey(byte[] x509Encoded, String provider) throws AsnException, NoSuchAlgorithmException, NoSuchProviderException {
		SubjectPublicKeyInfo pubInfo = new SubjectPublicKeyInfo();
		// The DER bytes are parsed into SubjectPublicKeyInfo, and decode failures surface as
		// AsnException.
		pubInfo.decode(x509Encoded, 2);

		// The decoded info builds the PublicKey using the given provider name.
		return pubInfo.getKey(provider);
	}


	/**
	 * Mirrors getX509Encoded for private keys: a PKCS#8-format key returns its own encoding;
	 * otherwise providers advertising a KeyFactory for the algorithm are asked, in order, for a
	 * PKCS8EncodedKeySpec.
	 */
	public static final byte[] getPKCS8Encoded(PrivateKey privateKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] encoded;
		if ( (privateKey.getFormat().equalsIgnoreCase("PKCS#8"))  ||  (privateKey.getFormat().equalsIgnoreCase("PKCS8")) ) {
			encoded = privateKey.getEncoded();
		}
		else {
			// Uses the private-key table for the name translation and falls back to the key's own
			// algorithm name.
			String algorithmName = AsnAlgorithmMap.getName("PrivateKeyAlgorithms", "KeyFactoryAlgorithms", privateKey.getAlgorithm());
			if (algorithmName == null) algorithmName = privateKey.getAlgorithm();

			Provider[] providerList = Security.getProviders();

			String alg_prefix = "Alg.Alias.KeyFactory.";
			String provider_algorithmName_tag = "KeyFactory." + algorithmName;
			String provider_alg_prefix_algorithmName_tag = alg_prefix + algorithmName;
			// Holds the last InvalidKeySpecException, rethrown only if no provider succeeds.
			InvalidKeySpecException ikse = null;
			for (int i = 0; i < providerList.length; ++i)
				if (providerList[i].containsKey(provider_algorithmName_tag)  || providerList[i].containsKey(provider_alg_prefix_algorithmName_tag)) {
					try {
						KeyFactory keyFactory = KeyFactory.getInstance(algorithmName, providerList[i].getName());

						encoded = ((PKCS8EncodedKeySpec)keyFactory.getKeySpec(privateKey, (pkcs8EncodedKeySpecClass == null) ? (pkcs8EncodedKeySpecClass = classForName("java.security.spec.PKCS8EncodedKeySpec")) : pkcs8EncodedKeySpecClass)).getEncoded();
						return encoded;
					} catch (InvalidKeySpecException exc) {
						ikse = exc;
					} catch (NoSuchProviderException nspe) {
						// program error; should not happen
						StaticLog.write(SecurityLogFacility.getFacility(), 2, nspe);
                        // The provider name came from the installed list, so this failure is
                        // logged at level 2 and raised as an Error.
                        throw new Error(nspe.toString());
					}
				}

			// we lost (if we get here)
			if (ikse != null) throw ikse;
			// No installed provider advertised a KeyFactory under either tag.
			throw new NoSuchAlgorithmException(algorithmName);
		}
		return encoded;
	}


	/**
	 * Delegates with a null provider and turns a NoSuchProviderException into a logged Error.
	 */
	public static final PrivateKey getPrivateKey(byte[] pkcs8Encoded) throws AsnException, NoSuchAlgorithmException {
		try {
			return getPrivateKey(pkcs8Encoded, null);
		}
		catch (NoSuchProviderException nspe) {
			StaticLog.write(SecurityLogFacility.getFacility(), 2, nspe);
            throw new Error(nspe.toString());
		}
	}


	public static final PrivateKey getPrivateKey(byte[] pkcs8Encoded, String provider) throws AsnException, NoSuchAlgorithmException, NoSuchProviderException {
		PrivateKeyInfo pvkInfo = new PrivateKeyInfo();
		// Parses the PKCS#8 bytes into PrivateKeyInfo; decode failures surface as AsnException.
		pvkInfo.decode(pkcs8Encoded, 2);

		// The decoded info builds the PrivateKey using the given provider name.
		return pvkInfo.getKey(provider);
	}

    /**
     * preferredProvider is tried before the shared list; pass null to use only the list.
     */
    public static KeyAgreement getKeyAgreement(String algorithmName, String preferredProvider) throws NoSuchAlgorithmException {
        return (KeyAgreement)getPreferredInstance((keyAgreementClass == null) ? (keyAgreementClass = classForName("javax.crypto.KeyAgreement")) : keyAgreementClass, algorithmName, preferredProvider);
    }

    /**
     * Walks only the shared list, ending with the default lookup.
     */
    public static MessageDigest getMessageDigest (String algorithmName) throws NoSuchAlgorithmException {
         return (MessageDigest)getPreferredInstance((messageDigestClass == null) ? (messageDigestClass = classForName("java.security.MessageDigest")) : messageDigestClass, algorithmName, null);
    }

    public static MessageDigest getMessageDigest (String algorithmName, String preferredProvider) throws NoSuchAlgorithmException {
        return (MessageDigest)getPreferredInstance((messageDigestClass == null) ? (messageDigestClass = classForName("java.security.MessageDigest")) : messageDigestClass, algorithmName, preferredProvider);
    }


    /**
     * The named provider is tried before the shared list.
     */
    public static KeyPairGenerator getKeyPairGenerator(String algorithmName, String preferredProvider) throws NoSuchAlgorithmException {
        return (KeyPairGenerator)getPreferredInstance((keyPairGeneratorClass == null) ? (keyPairGeneratorClass = classForName("java.security.KeyPairGenerator")) : keyPairGeneratorClass, algorithmName, preferredProvider);
        }

    public static KeyFactory getKeyFactory (String algorithmName, String preferredProvider) throws NoSuchAlgorithmException {
             return (KeyFactory)getPreferredInstance((keyFactoryClass == null) ? (keyFactoryClass = classForName("java.security.KeyFactory")) : keyFactoryClass, algorithmName, preferredProvider);
    }

    public static KeyFactory getKeyFactory (String algorithmName) throws NoSuchAlgorithmException {
                return (KeyFactory)getPreferredInstance((keyFactoryClass == null) ? (keyFactoryClass = classForName("java.security.KeyFactory")) : keyFactoryClass, algorithmName, null);
    }

    public static KeyAgreement getKeyAgreement (String algorithmName) throws NoSuchAlgorithmException {

        return (KeyAgreement)getPreferredInstance((keyAgreementClass == null) ? (keyAgreementClass = classForName("javax.crypto.KeyAgreement")) : keyAgreementClass, algorithmName, null);

    }
    /**
     * A NoSuchAlgorithmException from the default lookup propagates; other failures may leave the
     * result null.
     */
    public static Signature getSignature (String algorithmName) throws NoSuchAlgorithmException {

            return  (Signature)getPreferredInstance((signatureClass == null) ? (signatureClass = classForName("java.security.Signature")) : signatureClass, algorithmName, null);

        }

        public static Signature getSignature (String algorithmName, String preferredProvider) throws NoSuchAlgorithmException {

			return  (Signature)getPreferredInstance((signatureClass == null) ? (signatureClass = classForName("java.security.Signature")) : signatureClass, algorithmName, preferredProvider);

        }


    /**
     * Same search order as the other getters: the shared list, then the default lookup.
     */
    public static Mac getMac (String algorithmName) throws NoSuchAlgorithmException {
		    return (Mac)getPreferredInstance((macClass == null) ? (macClass = classForName("javax.crypto.Mac")) : macClass, algorithmName, null);
    }

	public static Mac getMac (String algorithmName, String preferredProvider) throws NoSuchAlgorithmException {
			return (Mac)getPreferredInstance((macClass == null) ? (macClass = classForName("javax.crypto.Mac")) : macClass, algorithmName, preferredProvider);
	}



    /**
     * The named provider is tried first, then each list entry.
     */
    public static KeyGenerator getKeyGenerator (String algorithmName, String preferredProvider) throws NoSuchAlgorithmException {
  		return  (KeyGenerator)getPreferredInstance((keyGeneratorClass == null) ? (keyGeneratorClass = classForName("javax.crypto.KeyGenerator")) : keyGeneratorClass, algorithmName, preferredProvider);
		}

    public static KeyGenerator getKeyGenerator (String algorithmName) throws NoSuchAlgorithmException {
   			return (KeyGenerator)getPreferredInstance((keyGeneratorClass == null) ? (keyGeneratorClass = classForName("javax.crypto.KeyGenerator")) : keyGeneratorClass, algorithmName, null);
		}

    /**
     * Uses the list only, so a SecretKeyFactory comes from the first provider that supplies it.
     */
    public static SecretKeyFactory getSecretKeyFactory (String algorithmName) throws NoSuchAlgorithmException {
   			return (SecretKeyFactory)getPreferredInstance((secretKeyFactoryClass == null) ? (secretKeyFactoryClass = classForName("javax.crypto.SecretKeyFactory")) : secretKeyFactoryClass, algorithmName, null);
		}


     public static SecretKeyFactory getSecretKeyFactory (String algorithmName, String preferredProvider) throws NoSuchAlgorithmException {

    		return (SecretKeyFactory)getPreferredInstance((secretKeyFactoryClass == null) ? (secretKeyFactoryClass = classForName("javax.crypto.SecretKeyFactory")) : secretKeyFactoryClass, algorithmName, preferredProvider);
		}

	/**
	 * Walks the shared list; the null entry asks SecureRandom.getInstance without a provider.
	 */
	public static SecureRandom getSecureRandom(String algorithmName) throws NoSuchAlgorithmException {
	   		return (SecureRandom)getPreferredInstance((secureRandomClass == null) ? (secureRandomClass = classForName("java.security.SecureRandom")) : secureRandomClass, algorithmName, null);

		}

	/**
	 * The named provider is tried first, then the shared list.
	 */
	public static SecureRandom getSecureRandom(String algorithm, String preferredProvider) throws NoSuchAlgorithmException {
		   	return (SecureRandom)getPreferredInstance((secureRandomClass == null) ? (secureRandomClass = classForName("java.security.SecureRandom")) : secureRandomClass, algorithm, preferredProvider);
		}

    /**
     * These lazily filled caches of Class objects are set on first use through classForName. They
     * all name standard platform classes, so each lookup resolves the same Class.
     */
    static Class keyPairGeneratorClass;
    static Class cipherClass;
    static Class algorithmParametersClass;
    static Class algorithmParameterGeneratorClass;
    static Class keyAgreementClass;
    static Class keyFactoryClass;
    static Class keyGeneratorClass;
    static Class macClass;
    static Class messageDigestClass;
    static Class signatureClass;
    static Class secretKeyFactoryClass;
    static Class secureRandomClass;
	static Class stringClass;
	static Class x509EncodedKeySpecClass;
	static Class pkcs8EncodedKeySpecClass;

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers can use it
	 * inside the inline cache expressions without try blocks.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}


}
