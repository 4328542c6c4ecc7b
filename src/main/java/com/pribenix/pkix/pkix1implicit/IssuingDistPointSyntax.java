/*
 * Models IssuingDistributionPointSyntax as an AsnSequence built from a static five-member table in
 * tag order 0 to 4. The distribution point name and the reason flags are marked optional by a true
 * last argument. The three BOOLEAN flags instead carry an AsnBoolean(false) default object, and
 * the reason flags are typed AsnNamedBitString. Each Class is loaded once by name and cached in a
 * static field.
 */
package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnBoolean;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/**
 * This ASN.1 class provides a representation of
 * "IssuingDistributionPointSyntax" that is defined as follows:
 * <pre>
 * IssuingDistributionPointSyntax ::= SEQUENCE {
 *     distributionPoint         [0] DistributionPointName OPTIONAL,
 *     onlyContainsUserCerts     [1] BOOLEAN DEFAULT FALSE,
 *     onlyContainsCACerts       [2] BOOLEAN DEFAULT FALSE,
 *     onlySomeReasons           [3] ReasonFlags OPTIONAL,
 *     indirectCRL               [4] BOOLEAN DEFAULT FALSE }
 * </pre>
 */

public class IssuingDistPointSyntax extends AsnSequence {

    public static final String NAME =		"Distribution Point Name";
    public static final String USER_CERTS =	"Only contains User certificates";
    public static final String CA_CERTS =	"Only contains CA certificates";
    public static final String REASON =		"Reason Flags";
    public static final String INDIRECT =	"Indirect CRL";

    public static final AsnTag nameTag =	new AsnTag(0, false);
    public static final AsnTag userCertsTag =	new AsnTag(1, false);
    public static final AsnTag caCertsTag =	new AsnTag(2, false);
    public static final AsnTag reasonTag =	new AsnTag(3, false);
    public static final AsnTag indirectTag =	new AsnTag(4, false);

    public IssuingDistPointSyntax() {
        super(info);
    }

    static Class distributionPointNameClass;
    static Class asnBooleanClass;
    static Class asnNamedBitStringClass;
    /**
     * The tag fields are declared above this table, so they are already set when it is built;
     * moving the table above them would hand null tags to AsnMember. asnBooleanClass is loaded by
     * the user-certificates entry and reused by the CA-certificates and indirect-CRL entries. Each
     * default AsnBoolean is created once here, when the class is initialized.
     */
    private static AsnMember info[] = {
            new AsnMember (
                    distributionPointNameClass == null ? distributionPointNameClass =
                            loadClass("com.pribenix.pkix.pkix1implicit.DistributionPointName") :
                                distributionPointNameClass,
                                NAME, nameTag, true),
            new AsnMember(asnBooleanClass == null ? asnBooleanClass =
                    loadClass("com.pribenix.asn.AsnBoolean") : asnBooleanClass, USER_CERTS,
                    userCertsTag, new AsnBoolean(false)),
            new AsnMember(asnBooleanClass == null ? asnBooleanClass =
                    loadClass("com.pribenix.asn.AsnBoolean") : asnBooleanClass, CA_CERTS,
                    caCertsTag, new AsnBoolean(false)),
            new AsnMember(asnNamedBitStringClass == null ? asnNamedBitStringClass =
                    loadClass("com.pribenix.asn.AsnNamedBitString") : asnNamedBitStringClass,
                    REASON, reasonTag, true),
            new AsnMember(asnBooleanClass == null ? asnBooleanClass =
                    loadClass("com.pribenix.asn.AsnBoolean") : asnBooleanClass, INDIRECT,
                    indirectTag, new AsnBoolean(false))
    };

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, so a missing class stops
     * initialization of this class with an unchecked error.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
