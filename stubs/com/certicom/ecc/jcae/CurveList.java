// Stand-in for com.certicom.ecc.jcae.CurveList of Certicom's provider (not on Maven Central):
// named curves as JDK ECParameterSpecs, from the JDK's "EC" AlgorithmParameters, or Bouncy
// Castle's for curves the JDK no longer knows.
package com.certicom.ecc.jcae;

import java.security.AlgorithmParameters;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class CurveList {

    private CurveList() {
    }

    /** The parameters of a curve given by name or OID ("secp256r1", "1.2.840.10045.3.1.7"); null if unknown. */
    public static AlgorithmParameterSpec byName(String name) {
        for (int i = 0; i < 2; i++) {
            try {
                AlgorithmParameters p = (i == 0) ? AlgorithmParameters.getInstance("EC")
                    : AlgorithmParameters.getInstance("EC", new BouncyCastleProvider());
                p.init(new ECGenParameterSpec(name));
                return p.getParameterSpec(ECParameterSpec.class);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /** Parameters a KeyPairGenerator takes: a named curve is resolved, anything else passes as is. */
    public static AlgorithmParameterSpec convertParams(AlgorithmParameterSpec params) {
        if (params instanceof ECGenParameterSpec)
            return byName(((ECGenParameterSpec)params).getName());
        return params;
    }
}
