/*
 * Converts public keys into byte encodings. An EC key is encoded by the WTLSKeyCodec that
 * getInstance picks for the curve name. For a DH key, a KeyFactory extracts the key spec and only
 * its public value Y is ASN-encoded. Failures are logged and rethrown unchecked: RuntimeException
 * on the EC path, Error on the DH path.
 */
package com.pribenix.wtls;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.StaticLog;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHPublicKeySpec;

public class WTLSUtils
{
  public WTLSUtils()
  {
  }

  public static byte[] ECPublicKeyToByte(PublicKey publicKey, String sCurveName)
  {
    try
    {
      // getInstance can throw InvalidParameterException, which is not caught here and reaches the
      // caller.
      WTLSKeyCodec keyCodec = WTLSKeyCodec.getInstance(sCurveName);
      return keyCodec.encode(publicKey);
    }
    catch (NoSuchAlgorithmException e)
    {
      StaticLog.write
        (WTLSLogFacility.getFacility(),
         2,
         e);

      throw new RuntimeException(e.toString());
    }
    catch (InvalidKeySpecException e)
    {
      StaticLog.write
        (WTLSLogFacility.getFacility(),
         2,
         e);

      throw new RuntimeException(e.toString());
    }
  }

  public static byte[] DHPublicKeyToByte
    (DHPublicKey publicKey,
     String sAlgorithmName)
  {
    try
    {
      KeyFactory kf =
        SecurityUtils.getKeyFactory(sAlgorithmName);

      // The DHPublicKeySpec class object is loaded on first use and cached in dhPublicKeySpecClass
      // for later calls.
      DHPublicKeySpec keySpec =
        (DHPublicKeySpec)kf.getKeySpec
        (publicKey,
         dhPublicKeySpecClass == null ?
             (dhPublicKeySpecClass = loadClass("javax.crypto.spec.DHPublicKeySpec")) :
             dhPublicKeySpecClass);

      AsnInteger y =
        new AsnInteger(keySpec.getY());

      // Only Y is encoded, so the group parameters p and g are not part of the result.
      return y.encode(2);
    }
    catch (NoSuchAlgorithmException e)
    {
      StaticLog.write
        (WTLSLogFacility.getFacility(),
         2,
         e);

      throw new Error(e.toString());
    }
    catch (InvalidKeySpecException e)
    {
      StaticLog.write
        (WTLSLogFacility.getFacility(),
         2,
         e);

      throw new Error(e.toString());
    }
    catch (AsnException e)
    {
      StaticLog.write
        (WTLSLogFacility.getFacility(),
         2,
         e);

      throw new Error(e.toString());
    }
  }

  static Class dhPublicKeySpecClass;
  /**
   * Turns ClassNotFoundException into NoClassDefFoundError, so callers need not handle a checked
   * exception.
   */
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
