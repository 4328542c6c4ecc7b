package com.pribenix.security.pkixprovider;

import java.security.Provider;

/**
 * The toolkit's own JCA provider, installed by {@link com.pribenix.utils.EnvSetup}.
 * It offers the RFC 4210 password-based MAC (PKIXPasswordMac, OID 1.2.840.113533.7.66.13)
 * as a <code>Mac</code> and its <code>AlgorithmParameters</code>.
 */
public class PribenixPKIXProvider extends Provider {

  public static final String NAME = "Pribenix PKIX Provider";

  private static final String OID = "1.2.840.113533.7.66.13";

  /**
   * Constructs the provider and registers its algorithms.
   */
  public PribenixPKIXProvider() {
    super(NAME, "3.4", "Pribenix PKIX Provider (RFC 4210 password-based MAC)");
    put("Mac.PKIXPasswordMac", PKIXPasswordMac.class.getName());
    // Both the bare OID and the "OID." form are aliased, so getInstance finds the MAC by either
    // form or by its name.
    put("Alg.Alias.Mac." + OID, "PKIXPasswordMac");
    put("Alg.Alias.Mac.OID." + OID, "PKIXPasswordMac");
    // The parameters are registered under the same name and aliases as the Mac, so both can be
    // found with one identifier.
    put("AlgorithmParameters.PKIXPasswordMac", PKIXPasswordMacParameters.class.getName());
    put("Alg.Alias.AlgorithmParameters." + OID, "PKIXPasswordMac");
    put("Alg.Alias.AlgorithmParameters.OID." + OID, "PKIXPasswordMac");
  }

}
