/*
 * Represents a private domain name as an ASN.1 choice between a numeric string and a printable
 * string, each limited to 1–16 characters. Neither alternative carries a tag, so they are told
 * apart by type. The constructors pick the member table and can also pass an initial tag and
 * value.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

public class PrivateDomainName extends AsnChoice {
    public static final String NUMERIC="Numeric Domain";
    public static final String PRINTABLE="Printable Domain";
    
    protected static AsnMember info[] = {new AsnMember(
	PrivateDomainName.asnNumericStringClass == null ? (PrivateDomainName.asnNumericStringClass=loadClass("com.pribenix.asn.AsnNumericString")) : PrivateDomainName.asnNumericStringClass, NUMERIC,false,new AsnSizeConstraint(1,16)),
	new AsnMember(
	PrivateDomainName.asnPrintableStringClass== null ? (PrivateDomainName.asnPrintableStringClass=loadClass("com.pribenix.asn.AsnPrintableString")) : PrivateDomainName.asnPrintableStringClass, PRINTABLE,false,new AsnSizeConstraint(1,16))};
    static Class asnNumericStringClass;
    static Class asnPrintableStringClass;

    public PrivateDomainName() {
	super(info);
    }

    /**
     * Lets a caller supply its own table of alternatives in place of info.
     */
    public PrivateDomainName(AsnMember[] choice) {
	super(choice);
    }

    public PrivateDomainName(AsnTag tag, AsnObject value) {
	super(info,tag,value);
    }

    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch(ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }
}
