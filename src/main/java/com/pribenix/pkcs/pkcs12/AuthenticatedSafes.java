/*
 * An ASN.1 sequence-of whose every element is typed as a ContentInfo and labelled with VALUE.
 */
package com.pribenix.pkcs.pkcs12;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class AuthenticatedSafes extends AsnSequenceOf {
    public static final String VALUE = "Safe Bag";
    /**
     * The ContentInfo class is loaded by name only while contentInfoClass is null, then reused. A
     * missing class surfaces as NoClassDefFoundError from loadClass.
     */
    private static AsnMember info = new AsnMember(AuthenticatedSafes.contentInfoClass == null ? (AuthenticatedSafes.contentInfoClass = loadClass("com.pribenix.pkcs.pkcs7.ContentInfo")) : AuthenticatedSafes.contentInfoClass, VALUE, false);
    public AuthenticatedSafes() { super(info); }

    static Class contentInfoClass;
    static Class loadClass(String name) {
        try { return Class.forName(name); }
        catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }

}
