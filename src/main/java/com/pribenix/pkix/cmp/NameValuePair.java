/*
 * Pairs a UTF-8 name with an optional UTF-8 value in a two-member ASN.1 sequence.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnUTF8String;

/** This is just a shorthand for a
    name and value sequence
 */

public class NameValuePair extends AsnSequence {

    public static final String NAME = "Name";

    public static final String VALUE = "Value";

    /**
     * Both members share one cached Class field. The first lookup fills it, so the second member's
     * ternary reuses the cached value instead of calling classForName again.
     */
    private static AsnMember[] info =
    {
        new AsnMember(NameValuePair.utf8StringClass==null
            ? (NameValuePair.utf8StringClass=classForName("com.pribenix.asn.AsnUTF8String"))
            : NameValuePair.utf8StringClass, NAME, false),
        new AsnMember(NameValuePair.utf8StringClass==null
            ? (NameValuePair.utf8StringClass=classForName("com.pribenix.asn.AsnUTF8String"))
            : NameValuePair.utf8StringClass, VALUE, true, null, 0)
    };

    static Class utf8StringClass;

    public NameValuePair() {
        super(info);
    }

    /**
     * A null value leaves slot 1 unset, which is how a name without a value is stored.
     */
    public NameValuePair(AsnUTF8String name, AsnUTF8String value) {
        super(info);
        setValue(0, name);
        if (value != null) {
            setValue(1, value);
        }
    }

    public AsnUTF8String getName() {
        return (AsnUTF8String)getValue(0);
    }

    /**
     * The cast expects slot 1 to hold an AsnUTF8String.
     */
    public AsnUTF8String getValue() {
        return (AsnUTF8String)getValue(1);
    }

    static Class classForName(String name) {
	    try {
    		return Class.forName(name);
	    } catch (ClassNotFoundException e) {
		    throw new NoClassDefFoundError(e.getMessage());
	    }
    }
}
