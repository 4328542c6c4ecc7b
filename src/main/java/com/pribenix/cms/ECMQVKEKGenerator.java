package com.pribenix.cms;

import com.certicom.ecc.jcae.CurveList;
import com.certicom.ecc.system.SystemConfig;
import com.certicom.ecc.util.JDKVersion;
import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.security.RandomManager;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.StaticLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;
import javax.security.spec.ECPublicKeySpec;
import javax.security.spec.SharedInfoParameterSpec;

/**
 * This is the ECMQV implementation of the KEK generator
*/
class ECMQVKEKGenerator extends ECDHKEKGenerator
{
   /** Determine if we need to translate JDK java 1.5 to java 1.3*/
   private static boolean java15 = ((Double.parseDouble(JDKVersion.getVersion()) >=1.5)&&!"yes".equalsIgnoreCase(System.getProperties().getProperty("JDK_1_3_Compatibility")));
   /**
    * Cached after the first successful lookup in forSendingLogic; it stays null on a platform
    * where the lookup fails, so every call retries the lookup.
    */
   private static Class keySpecClass15;
              
   /** Generates the key encryption key through an ECMQV key agreement. */
   public SecretKey generateKEK( KeyAgreeRecipientInfo kari, boolean sending, 
                           PrivateKey key,PublicKey PublicEphemeralKey, PublicKey PublicStaticKey, 
                           String keyAgreeAlgorithm, String provider, 
                           AlgorithmParameterSpec algParamSpec, byte[] userKeyMaterial, int keySize,
                           String keyWrapAlgorithmName)
      throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, InvalidAlgorithmParameterException, 
             InvalidParameterSpecException, ShortBufferException
   {
      // The same random source seeds the sender's fresh key pair in forSendingLogic.
      SecureRandom random = RandomManager.getInstance().getRandomInstance();

      // Step 1, generate or get  the ephemeral key pair
      KeyPair          staticKeyPair = null;

      // Only the sending side creates a key pair; a receiver takes the originator's key from the
      // decoded user keying material instead.
      if(sending)
      {
         // for sending cms message we must generate a key pair
         // based on the publisher static key parms...
         staticKeyPair = forSendingLogic(PublicStaticKey, provider, random);
      }

      MQVuserKeyingMaterial userKeyMat;
      // Step 2 ... setup the over all user keying material
      if(sending)
      {
         // The new public key and the caller's UKM are packed into one structure, which is written
         // into field 2 of the recipient info so the receiver can rebuild it.
         userKeyMat = new MQVuserKeyingMaterial(staticKeyPair.getPublic(), userKeyMaterial);
         try
         {
            kari.setValue(2, new AsnOctetString( userKeyMat.encode(2)));
         }
         catch(AsnException ex)
         {
            String msg = ex.toString();
            StaticLog.write(CMSLogFacility.getFacility(),2,ex);
            // A freshly built structure that fails to encode is treated as an internal failure, so
            // an Error is thrown rather than a checked exception.
            throw new Error(msg);
         }
      }
      else
      {
         // On receipt, userKeyMaterial holds the encoded structure written by the sender; a decode
         // failure is reported as bad caller input.
         userKeyMat = new MQVuserKeyingMaterial();
         try
         {
            userKeyMat.decode(userKeyMaterial, 2);
         }
         catch(AsnException ex)
         {
            String msg = ex.toString();
            StaticLog.write(CMSLogFacility.getFacility(),4,ex);
            throw new IllegalArgumentException(msg);
         }
         // We already have the static key with the user key material .. 
         // so no need to generate it ...
         // more important is to set it so that we can track it ...
         staticKeyPair = new KeyPair(userKeyMat.getKey(), null);
      }

      // Step 3 ... Setup the SharedInfo
      byte[] sharedInfo;
      try
      {
         // Both sides must encode identical SharedInfo bytes, or the two sides derive different
         // KEKs; the inner UKM may be null.
         ECDHKEKGenerator.ECC_CMS_SharedInfo sharedInfoStruct = new ECDHKEKGenerator.ECC_CMS_SharedInfo(
            keyWrapAlgorithmName, 
            userKeyMat.getUKM(),  
            keySize);
         sharedInfo = sharedInfoStruct.encode(2);
      }
      catch (AsnException ex)
      {
         String msg = ex.toString();
         StaticLog.write(CMSLogFacility.getFacility(),2,ex);
         throw new Error(msg);
      }

      // The conformance mode is switched to 32 only for the agreement and restored afterwards,
      // also when an exception is thrown; ECDHKEKGenerator switches it under the same lock.
      byte[] kekInput;
      synchronized (ECDHKEKGenerator.class)
      {
      int confMask = SystemConfig.getConfig().getConformance();
      SystemConfig.getConfig().setConformance(32);
      try
      {

      // Step 4 ... get and init the key agreement!
      KeyAgreement ka = SecurityUtils.getKeyAgreement( keyAgreeAlgorithm, provider );
      
      // The SharedInfo is passed as a single-element array of byte arrays.
      ka.init(key, new SharedInfoParameterSpec( new byte[][]{sharedInfo}));
   
      // decode the ephemeralKey!
      ka.doPhase(PublicEphemeralKey, false);

      // Build the phases list
      if(sending)
      {
         // The sender and receiver feed the same keys in mirrored order. Sender: own ephemeral
         // private, own ephemeral public, peer static twice. Receiver: own private, peer
         // ephemeral, own static, peer key. Only the last phase is marked final.
         ka.doPhase(staticKeyPair.getPrivate(), false);
         ka.doPhase(staticKeyPair.getPublic(),  false);
         ka.doPhase(PublicStaticKey,  false);
         ka.doPhase(PublicStaticKey, true);
      }
      else
      {
         // Here key is the receiver's private key, and staticKeyPair holds only the public key
         // decoded from the UKM.
         ka.doPhase(key, false);
         ka.doPhase(PublicEphemeralKey, false);
         ka.doPhase(PublicStaticKey,  false);
         ka.doPhase(staticKeyPair.getPublic(),  true);
      }

      // Bits are rounded up to whole bytes: 128 gives 16, 129 gives 17. The whole buffer is
      // filled.
      kekInput = new byte[(keySize+7)>>>3]; // this 'may' round up
      ka.generateSecret(kekInput, 0);
      }
      finally
      {
         SystemConfig.getConfig().setConformance(confMask);
      }
      }

      SecretKey kek;
      String keyName = null;
      // A transformation such as "AES/ECB/NoPadding" is cut to "AES" for the key name. A slash at
      // index 0 leaves the name unchanged.
      if(keyWrapAlgorithmName.indexOf("/")>0)
         keyName = keyWrapAlgorithmName.substring(0, keyWrapAlgorithmName.indexOf("/"));
      else
         keyName=keyWrapAlgorithmName;
      kek = new SecretKeySpec(kekInput, keyName);

      return kek;
   }

   /**
    * Now with ECMQV this is the logic for when we are sending a message.
    * @param publicKeyStatic PublicKey to be used to generate the generating the domain for the key pair.
    * @param provider String name of the provider to be used for the key pair generation.
    * @param random SecureRandom used for the pair generation
    */   
   protected KeyPair forSendingLogic(PublicKey publicKeyStatic, String provider, SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException, 
             NoSuchAlgorithmException,InvalidParameterSpecException, NoSuchProviderException
   {
      KeyPair staticKeyPair;
      AlgorithmParameterSpec domParams;
      KeyPairGenerator kpgen;

      PublicKey jdk13Pub = (PublicKey)JDKVersion.getTranslator().translateECKey_1_5_to_1_3(publicKeyStatic);
      
      // create a key pair of the 
      try
      {
         KeyFactory kf = SecurityUtils.getKeyFactory(AsnAlgorithmMap.getName("PublicKeyAlgorithms", "KeyFactoryAlgorithms", publicKeyStatic.getAlgorithm()), provider);
         KeySpec ks = null;
         // The provider's spec class is the default; on Java 1.5 and later without the
         // 1.3-compatibility property, the JDK spec class is tried instead. If that lookup fails,
         // the provider class is kept.
         Class providerClass = ecPublicKeySpecClass;
         if (providerClass == null)
         {
             ecPublicKeySpecClass = providerClass = loadClass("javax.security.spec.ECPublicKeySpec");
         }
         if (java15)
         {
            try
            {
               if (keySpecClass15 == null)
               {
                  keySpecClass15 = Class.forName("java.security.spec.ECPublicKeySpec");
               }
               providerClass = keySpecClass15;
            }
            catch (Throwable tt) { /* do nothing continue loadclass above */ }
         }
         ks = kf.getKeySpec(jdk13Pub, providerClass);
         
         // Whichever spec class was used, the spec is translated to the provider form before its
         // curve parameters are read.
         domParams = CurveList.convertParams(((ECPublicKeySpec)JDKVersion.getTranslator().translateECKeySpec_1_5_to_1_3(ks)).getParams());
      }
      catch (InvalidKeySpecException e)
      {
         e.printStackTrace();
         throw new InvalidParameterSpecException("Could not get AlgorithmParameterSpec object from KeySpec");
      }

      // generate our key pair to start...
      kpgen = SecurityUtils.getKeyPairGenerator( AsnAlgorithmMap.getName("PublicKeyAlgorithms", "KeyPairGenAlgorithms", publicKeyStatic.getAlgorithm()), provider );

      kpgen.initialize(domParams, random);

      staticKeyPair = kpgen.genKeyPair();
      return staticKeyPair;
   }

   /**
    * Returns the printed stack trace of ex as a string, using the platform default charset.
    */
   protected static String stackTrace(Throwable ex)
   {
      Throwable e = ex;
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(bos);
      e.printStackTrace(ps);
      ps.flush();
      return new String(bos.toByteArray());
   }

   // cached class objects, loaded lazily by name
   static Class subjectPublicKeyInfoClass;
   static Class asnOctetStringClass;
   static Class ecPublicKeySpecClass;
   
   /**
    * A missing class is rethrown as NoClassDefFoundError, an unchecked error, so it can be used
    * inside field initialisers.
    */
   static Class loadClass(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException ex)
      {
         throw new NoClassDefFoundError(ex.getMessage());
      }
   } 
    
   /**
    * SEQUENCE holding a SubjectPublicKeyInfo and an optional octet string tagged [0], which
    * carries the caller's UKM.
    */
   private static class MQVuserKeyingMaterial extends AsnSequence
   {
      private static final AsnTag addedUKMTag = new AsnTag(0L, true);
      
      /** The static information */
      private static AsnMember[] info = 
      {
         new AsnMember(subjectPublicKeyInfoClass == null ? (subjectPublicKeyInfoClass = loadClass("com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo")) : subjectPublicKeyInfoClass, "Ephemeral Public Key",  false),
         new AsnMember(asnOctetStringClass == null ? (asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")) : asnOctetStringClass, "User Keying Material", addedUKMTag, true),
      };

      MQVuserKeyingMaterial()
      {
         super(info);
      }

      MQVuserKeyingMaterial(PublicKey publicKey, byte[] userKeyingMaterial) throws NoSuchAlgorithmException
      {
         super(info);
         SubjectPublicKeyInfo encodedPublicKey = new SubjectPublicKeyInfo();
         try
         {
            // The key is re-parsed from its X.509 encoding so it can be stored as an ASN.1 member.
            encodedPublicKey.decode(SecurityUtils.getX509Encoded(publicKey), 2);
         }
         catch(AsnException ex)
         {
            StaticLog.write(CMSLogFacility.getFacility(),2,ex);
            throw new IllegalArgumentException(ex.toString());
         }
         catch(InvalidKeySpecException ex)
         {
            StaticLog.write(CMSLogFacility.getFacility(),2,ex);
            throw new IllegalArgumentException(ex.toString());
         }
         setValue(0, encodedPublicKey);

         // Field 1 is optional and stays empty when no UKM is given.
         if(userKeyingMaterial != null)
         {
            setValue(1, new AsnOctetString(userKeyingMaterial));
         }
      }

      PublicKey getKey() throws NoSuchAlgorithmException
      {
         SubjectPublicKeyInfo encodedPublicKey = (SubjectPublicKeyInfo)getValue(0);
         try
         {
            return SecurityUtils.getPublicKey(encodedPublicKey.encode(2));
         }
         catch(AsnException ex)
         {
            String msg = ex.toString();
            StaticLog.write(CMSLogFacility.getFacility(),2,ex);
            throw new Error(msg);
         }
      }

      /**
       * Returns null when the optional UKM field is absent.
       */
      byte[] getUKM()
      {
         byte[] ukm = null;
         AsnOctetString ukmObj = (AsnOctetString) getValue(1);
         if(ukmObj != null)
         {
            ukm = ukmObj.getValue();
         }
         return ukm;
      }
   }
}
