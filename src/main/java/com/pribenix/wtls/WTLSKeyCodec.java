package com.pribenix.wtls;

import java.lang.reflect.Constructor;
import java.security.AlgorithmParameters;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

public abstract class WTLSKeyCodec
{
  /**
   * Evaluated once at class load. It is true exactly when the named class cannot be loaded for any
   * reason, since any Throwable counts as absent.
   */
  private final static boolean gseMode = detectGSE();
  private static boolean detectGSE()
  {
    try
    {
      Class.forName("com.certicom.ecc.util.JDKVersion");
      return false;
    }
    catch (Throwable t)
    {
      return true;
    }
  }

  /**
   * Get an instance of the WTLSKeyCodec class.
   *
   * @param algorithmName The name of the algorithm to use.
   * @return an EC key codec suited to the running environment.
   */
  public static WTLSKeyCodec getInstance(String algorithmName)
  {
    if(gseMode)
    {
      return new ECKeyCodec(algorithmName);
    }

    // Java versions below 1.5, or the property JDK_1_3_Compatibility set to YES, select
    // ECKeyCodec. This is a string comparison, so "10" sorts below "1.5" and also selects
    // ECKeyCodec.
    String jdkCompat = System.getProperty("JDK_1_3_Compatibility", "NO");
    String javaVer = System.getProperty("java.version");
    if ((javaVer != null && javaVer.compareTo("1.5") < 0) ||
        jdkCompat.equalsIgnoreCase("YES"))
    {
      return new ECKeyCodec(algorithmName);
    }
    else
    {
      try
      {
        // Loaded by reflection so this class has no compile-time link to the JDK 1.5 codec. Any
        // failure to load or construct it becomes InvalidParameterException.
        Class ECKeyCodecJDK15 = Class.forName("com.pribenix.wtls.jdk1_5.ECKeyCodecJDK15");

        Class[] argsType = { stringClass == null ? (stringClass = loadClass("java.lang.String")) :
                             stringClass };
        Object[] args = { algorithmName };

        Constructor ctor = ECKeyCodecJDK15.getConstructor(argsType);
        return (WTLSKeyCodec)ctor.newInstance(args);
      }
      catch (Exception exception)
      {
        throw new InvalidParameterException("-- Can not find corresponding ECC key codec.");
      }
    }
  }

  /**
   * Convert an EC public key to a byte array (encoding).
   * @param publicKey is the key to be converted.
   * @return the result byte[] containing the key encoding.
   */
  public abstract byte[] encode(PublicKey publicKey)
    throws NoSuchAlgorithmException, InvalidKeySpecException;

  /**
   * Convert a byte array (encoding) to an EC public key.
   * @param theKey is the encoding to be converted.
   * @param algParams is the AlgorithmParameters (curve parameters)
   * corresponding to the key to be decoded.
   */
  public abstract PublicKey decode(byte[] theKey, AlgorithmParameters algParams)
    throws NoSuchAlgorithmException,
           InvalidKeySpecException,
           InvalidParameterSpecException;

  /**
   * Cached lazily. Unsynchronized races can only reload the same class.
   */
  static Class stringClass;
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
