/*
 * Holds a string value and leaves byte conversion to subclasses through the two abstract convert
 * methods. Decoding reuses octet string parsing and then converts the gathered bytes. Encoding and
 * length both convert the current string each time they are called. setValue rejects null and
 * converts first, so an invalid string throws before the field changes.
 */
package com.pribenix.asn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
   The asn.1 string class. 
*/
public abstract class AsnString extends AsnPrimitive {
    /* The string value */
    protected String string = "";
    protected AsnString(AsnTag defaultTag) {
        super(defaultTag);
    }
    protected AsnString(AsnTag defaultTag, String string) {
        this(defaultTag);
        setValue(string);
    }

    protected long decodeContents(InputStream is, AsnTag thisTag, AsnLen len, int level) throws java.io.IOException {
        // Single-element arrays act as out-parameters: decodeFormat fills buf[0] with the bytes
        // and totalLen[0] with their count, while its return value is passed back unchanged.
        byte buf[][] = new byte[1][];
        long totalLen[] = new long[1];
        long retval = AsnOctetString.decodeFormat(is, thisTag, len, level, buf, totalLen, defaultTag);
        string = convert(buf[0], 0, (int)totalLen[0]);
        return retval;
    }

    long encodeContents(OutputStream os, int level) throws java.io.IOException {
        byte[] retval = convert(string);
        os.write(retval);
        return retval.length;
    }
    /**
     * Matches the byte count encodeContents writes, since both convert the same string.
     */
    public long contentsLength(int level) throws AsnException {
        return (convert(string)).length;
    }
    public String getValue() {
        return string;
    }
    public void setValue(String string) {
        if (string == null) throw new NullPointerException(AsnLogFacility.getString("Asn_Exception29"));
        // Test the validity - packing will fail if the chars are not of the given type.
        convert(string);
        this.string = string;
    }

    public String toString(int indentLevel) {
        return defaultTag.toString(indentLevel) + "\"" + string + "\"";
    }

    public boolean equals(Object obj) {
        if (! (obj instanceof AsnString)) return false;
        return equals((AsnString)obj);
    }

    /**
     * Only the text is compared, so two different subclasses holding equal text are equal, which
     * agrees with hashCode.
     */
    public boolean equals(AsnString a) {
        return string.equals(a.string);
    }

    protected abstract String convert(byte[] buf, int offset, int length) throws java.io.IOException;
    protected abstract byte[] convert(String str) throws IllegalArgumentException;

    public int hashCode() {
        return string.hashCode();
    }
}
