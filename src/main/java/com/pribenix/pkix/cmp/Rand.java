package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

/**
 * <p>
 * &nbsp;&nbsp;Random value paired with a name.
 * <pre>
 * Rand ::= <b> SEQUENCE</b>
 *   {
 *     random    INTEGER
 *     name      GeneralName
 *   }
 * </pre>
 * <p>
 * &nbsp;&nbsp;<I>Random</I> - Random value.
 * &nbsp;&nbsp;<I>name</I> - General name.
 * </p>
 */
public class Rand extends AsnSequence {

    public static final String RANDOM = "Random";
    public static final String NAME = "Name";

    /**
     * Both members are mandatory and untagged. The random INTEGER is index 0 and the GeneralName
     * is index 1.
     */
    private static AsnMember[] info = {
        new AsnMember(Rand.asnIntegerClass == null ? (Rand.asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")) : Rand.asnIntegerClass,
            RANDOM, false), // mandatory
        new AsnMember(
            Rand.generalNameClass == null ? (Rand.generalNameClass = classForName("com.pribenix.pkix.pkix1implicit.GeneralName")) : Rand.generalNameClass,
            NAME, false) // mandatory

    };

    /**
     * Declared after info, so these are null while info is built and each class is loaded through
     * classForName.
     */
    static Class asnIntegerClass;
    static Class generalNameClass;
    
    public Rand() {
        super(info);
    }
    
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
