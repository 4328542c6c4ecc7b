// Stand-in for javax.security.spec.ECPublicKeySpec, the EC public key spec of Certicom's
// provider (not on Maven Central), here the JDK's java.security.spec.ECPublicKeySpec.
package javax.security.spec;

import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

public class ECPublicKeySpec extends java.security.spec.ECPublicKeySpec {

    public ECPublicKeySpec(ECPoint w, ECParameterSpec params) {
        super(w, params);
    }
}
