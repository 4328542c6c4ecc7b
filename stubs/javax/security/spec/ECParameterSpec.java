// Stand-in for javax.security.spec.ECParameterSpec, the EC domain parameter spec of Certicom's
// provider (not on Maven Central), here the JDK's java.security.spec.ECParameterSpec.
package javax.security.spec;

public class ECParameterSpec extends java.security.spec.ECParameterSpec {

    public ECParameterSpec(java.security.spec.ECParameterSpec spec) {
        super(spec.getCurve(), spec.getGenerator(), spec.getOrder(), spec.getCofactor());
    }
}
