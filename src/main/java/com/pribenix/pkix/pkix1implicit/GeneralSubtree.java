package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/**
 * This ASN.1 class provides a representation of "GeneralSubtree"
 * that is defined as follows:
 * <pre>
 * GeneralSubtree ::= SEQUENCE {
 *     base                    GeneralName,
 *     minimum         [0]     BaseDistance DEFAULT 0,
 *     maximum         [1]     BaseDistance OPTIONAL }
 * </pre>
 */

public class GeneralSubtree extends AsnSequence {

    /**
     * The base has no tag because it is the untagged first member.
     */
    public static final String		BASE = "General Name";
    public static final String		MINIMUM = "Minimum base distance";
    public static final String		MAXIMUM = "Maximum base distance";

    public static final AsnTag		minimumTag = new AsnTag(0, false);
    public static final AsnTag		maximumTag = new AsnTag(1, false);

    public GeneralSubtree() {
        super(info);
    }

    static Class generalNameClass;
    static Class asnIntegerClass;
    /**
     * Minimum is given the default value 0, so it may be left out. Maximum is optional.
     */
    private static AsnMember		info[] = {
            new AsnMember (generalNameClass == null ? generalNameClass =
                    loadClass("com.pribenix.pkix.pkix1implicit.GeneralName") : generalNameClass,
                    BASE, false),
            new AsnMember (asnIntegerClass == null ? asnIntegerClass =
                    loadClass("com.pribenix.asn.AsnInteger") : asnIntegerClass, MINIMUM,
                    minimumTag, new AsnInteger(0)),
            new AsnMember (asnIntegerClass == null ? asnIntegerClass =
                    loadClass("com.pribenix.asn.AsnInteger") : asnIntegerClass, MAXIMUM, maximumTag, true)

    };

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
