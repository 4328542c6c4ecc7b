/*
 * The top-level sequence: an integer version, a ContentInfo carrying the content, and a MacData
 * block.
 */
package com.pribenix.pkcs.pkcs12;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

public class PFX extends AsnSequence {
    public static final String VERSION = "Version";
    public static final String CONTENT = "Content";
    public static final String MAC = "MAC";
    /**
     * The MacData member is the only one flagged true. Classes are resolved lazily through
     * loadClass, which rethrows ClassNotFoundException as NoClassDefFoundError.
     */
    private static AsnMember[] info =
    {
        new AsnMember(PFX.integerClass == null ? (PFX.integerClass = loadClass("com.pribenix.asn.AsnInteger")) : PFX.integerClass, VERSION, false),
        new AsnMember(PFX.contentInfoClass == null ? (PFX.contentInfoClass = loadClass("com.pribenix.pkcs.pkcs7.ContentInfo")) : PFX.contentInfoClass, CONTENT, false),
        new AsnMember(PFX.macDataClass == null ? (PFX.macDataClass = loadClass("com.pribenix.pkcs.pkcs12.MacData")) : PFX.macDataClass, MAC, true),
    };
    /**
     * Every instance starts from the same static member table.
     */
    public PFX() { super(info); }

    static Class integerClass;
    static Class contentInfoClass;
    static Class macDataClass;
    static Class loadClass(String name) {
        try { return Class.forName(name); }
        catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }

}
