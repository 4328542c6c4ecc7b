/*
 * Models a SEQUENCE OF UTF8String on AsnSequenceOf. The constructors place strings at fixed
 * positions with setValue, addString appends with addValue, and getString casts the element at an
 * index back to AsnUTF8String.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.asn.AsnUTF8String;

/**
 * <p>
 *   Holds one or more strings
 * <pre>
 * Strings ::= <b> SEQUENCE OF UTF8String</b>
 * </pre>
 * </p>
 */
public class Strings extends AsnSequenceOf{
    public static final String STRINGS = "Strings";
    
    protected static AsnMember info = new AsnMember((Strings.asnUTF8StringClass == null ? (Strings.asnUTF8StringClass = classForName("com.pribenix.asn.AsnUTF8String")) : Strings.asnUTF8StringClass), STRINGS, false);

    static Class asnUTF8StringClass;
    
    public Strings() {
        super(info);
    }
    
    public Strings(AsnUTF8String str) {
        this();
        // A null string leaves the sequence empty instead of storing a null first element.
        if (str == null) {
            return;
        }
        setValue(0, str);
    }
    
    public Strings(AsnUTF8String[] str) {
        this();
        if (str == null) {
            return;
        }

        // Each entry goes to the same index through setValue, so the element order matches the
        // array; null entries are not skipped here.
        for (int i = 0; i < str.length; i++) {
            setValue(i, str[i]);
        }
    }
    
    public void addString(AsnUTF8String str) {
        addValue(str);
    }
    
    public AsnUTF8String getString(int index) {
        return (AsnUTF8String)getValue(index);
    }

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError so the static initializer that
     * builds info needs no checked exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }    
}
