/*
 * Models the EDIPartyName SEQUENCE by giving the AsnSequence base class a static table of two
 * members, both typed DirectoryString and loaded by name when the class is initialized. The last
 * AsnMember argument is true only for the name assigner, the member the definition marks OPTIONAL.
 */
package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/**
 * This ASN.1 class provides a representation of "EDIPartyName"
 * that is defined as follows:
 * <pre>
 * EDIPartyName ::= SEQUENCE {
 *     nameAssigner            [0]     DirectoryString OPTIONAL,
 *     partyName               [1]     DirectoryString }
 * </pre>
 */

public class EDIPartyName extends AsnSequence {

    public static final String NAME_ASSIGNER =	"Name Assigner";
    public static final String PARTY_NAME =	"Party Name";

    public static final AsnTag tagAssigner =	new AsnTag(0, false);
    public static final AsnTag tagParty =	new AsnTag(1, false);

    public EDIPartyName() {
        super(info);
    }

    static Class directoryStringClass;

    /**
     * The first entry loads DirectoryString and stores it in directoryStringClass, so the second
     * entry finds the field already set and reuses that Class without a second lookup.
     */
    private static AsnMember info[] = {
            new AsnMember (
                    directoryStringClass == null ? directoryStringClass =
                            loadClass("com.pribenix.pkix.pkix1explicit.DirectoryString") :
                                directoryStringClass,
                                NAME_ASSIGNER, tagAssigner, true),
            new AsnMember(directoryStringClass == null ? directoryStringClass =
                    loadClass("com.pribenix.pkix.pkix1explicit.DirectoryString") : directoryStringClass,
                    PARTY_NAME, tagParty, false)
    };

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
