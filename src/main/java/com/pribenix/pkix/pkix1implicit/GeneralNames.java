/*
 * Models GeneralNames as an AsnSequenceOf whose element type is GeneralName, taken from the single
 * static member info. The constructors add the given names, getName and getNames read them back,
 * and checkConstraint enforces the SIZE (1..MAX) rule.
 */
package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * This ASN.1 class provides a representation of "GeneralNames"
 * that is defined as follows:
 * <pre>
 * GeneralNames ::= SEQUENCE SIZE (1..MAX) OF GeneralName
 * </pre>
 */

public class GeneralNames extends AsnSequenceOf {

    public static final String		VALUE = "General Name";

    public GeneralNames() {
        super(info);
    }

    /**
     * A null name is skipped, which leaves an empty list that checkConstraint rejects until a name
     * is added.
     */
    public GeneralNames(GeneralName name) {
        super(info);
        if (name != null)
            this.addValue(name);
    }

    /**
     * Null entries are skipped, but the array itself must be non-null because its length is read.
     */
    public GeneralNames(GeneralName name[]) {
        super(info);
        for (int i = 0; i < name.length; i++)
            if (name[i] != null)
                this.addValue(name[i]);
    }

    public GeneralName getName(int i) {
        return (GeneralName) getValue(i);
    }

    /**
     * Allocates a new array of size() entries and copies the held names into it.
     */
    public GeneralName[] getNames() {
        GeneralName name[] = new GeneralName[size()];
        members.copyInto(name);
        return name;
    }

    protected void checkConstraint() throws AsnException {
        if (size() < 1)
            throw new AsnException(PKIX1ImplicitLogFacility.getString("PKIX1Implicit_InvalidSizeConstraint"));
        else
            return;
    }

    static Class generalNameClass;
    private static AsnMember		info = new AsnMember (generalNameClass == null ?
            generalNameClass =loadClass("com.pribenix.pkix.pkix1implicit.GeneralName") : generalNameClass, VALUE, false);

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
