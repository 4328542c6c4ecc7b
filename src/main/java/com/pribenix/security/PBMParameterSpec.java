package com.pribenix.security;

import com.pribenix.utils.ArrayUtils;

import java.security.spec.AlgorithmParameterSpec;

/**
 * The parameter specification for a password-based MAC.
 */
public class PBMParameterSpec implements AlgorithmParameterSpec {
  private byte[] salt;
  private String digestAlgorithm;
  private int iterationCount;
  private String macAlgorithm;

  /**
   * Constructs the PBMParameterSpec.
   * @param salt The random salt
   * @param digestAlgorithm The hash algorithm
   * @param iterationCount The iteration count
   * @param macAlgorithm The MAC algorithm
   */
  public PBMParameterSpec (byte[] salt, String digestAlgorithm, int iterationCount, String macAlgorithm) {
    // The salt array is stored by reference, not copied, so later changes by the caller show
    // through.
    this.salt = salt;
    this.digestAlgorithm = digestAlgorithm;
    this.iterationCount = iterationCount;
    this.macAlgorithm = macAlgorithm;
  }

  /**
   * Gets the random salt.
   * @return The random salt
   */
  public byte[] getSalt() {
    // Returns the stored array itself, not a copy.
    return salt;
  }

  /**
   * Gets the digest algorithm.
   * @return The digest algorithm
   */

  public String getDigestAlgorithm() {
    return digestAlgorithm;
  }

  /**
   * Gets the iteration count.
   * @return The iteration count
   */
  public int getIterationCount() {
    return iterationCount;
  }

  /**
   * Gets the associated MAC algorithm.
   * @return The associated MAC algorithm
   */
  public String getMacAlgorithm() {
    return macAlgorithm;
  }

  /**
   * Gets the String representation of this object.
   * @return The String representation of this object
   */
  public String toString() {
    // The salt is printed as hex and the iteration count in decimal.
    return (new StringBuffer().append("Salt: ")
                              .append(ArrayUtils.toHex(0, salt))
                              .append(", Digest: ")
                              .append(digestAlgorithm)
                              .append(", Iteration: ")
                              .append(iterationCount)
                              .append(", Mac: ")
                              .append(macAlgorithm)).toString();
  }

}
