// Stand-in for javax.security.spec.SharedInfoParameterSpec of Certicom's provider (not on Maven
// Central): the SharedInfo that a key agreement feeds to its X9.63 key derivation function. The
// parts are used one after the other.
package javax.security.spec;

import java.security.spec.AlgorithmParameterSpec;

public class SharedInfoParameterSpec implements AlgorithmParameterSpec {

    private final byte[][] sharedInfo;

    public SharedInfoParameterSpec(byte[][] sharedInfo) {
        this.sharedInfo = sharedInfo;
    }

    public byte[][] getSharedInfo() {
        return sharedInfo;
    }
}
