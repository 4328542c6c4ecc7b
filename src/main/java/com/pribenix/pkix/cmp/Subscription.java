/*
 * Models an ASN.1 SEQUENCE of an INTEGER followed by an IA5String on top of AsnSequence. The
 * member table info fixes slot 0 as the integer and slot 1 as the string. The two-argument
 * constructor fills both slots, and the getters cast them back to those types.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnIA5String;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

/**
Subscription ::= SEQUENCE {
    Type    INTEGER,
    uri     IA5String
}
**/

public class Subscription extends AsnSequence {
    public static final String TYPE = "Type";
    public static final String URI  = "uri";
    
    private static AsnMember[] info = {
	new AsnMember(Subscription.asnIntegerClass == null ? 
		      (asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")) : Subscription.asnIntegerClass, TYPE, false),
	new AsnMember(Subscription.asnIA5StringClass == null ?
		      (asnIA5StringClass = classForName("com.pribenix.asn.AsnIA5String")) : Subscription.asnIA5StringClass, URI, false)
    };

    /**
     * These fields have no initializers, so the classes stored here while info is built earlier in
     * class initialization are kept and not reset to null.
     */
    static Class asnIntegerClass;
    static Class asnIA5StringClass;

    public Subscription() {
	super(info);
    }

    public Subscription(int type, String uri) {
	this();
	setValue(0, new AsnInteger(type));
	setValue(1, new AsnIA5String(uri));
    }

    public int
    getType() 
    {
	return ((AsnInteger)getValue(0)).getInt();
    }

    public String
    getTextInfo()
    {
	return ((AsnIA5String)getValue(1)).getValue();
    }




    /**
     * Rethrows the checked ClassNotFoundException as an Error, so the call can be used inside a
     * static field initializer, where checked exceptions cannot be thrown.
     */
    static Class
    classForName(String name)
    {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException x) {
	    throw new NoClassDefFoundError(x.getMessage());
	}
    }

}
