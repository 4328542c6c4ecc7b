/*
 * Holds the parameters of the RFC 4210 password-based MAC for the JCA AlgorithmParameters engine.
 * A spec or an encoding fills the single PBMParameter field, replacing any earlier value. Each
 * getter either builds a new PBMParameterSpec from that field or encodes it, so the engine must be
 * initialised before any get call. Only the ASN.1/DER format is accepted, and a null format counts
 * as the default.
 */
package com.pribenix.security.pkixprovider;

import com.pribenix.security.PBMParameter;
import com.pribenix.security.PBMParameterSpec;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * The parameters of the RFC 4210 password-based MAC: a {@link PBMParameterSpec}, encoded as
 * the DER of a {@link PBMParameter}.
 */
public final class PKIXPasswordMacParameters extends AlgorithmParametersSpi {

  private PBMParameter params;

  protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
    if (!(paramSpec instanceof PBMParameterSpec))
      throw new InvalidParameterSpecException("PKIXPasswordMac needs a PBMParameterSpec");
    PBMParameterSpec spec = (PBMParameterSpec)paramSpec;
    // Copies the four spec values (salt, digest, iteration count and inner MAC) into a new
    // PBMParameter.
    params = new PBMParameter(spec.getSalt(), spec.getDigestAlgorithm(), spec.getIterationCount(), spec.getMacAlgorithm());
  }

  protected void engineInit(byte[] encoded) throws IOException {
    PBMParameter decoded = new PBMParameter();
    // Bytes left over after the SEQUENCE mean the input is not one PBMParameter.
    if (decoded.decode(encoded, 1) != encoded.length)
      throw new IOException("PBMParameter followed by extra data");
    params = decoded;
  }

  protected void engineInit(byte[] encoded, String format) throws IOException {
    checkFormat(format);
    engineInit(encoded);
  }

  protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> paramSpec)
      throws InvalidParameterSpecException {
    // The requested class must be PBMParameterSpec or one of its supertypes, such as
    // AlgorithmParameterSpec; a subclass or an unrelated class is refused.
    if (paramSpec == null || !paramSpec.isAssignableFrom(PBMParameterSpec.class))
      throw new InvalidParameterSpecException("PKIXPasswordMac parameters are a PBMParameterSpec");
    return paramSpec.cast(getSpec());
  }

  protected byte[] engineGetEncoded() throws IOException {
    return params.encode(2);
  }

  protected byte[] engineGetEncoded(String format) throws IOException {
    checkFormat(format);
    return engineGetEncoded();
  }

  protected String engineToString() {
    return getSpec().toString();
  }

  /**
   * Builds a new spec from the stored parameters on each call.
   */
  private PBMParameterSpec getSpec() {
    return new PBMParameterSpec(params.getSalt(), params.getDigestAlg(), params.getIterationCount(), params.getMacAlg());
  }

  private static void checkFormat(String format) throws IOException {
    // The check ignores case; a null format means the default encoding, which is DER here.
    if (format != null && !format.equalsIgnoreCase("ASN.1") && !format.equalsIgnoreCase("DER"))
      throw new IOException("Unsupported PKIXPasswordMac parameter format: " + format);
  }

}
