// Stand-in for the "ECDSA" and "ECDH" algorithm parameters of Certicom's provider (not on Maven
// Central): Bouncy Castle's EC parameters, which take a CurveOIDParameterSpec (a curve named by
// OID) and here also give the curve out as a javax.security.spec.ECParameterSpec.
package com.certicom.ecc.jcae;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import org.bouncycastle.jcajce.provider.asymmetric.ec.AlgorithmParametersSpi;

public class ECAlgorithmParameters extends AlgorithmParametersSpi {

    protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> type) throws InvalidParameterSpecException {
        if (type == javax.security.spec.ECParameterSpec.class)
            return type.cast(new javax.security.spec.ECParameterSpec(super.engineGetParameterSpec(java.security.spec.ECParameterSpec.class)));
        return super.engineGetParameterSpec(type);
    }
}
