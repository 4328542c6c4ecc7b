// Stand-in for com.certicom.ecc.spec.X942ParameterSpec of Certicom's provider (not on Maven
// Central): the JDK's DH parameters (p, g) plus the X9.42 subgroup order q.
package com.certicom.ecc.spec;

import java.math.BigInteger;

import javax.crypto.spec.DHParameterSpec;

public class X942ParameterSpec extends DHParameterSpec {

    private final BigInteger q;

    public X942ParameterSpec(BigInteger p, BigInteger q, BigInteger g) {
        super(p, g);
        this.q = q;
    }

    public BigInteger getQ() {
        return q;
    }
}
