/*
 * Password-based encryption parameters as a sequence of an octet-string salt and then an integer
 * iteration count. The PKCS12 encrypted-info classes fill index 0 and index 1 in that order and
 * read them back by index.
 */
package com.pribenix.pkcs.pkcs12;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

public class PBEParams extends AsnSequence {
    public static final String SALT = "Salt";
    public static final String ITERATION = "Iteration";
    /**
     * Both member classes are loaded by name once and cached.
     */
    private static AsnMember[] info =
    {
        new AsnMember(PBEParams.octetStringClass == null ? (PBEParams.octetStringClass = loadClass("com.pribenix.asn.AsnOctetString")) : PBEParams.octetStringClass, SALT, false),
        new AsnMember(PBEParams.integerClass == null ? (PBEParams.integerClass = loadClass("com.pribenix.asn.AsnInteger")) : PBEParams.integerClass, ITERATION, false)
    };
    public PBEParams() { super(info); }

    static Class octetStringClass;
    static Class integerClass;
    static Class loadClass(String name) {
        try { return Class.forName(name); }
        catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }

}
