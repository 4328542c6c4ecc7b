/*
 * A two-member ASN.1 sequence holding an object identifier that names the bag type, followed by
 * content of any ASN.1 type carried under tagContent (tag 0).
 */
package com.pribenix.pkcs.pkcs12;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

public class CRLBag extends AsnSequence {
    public static final String TABLE = "CRLBag";
    public static final String TYPE = "Type";
    public static final String CONTENT = "Content";
    public static final AsnTag tagContent = new AsnTag(0L, true);
    /**
     * Members are listed in encoding order, TYPE then CONTENT. Each class is resolved by name on
     * first use and cached in its static Class field.
     */
    private static AsnMember[] info =
    {
        new AsnMember(CRLBag.asnObjectIdClass == null ? (CRLBag.asnObjectIdClass = loadClass("com.pribenix.asn.AsnObjectId")) : CRLBag.asnObjectIdClass, TYPE, false),
        new AsnMember(CRLBag.asnAnyClass == null ? (CRLBag.asnAnyClass = loadClass("com.pribenix.asn.AsnAny")) : CRLBag.asnAnyClass, CONTENT, tagContent, false, null, 0)
    };
    public CRLBag() { super(info); }
    /**
     * Every member index maps to the same identifier table name.
     */
    public String getTableName(int index) { return TABLE; }

    static Class asnObjectIdClass;
    static Class asnAnyClass;
    static Class loadClass(String name) {
        try { return Class.forName(name); }
        catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }

}
