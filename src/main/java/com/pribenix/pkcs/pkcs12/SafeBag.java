/*
 * A single bag as a sequence of an object identifier for the bag type, content of any ASN.1 type
 * under tag 0, and attributes typed as IgnorableAttributes.
 */
package com.pribenix.pkcs.pkcs12;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

public class SafeBag extends AsnSequence {
    public static final String TABLE = "BagTypes";
    public static final String TYPE = "Bag Type";
    public static final String CONTENT = "Content";
    public static final String ATTRIBUTES = "Attributes";
    public static final AsnTag tagContent = new AsnTag(0L, true);
    /**
     * ATTRIBUTES is the only member flagged true. All three classes are loaded by name on first
     * use and cached in the static fields, and a missing class is reported as
     * NoClassDefFoundError.
     */
    private static AsnMember[] info =
    {
        new AsnMember(SafeBag.asnObjectIdClass == null ? (SafeBag.asnObjectIdClass = loadClass("com.pribenix.asn.AsnObjectId")) : SafeBag.asnObjectIdClass, TYPE, false),
        new AsnMember(SafeBag.asnAnyClass == null ? (SafeBag.asnAnyClass = loadClass("com.pribenix.asn.AsnAny")) : SafeBag.asnAnyClass, CONTENT, tagContent, false, null, 0),
        new AsnMember(SafeBag.ignorableAttributesClass == null ? (SafeBag.ignorableAttributesClass = loadClass("com.pribenix.pkcs.pkcs7.IgnorableAttributes")) : SafeBag.ignorableAttributesClass, ATTRIBUTES, true)
    };
    public SafeBag() { super(info); }
    /**
     * The same "BagTypes" table serves every member index.
     */
    public String getTableName(int index) { return TABLE; }

    static Class asnObjectIdClass;
    static Class asnAnyClass;
    static Class ignorableAttributesClass;
    static Class loadClass(String name) {
        try { return Class.forName(name); }
        catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
