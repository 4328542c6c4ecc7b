/*
 * The MAC block as a sequence of three members: a DigestInfo holding the MAC value, an
 * octet-string salt and an integer iteration count.
 */
package com.pribenix.pkcs.pkcs12;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

public class MacData extends AsnSequence {
    public static final String MAC = "MAC";
    public static final String SALT = "Salt";
    public static final String ITERATION = "Iteration";
    /**
     * Members are listed in encoding order. Their classes are loaded by name once through
     * loadClass and cached in the static fields below.
     */
    private static AsnMember[] info =
    {
        new AsnMember(MacData.digestInfoClass == null ? (MacData.digestInfoClass = loadClass("com.pribenix.pkcs.pkcs7.DigestInfo")) : MacData.digestInfoClass, MAC, false),
        new AsnMember(MacData.octetStringClass == null ? (MacData.octetStringClass = loadClass("com.pribenix.asn.AsnOctetString")) : MacData.octetStringClass, SALT, false),
        new AsnMember(MacData.integerClass == null ? (MacData.integerClass = loadClass("com.pribenix.asn.AsnInteger")) : MacData.integerClass, ITERATION, new AsnInteger(1))
    };
    public MacData() { super(info); }

    static Class digestInfoClass;
    static Class octetStringClass;
    static Class integerClass;
    static Class loadClass(String name) {
        try { return Class.forName(name); }
        catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }

}
