/*
 * Holds a distinguished name as an ASN.1 sequence of relative distinguished names and builds it
 * from comma-separated text. The string constructor drives parseNameComp, parseAttribute, parseKey
 * and parseValue. These share one-element position and count arrays, so every step advances a
 * common cursor and can shrink the usable length after removing escape backslashes in place.
 * Components are stored in reverse of their written order, and toString walks them backwards, so
 * the output comes out in written order.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.utils.Indent;

public class RDNSequence extends AsnSequenceOf {
    public static final String VALUE="Relative Distinguished Name";

    private static AsnMember info = new AsnMember(
        RDNSequence.relativeDistinguishedNameClass == null ? (RDNSequence.relativeDistinguishedNameClass=loadClass("com.pribenix.pkix.pkix1explicit.RelativeDistinguishedName")) : RDNSequence.relativeDistinguishedNameClass, VALUE,false);
    static Class relativeDistinguishedNameClass;
    
    public RDNSequence() {
	super(info);
    }

    /**
     * Each pass parses one component and then steps over the ',' or ';' that ended it. For
     * "CN=Bob, O=Acme", CN=Bob is read, the cursor moves past ',', and O=Acme is read, giving
     * members [O=Acme, CN=Bob]. The loop ends when parseKey finds only whitespace left.
     */
    public RDNSequence(String name) {
	this();
	char[] chars = name.toCharArray();
	int[] position = new int[] { 0 };
	int[] count = new int[] { chars.length };
	RelativeDistinguishedName comp;
	while ( (comp=parseNameComp(chars,position,count)) != null ) {
	    members.insertElementAt(comp,0);
	    position[0] += 1;
	}
    }

    /**
     * Gathers attributes joined by '+' into one multi-valued name and leaves a ',' or ';' for the
     * caller to skip. Returns null when no attribute was found.
     */
    private static final RelativeDistinguishedName parseNameComp(char[] chars, int[] position, int[] count) {
	RelativeDistinguishedName result = new RelativeDistinguishedName();
	AttributeTypeAndValue atv;
	while ( (atv=parseAttribute(chars,position,count)) != null ) {
	    result.addValue(atv);
	    if ( position[0]<count[0] && chars[position[0]] == '+' )
		position[0] += 1;
	    else
		break;
	}
	return result.size()>0 ? result : null;
    }

    private static final AttributeTypeAndValue parseAttribute(char[] chars, int[] position, int[] count) {
	String key = parseKey(chars,position,count);
	if ( key == null )
	    return null;
	else
	    position[0] += 1;
	String value = parseValue(chars,position,count);
	return new AttributeTypeAndValue(key,value);
    }

    /**
     * Returns null at end of input. Otherwise the key runs to the first '=' with trailing
     * whitespace dropped, so " CN =x" gives "CN", and the cursor is left on '='. Reaching ',',
     * ';', '+' or the end before any '=' throws IllegalArgumentException.
     */
    private static final String parseKey(char[] chars, int[] position, int[] count) {
	int pos = position[0];
	int size = count[0];
	while( pos<size && Character.isWhitespace(chars[pos]) )
	    ++pos;
	if ( pos >= size )
	    return null;

	final int start = pos;
	while ( pos<size && chars[pos] != '=' && chars[pos] != ';' && chars[pos] != ',' && chars[pos] != '+' )
	    ++pos;
	if ( pos < size && chars[pos] == '=' ) {
	    position[0] = pos;
	    --pos;
	    while ( pos>start && Character.isWhitespace(chars[pos]) )
		--pos;
	    return new String(chars,start,pos-start+1);
	} else
	    throw new IllegalArgumentException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_KeyWithoutValue",new Object[] { new String(chars,start,pos-start) }));
    }

    private static final String parseValue(char[] chars, int[] position, int[] count) {
	int pos = position[0];
	int size = count[0];
	while( pos<size && Character.isWhitespace(chars[pos]) )
	    ++pos;
	if ( pos >= size ) {
	    position[0] = pos;
	    return null;
	}
	final int start;
	int end;
	// For a quoted value a backslash escapes the next character, so \" stays inside the value. The
	// closing quote is excluded, whitespace after it is skipped, and a missing closing quote
	// throws.
	if ( chars[pos] == '\"' ) {
	    start = pos+1;
	    ++pos;
	    while( pos<size && chars[pos] != '\"' ) {
		// drop the escaping backslash by shifting the rest left
		if ( chars[pos] == '\\' ) {
		    System.arraycopy(chars,pos+1,chars,pos,--size-pos);
		}
		++pos;
	    }
	    if ( pos >= size )
		throw new IllegalArgumentException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_StringNotClosed",new Object[] { new String(chars,start,size-start) }));
	    end = pos;
	    while( (++pos) < size && Character.isWhitespace(chars[pos]) )
		;
	} else {
	    start = pos;
	    // lastSpace marks an escaped space so that the trailing-whitespace trim stops there: "a\ "
	    // yields "a ".
	    int lastSpace = -1;
	    while ( pos<size && chars[pos] != ',' && chars[pos] != ';' && chars[pos] != '+' ) {
		if ( chars[pos] == '\\' ) {
		    System.arraycopy(chars,pos+1,chars,pos,--size-pos);
		    if ( chars[pos] == ' ' )
			lastSpace = pos;
		}
		++pos;
	    }
	    end = pos-1;
	    while( end>lastSpace && Character.isWhitespace(chars[end]) )
		--end;
	    ++end;
	}
	position[0] = pos;
	// Publishes the shrunk length so that later parsing ignores the stale tail left behind by the
	// shifts.
	count[0] = size;
	// An empty value, as in "CN=," or an empty quoted string, yields null.
	return ( end <= start ? null : new String(chars,start,end-start) );
    }

    
    /**
     * Adds one single-attribute component per index and skips null or empty values. key must be at
     * least as long as value.
     */
    public RDNSequence(String[] key, String value[]) {
	this();
	for ( int i=0; i<value.length; ++i )
	    if ( value[i] != null && value[i].length()>0 )
		addValue(new RelativeDistinguishedName(key[i],value[i]));
    }
    
    public String toString(int indent) {
	StringBuffer buf = new StringBuffer(indent+size()*20);
	Indent.indent(buf,indent);
	for ( int i=size()-1; i>=0; --i )
	    buf.append(getValue(i).toString()).append(", ");
	// Trims the trailing ", " only when the buffer is longer than indent.
	if ( buf.length() > indent )
	    buf.setLength(buf.length()-2);
	return buf.toString();
    }

    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch(ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }
}
