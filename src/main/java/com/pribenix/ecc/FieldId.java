package com.pribenix.ecc;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;

/**
 * The field identifier is either a prime field or a characteristic two field.
 * A prime field is identified by the object identifier <tt>prime-field</tt>.
 * The object characteristic two field is identifier by
 * <tt>characteristic-two-field</tt>.
 *
 * <pre>
 * FieldID ::= SEQUENCE {
 *  fieldType OBJECT IDENTIFIER,
 *  parameters ANY TABLE ECFieldIdentifiers
 * }
 *
 * prime-field OBJECT IDENTIFIER ::= { id-ecprime-field }
 * characteristic-two-field OBJECT IDENTIFIER ::= { id-ecc-characteristic-two-field }
 * </pre>
 *
 * The <tt>prime-field</tt> object identifier associates the <tt>parameters</tt>
 * element with an <tt>Integer</tt> type. The <tt>parameters</tt> of this type
 * must be the prime integer of the field. The <tt>parameters</tt> element of
 * the <tt>characteristic-two-field</tt> type must be a <tt>Characteristic Two
 * </tt> object.
 *
 * @see CharacteristicTwo
 */
public class FieldId extends AsnSequence {

    /** The object identifier representing a prime field. */
    public static final AsnObjectId PRIME = new AsnObjectId("1.2.840.10045.1.1");
    /** The object identifier representing a characteristic two field. */
    public static final AsnObjectId CHARACTERISTICTWO = new AsnObjectId("1.2.840.10045.1.2");

    /** The table name for the ASN ANY in the info array. */
    public static final String TABLE = "ECFieldIdentifiers";
    private static final String ID = "Field Identifier";
    private static final String VALUE = "Field Value";
    static Class objectIdClass;
    static Class anyClass;
    private static AsnMember[] info = {
        new AsnMember((objectIdClass == null) ? objectIdClass = classForName("com.pribenix.asn.AsnObjectId") : objectIdClass, ID, false),
        new AsnMember((anyClass == null) ? anyClass = classForName("com.pribenix.asn.AsnAny") : anyClass, VALUE, true, null, 0)
    };

    /**
     * Constructs an empty field indentifier value.
     */
    public FieldId() {
        super(info);
    }

    /**
     * Constructs an field indentifier value.
     */
    public FieldId(int type, AsnObject fieldInfo) {
        this();
        // select the field type identifier
        switch (type) {
            // Type 1 gives a prime field; every other type, not just 2, selects characteristic
            // two.
            case 1:
                setValue(0, PRIME);
                break;
            default:// case 2:
                setValue(0, CHARACTERISTICTWO);
        }
        // set the field value
        if (fieldInfo != null) {
            setValue(1, fieldInfo);
        }
    }

    /**
     * Every position resolves its ANY through the same ECFieldIdentifiers table.
     */
    public String getTableName(int pos) {
        return TABLE;
    }
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
