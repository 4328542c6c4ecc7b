/*
 * A certificate bag as a two-member sequence: an object identifier giving the bag type, then
 * content of any type wrapped in tag 0.
 */
package com.pribenix.pkcs.pkcs12;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

public class CertBag extends AsnSequence {
    public static final String TABLE = "CertBags";
    public static final String TYPE = "Type";
    public static final String CONTENT = "Content";
    public static final AsnTag tagContent = new AsnTag(0L, true);
    /**
     * The order here is the encoding order. loadClass turns a ClassNotFoundException into
     * NoClassDefFoundError, so a missing class fails when this class first initialises.
     */
    private static AsnMember[] info =
    {
        new AsnMember(CertBag.asnObjectIdClass == null ? (CertBag.asnObjectIdClass = loadClass("com.pribenix.asn.AsnObjectId")) : CertBag.asnObjectIdClass, TYPE, false),
        new AsnMember(CertBag.asnAnyClass == null ? (CertBag.asnAnyClass = loadClass("com.pribenix.asn.AsnAny")) : CertBag.asnAnyClass, CONTENT, tagContent, false, null, 0)
    };
    public CertBag() { super(info); }
    /**
     * The index is ignored, so both members resolve identifiers against "CertBags".
     */
    public String getTableName(int index) { return TABLE; }

    static Class asnObjectIdClass;
    static Class asnAnyClass;
    static Class loadClass(String name) {
        try { return Class.forName(name); }
        catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
