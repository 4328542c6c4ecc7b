/*
 * Represents one relative distinguished name, an ASN.1 set of attribute type-and-value pairs, and
 * defines how it is shown and compared. checkConstraint rejects an empty set, and toString joins
 * the pairs with " + ". equals matches two sets regardless of order and relaxes string comparison.
 * E-mail addresses are compared trimmed and case-insensitively. Printable strings are compared the
 * same way, with runs of whitespace also collapsed through collapseWS.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIA5String;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnPrintableString;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.utils.Indent;

public class RelativeDistinguishedName extends AsnSetOf {
    public static final String VALUE = "Attribute Type and Value";

    private static AsnMember info = new AsnMember(
	RelativeDistinguishedName.attributeTypeAndValueClass == null ?
	(RelativeDistinguishedName.attributeTypeAndValueClass=loadClass("com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue")) :
	RelativeDistinguishedName.attributeTypeAndValueClass,VALUE,false);

    /**
     * Object identifier of the PKCS #9 e-mail address attribute. Its IA5 values get
     * case-insensitive comparison in equals.
     */
    private static final AsnObjectId EMAIL_ADDR = new AsnObjectId("1.2.840.113549.1.9.1");

    static Class attributeTypeAndValueClass;
    public RelativeDistinguishedName() {
	super(info);
    }

    /**
     * Builds a set that holds exactly one pair, at index 0.
     */
    public RelativeDistinguishedName(String key, String value) {
	this();
	setValue(0,new AttributeTypeAndValue(key,value));
    }

    protected void checkConstraint() throws AsnException {
	if ( size()<1 )
	    throw new AsnException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_NoName"));
    }

    public String toString(int indent) {
	StringBuffer buf = new StringBuffer(indent+size()*20);
	Indent.indent(buf,indent);
	for ( int i=0; i<size(); ++i )
	    buf.append(getValue(i).toString()).append(" + ");
	// Removes the trailing " + " separator whenever the buffer is not empty.
	if ( buf.length()>0 )
	    buf.setLength(buf.length()-3);
	return buf.toString();
    }

    /**
     * Order-free match: each attribute must pair with a distinct attribute of other that has the
     * same type. paired marks the entries of other that are already paired.
     */
    public boolean equals(AsnSetOf other) {
	if ( other.size() != size() )
	    return false;
	// The sizes are equal at this point, so paired can index the entries of other with the same
	// bound.
	boolean paired[] = new boolean[size()];
	for ( int i=0; i<size(); ++i ) {
	    AttributeTypeAndValue atv = (AttributeTypeAndValue)getValue(i);
	    boolean found = false;
	    for ( int j=0; j<size(); ++j ) {
		if ( paired[j] )
		    continue;
		AttributeTypeAndValue atv2 = (AttributeTypeAndValue)other.getValue(j);
		// The attribute types must be equal before the values are compared. A value mismatch
		// resets found and the search goes on through the later entries of other.
		if ( atv.getValue(0).equals(atv2.getValue(0)) ) {
		    AsnObject a = atv.getValue(1), b = atv2.getValue(1);
		    found = true;
		    // For e-mail values, surrounding whitespace and case are ignored, but inner whitespace
		    // still counts.
		    if ( atv.getValue(0).equals(EMAIL_ADDR) && a instanceof AsnIA5String && b instanceof AsnIA5String) {
			String as = ((AsnIA5String)a).getValue().trim();
			String bs = ((AsnIA5String)b).getValue().trim();
			if ( as.equalsIgnoreCase(bs) )
			    paired[j] = true;
			else {
			    found = false;
			    continue;
			}
		    } else if ( a instanceof AsnPrintableString && b instanceof AsnPrintableString ) {
			String as = ((AsnPrintableString)a).getValue().trim();
			String bs = ((AsnPrintableString)b).getValue().trim();
			// "Acme  Corp " and "acme corp" match: both are trimmed, whitespace runs become one
			// space, and case is ignored.
			if ( collapseWS(as).equalsIgnoreCase(collapseWS(bs)) )
			    paired[j] = true;
			else {
			    found = false;
			    continue;
			}
		    } else if (
			a instanceof AsnChoice && b instanceof AsnChoice &&
			((AsnChoice)a).getChoice() instanceof AsnPrintableString &&
			((AsnChoice)b).getChoice() instanceof AsnPrintableString
		    ) {
			// Applies the same relaxed comparison when both values are choices whose selected
			// alternative is a printable string.
			String as = ((AsnPrintableString)((AsnChoice)a).getChoice()).getValue().trim();
			String bs = ((AsnPrintableString)((AsnChoice)b).getChoice()).getValue().trim();
			if ( collapseWS(as).equalsIgnoreCase(collapseWS(bs)) )
			    paired[j] = true;
			else {
			    found = false;
			    continue;
			}
		    } else if ( a.equals(b) )
			paired[j] = true;
		    else {
			found = false;
			continue;
		    }
		    // Reached only after a pairing, so each attribute claims at most one entry of other.
		    break;
		}
	    }
	    if ( !found )
		return false;
	}
	return true;
    }

    /**
     * Replaces each whitespace run longer than one character, or a lone whitespace character that
     * is not a plain space, with one space, so "a \t b" becomes "a b". The rebuilt string is
     * shorter, so len is refreshed and the scan resumes just past the inserted space.
     */
    private static String collapseWS(String str) {
	int len = str.length();
	for ( int i=0; i<len; ++i )
	    if ( Character.isWhitespace(str.charAt(i)) ) {
		int j = i+1;
		while ( j<len && Character.isWhitespace(str.charAt(j)) )
		    ++j;
		if ( j>i+1 || str.charAt(i) != ' ' ) {
		    str = new StringBuffer().append(str.substring(0,i)).append(' ').append(str.substring(j,len)).toString();
		    len = str.length();
		}
	    }
	return str;
    }

    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch(ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }
}
