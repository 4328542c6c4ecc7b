/*
 * An ASN.1 SEQUENCE of three INTEGER members named K1, K2 and K3. The no-argument constructor
 * installs the member table, and the value constructor then fills positions 0 to 2 in argument
 * order.
 */
package com.pribenix.ecc;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

public class Pentanomial extends AsnSequence {

    public static final String K1 = "K1";
    public static final String K2 = "K2";
    public static final String K3 = "K3";
    
    /**
     * All three members share asnIntegerClass: the first ternary loads it and the next two reuse
     * the cached Class.
     */
    private static AsnMember[] info = {
        new AsnMember(Pentanomial.asnIntegerClass == null ? (Pentanomial.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")) : Pentanomial.asnIntegerClass, K1, false),
        new AsnMember(Pentanomial.asnIntegerClass == null ? (Pentanomial.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")) : Pentanomial.asnIntegerClass, K2, false),
        new AsnMember(Pentanomial.asnIntegerClass == null ? (Pentanomial.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")) : Pentanomial.asnIntegerClass, K3, false)
    };
    static Class asnIntegerClass;

    public Pentanomial() {
        super(info);
    }

    public Pentanomial(Integer K1, Integer K2, Integer K3) {
        this();
        // Positions follow the info order, so K1 goes to slot 0, K2 to slot 1 and K3 to slot 2.
        setValue(0, new AsnInteger(K1));
        setValue(1, new AsnInteger(K2));
        setValue(2, new AsnInteger(K3));
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
