/*
 * An ASN.1 sequence-of in which every element is typed as a SafeBag.
 */
package com.pribenix.pkcs.pkcs12;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class SafeContents extends AsnSequenceOf {
    public static final String VALUE = "Safe Bag";
    /**
     * SafeBag is looked up by name only while safeBagClass is null. A failed lookup becomes
     * NoClassDefFoundError.
     */
    private static AsnMember info = new AsnMember(SafeContents.safeBagClass == null ? (SafeContents.safeBagClass = loadClass("com.pribenix.pkcs.pkcs12.SafeBag")) : SafeContents.safeBagClass, VALUE, false);
    public SafeContents() { super(info); }

    static Class safeBagClass;
    static Class loadClass(String name) {
        try { return Class.forName(name); }
        catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }

}
