// Stand-in for javax.security.spec.CurveOIDParameterSpec of Certicom's provider (not on Maven
// Central): a named curve given by its OID, here the JDK's ECGenParameterSpec with the OID as the
// name, which Bouncy Castle's EC parameters and key pair generators accept.
package javax.security.spec;

import java.security.spec.ECGenParameterSpec;

public class CurveOIDParameterSpec extends ECGenParameterSpec {

    public CurveOIDParameterSpec(String oid) {
        super(oid);
    }
}
