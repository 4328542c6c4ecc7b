/*
 * Models GeneralSubtrees as an AsnSequenceOf of GeneralSubtree elements, described by one static
 * untagged member, and enforces the rule of at least one element in checkConstraint.
 */
package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * This ASN.1 class provides a representation of "GeneralSubtrees"
 * that is defined as follows:
 * <pre>
 * GeneralSubtrees ::= SEQUENCE SIZE (1..MAX) OF GeneralSubtree
 * </pre>
 */

public class GeneralSubtrees extends AsnSequenceOf {

    public static final String		VALUE = "Policy Mapping";

    public GeneralSubtrees() {
        super(info);
    }

    /**
     * Throws AsnException with the localized size message when the list is empty; any count of one
     * or more passes.
     */
    protected void checkConstraint() throws AsnException {
        if (size() < 1)
            throw new AsnException(PKIX1ImplicitLogFacility.getString("PKIX1Implicit_InvalidSizeConstraint"));
        else
            return;
    }

    static Class generalSubtreeClass;
    /**
     * The element class is loaded by name and cached in generalSubtreeClass.
     */
    private static AsnMember		info = new AsnMember (generalSubtreeClass == null ?
            generalSubtreeClass = loadClass("com.pribenix.pkix.pkix1implicit.GeneralSubtree") : generalSubtreeClass,
                    VALUE, false);

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
