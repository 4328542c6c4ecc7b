package com.pribenix.wtls;

/**
 * The public key types of a WTLS certificate (public_key_type).
 */
public class PublicKeyType
{
  /**
   * Returns the key algorithm name of a public key type, as the key factories and the decoding of
   * the certificate name it: 2 RSA, 3 ECDH, 4 ECDSA; null for any other type.
   */
  public static String getName(int publicKeyType)
  {
    // Values outside 2 to 4 fall through to null, so callers must check for it.
    switch (publicKeyType)
    {
      case 2:
        return "RSA";
      case 3:
        return "ECDH";
      case 4:
        return "ECDSA";
      default:
        return null;
    }
  }
}
