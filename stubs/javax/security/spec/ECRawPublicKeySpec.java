// Stand-in for javax.security.spec.ECRawPublicKeySpec of Certicom's provider (not on Maven
// Central): an EC public key as its encoded point (X9.62, compressed or not) on a curve given by
// its domain parameters.
package javax.security.spec;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

public class ECRawPublicKeySpec implements KeySpec {

    private final byte[] pt;
    private final java.security.spec.ECParameterSpec params;

    /** The parameters must be an EC parameter spec. */
    public ECRawPublicKeySpec(byte[] pt, AlgorithmParameterSpec params) {
        this.pt = pt.clone();
        this.params = (java.security.spec.ECParameterSpec)params;
    }

    public byte[] getPt() {
        return pt.clone();
    }

    public java.security.spec.ECParameterSpec getParams() {
        return params;
    }
}
