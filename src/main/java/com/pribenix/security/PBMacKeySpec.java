package com.pribenix.security;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;

import java.io.Serializable;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A key specification for a password-based MAC key.
 */
public class PBMacKeySpec implements AlgorithmParameterSpec, Serializable {

  private static final String DEFAULT_PBMAC_ALGORITHM = "PKIXPasswordMac";
  private static final String DEFAULT_DIGEST_ALGORITHM = "SHA1";
  private static final String DEFAULT_MAC_ALGORITHM = "HmacSHA1";

  private byte[] key;
  private byte[] password;
  private PBMParameter params;

  /**
   * Key = OWF applied n times to (password || salt), then extended with digest(counter text ||
   * bytes so far) until keyLength, then trimmed. With a 20-byte SHA1 digest and keyLength 32, one
   * round gives 40 bytes, which are trimmed to 32.
   */
  private byte[] random(byte[] pwdkey, int keyLength) throws NoSuchAlgorithmException {
    StaticLog.write(SecurityLogFacility.getFacility(), 7, "Security_Salt", new Object[] {ArrayUtils.toHex(0, params.getSalt())});

    MessageDigest owf = SecurityUtils.getMessageDigest(params.getDigestAlg());

    // Log the OWF
    StaticLog.write(SecurityLogFacility.getFacility(), 7, "Security_OWF", new Object[] {params.getDigestAlg()});

    // Concatenate the octet string representing the password with the salt.
    byte[] baseKey = ArrayUtils.concatenate(pwdkey, params.getSalt());

    // Iterate the OWF on BaseKey for the requested iteration count.

    StaticLog.write(SecurityLogFacility.getFacility(), 7, "Security_Iteration", new Object[] {new Integer(params.getIterationCount())});

    // A zero or negative count skips the loop, so baseKey stays the plain password || salt.
    for (int i = 0; i < params.getIterationCount(); i++) {
      baseKey = owf.digest(baseKey);
    }

    // Generate enough key bytes to size the MAC algorithm.
    byte[] derivedKey = baseKey;
    int i = 1;

    // For HmacSHA1 with SHA1, both lengths are 20, so this loop does not run.
    while (derivedKey.length < keyLength) {
       // Digest of the counter string concatenated with the key bytes so far.
      derivedKey = ArrayUtils.concatenate(derivedKey, owf.digest(ArrayUtils.concatenate(Integer.toString(i++).getBytes(), derivedKey)));
    }

    if (derivedKey.length > keyLength) {
      derivedKey = ArrayUtils.trim(derivedKey, keyLength);
    }

    return derivedKey;
  }

  /**
   * Creates a PBMacKeySpec using the parameters from PBMParameter.
   * @param password The user password
   * @param params The PBMParameter containing the salt, the iteration count,
   * the digest and MAC algorithm used.
   * @exception InvalidAlgorithmParameterException If the MAC algorithm
   * is not supported by the provider
   */
  public PBMacKeySpec( byte[] password, PBMParameter params ) throws InvalidAlgorithmParameterException {

    // The password array and params are kept by reference.
    this.password = password;
    this.params = params;

    createKey(params.getMacAlg());
  }

  /**
   * Creates a PBMacKeySpec using the parameters from PBMParameterSpec.
   * @param password The user password
   * @param params The PBMParameterSpec containing the salt, the iteration count,
   * the digest and MAC algorithm used
   * @exception InvalidAlgorithmParameterException If the MAC algorithm
   * is not supported by the provider
   */
  public PBMacKeySpec( byte[] password, PBMParameterSpec params ) throws InvalidAlgorithmParameterException {
    this( password, new PBMParameter(params.getSalt(),
                                     params.getDigestAlgorithm(),
                                     params.getIterationCount(),
                                     params.getMacAlgorithm()));
  }

  /**
   * The Mac instance is used only for its output length. SecretKeySpec rejects a null or empty
   * password with IllegalArgumentException.
   */
  private void createKey(String macAlg) throws InvalidAlgorithmParameterException {
    try {

     // Obtain MAC instance for given algorithm.
     Mac mac = SecurityUtils.getMac(macAlg);

    // Generate salted keying material for the mac algorithm provided.

    key = new SecretKeySpec(password, DEFAULT_PBMAC_ALGORITHM).getEncoded();
    key = random(key, mac.getMacLength());


    } catch (NoSuchAlgorithmException nsae) {
      // This also catches a missing digest algorithm from random, reported with the MAC algorithm
      // name.
      StaticLog.write(SecurityLogFacility.getFacility(), 2, nsae);
      throw new InvalidAlgorithmParameterException(SecurityLogFacility.getString("Security_MacAlgorithmNotSupport", new Object[] { macAlg }));
    }
  }

  /**
   * Returns a copy, so changes by the caller do not reach the stored key.
   */
  public byte[] getKey() {
    return (byte[])key.clone();
  }

  /**
   * Returns the stored object, not a copy.
   */
  public PBMParameter getPBMParameter() {
    return params;
  }

}
