/*
 * Models the DistributionPointName CHOICE as a table of two AsnMember entries, which every
 * constructor hands to the AsnChoice base class. The static table is built when the class is
 * initialized. It loads GeneralNames and RelativeDistinguishedName by name through loadClass and
 * caches each Class in a static field. The tags it uses must already be set, and they are because
 * they are declared above it.
 */
package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnTag;

/**
 * This ASN.1 class provides a representation of "DistributionPointName"
 * that is defined as follows:<P>
 * <pre>
 * DistributionPointName ::= CHOICE {
 *     fullName                [0]     GeneralNames,
 *     nameRelativeToCRLIssuer [1]     RelativeDistinguishedName }
 * </pre>
 */

public class DistributionPointName extends AsnChoice {

    public static final String		FULL_NAME	= "Full Name";
    public static final String		RDN		= "RDN Name";

    public static final AsnTag		fullNameTag	= new AsnTag(0, false);
    public static final AsnTag		rdnTag		= new AsnTag(1, false);

    public DistributionPointName() {
        super(info);
    }

    /**
     * Lets a caller supply its own member table instead of the static one.
     */
    public DistributionPointName(AsnMember inf[]) {
        super(inf);
    }

    /**
     * Builds the choice with one alternative already picked, so value should be of the class the
     * table lists for that tag.
     */
    public DistributionPointName(AsnTag tag, AsnObject value) {
        super(info, tag, value);
    }

    static Class generalNamesClass;
    static Class relativeDistinguishedNameClass;
    protected static AsnMember		info[] = {
            new AsnMember (generalNamesClass == null ? generalNamesClass =
                    loadClass("com.pribenix.pkix.pkix1implicit.GeneralNames") : generalNamesClass,
                    FULL_NAME, fullNameTag, false),
            new AsnMember(relativeDistinguishedNameClass == null ?
                    relativeDistinguishedNameClass =
                            loadClass("com.pribenix.pkix.pkix1explicit.RelativeDistinguishedName") :
                                relativeDistinguishedNameClass,
                                    RDN, rdnTag, false)
    };

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
