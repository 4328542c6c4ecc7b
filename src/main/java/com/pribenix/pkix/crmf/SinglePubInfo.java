/*
 * Models one publication entry as a two-member ASN.1 sequence: an INTEGER publication method and
 * an optional GeneralName for the location. The constructor stores the method and sets the
 * location only when one is given, and the getters read those members back by position.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1implicit.GeneralName;

/*
 * <pre>
 * SinglePubInfo ::= SEQUENCE {
 *      pubMethod    INTEGER {
 *      dontCare    (0),
 *      x500        (1),
 *      web         (2),
 *      ldap        (3) },
 *      pubLocation  GeneralName OPTIONAL }
 * </pre>
 */

public class SinglePubInfo
        extends AsnSequence {
    /**
     * These constants mirror the named INTEGER values of pubMethod; the constructor does not check
     * that a method lies in 0..3.
     */
    public static final int PUB_METHOD_DONT_CARE = 0;
    public static final int PUB_METHOD_X500 = 1;
    public static final int PUB_METHOD_WEB = 2;
    public static final int PUB_METHOD_LDAP = 3;
    // Field Descriptors
    public static final String METHOD = "Publication Method";
    public static final String LOCATION = "Publication Location";
    private static AsnMember[] info = new AsnMember[] {
            new AsnMember(AsnInteger.class, METHOD, false),
            new AsnMember(GeneralName.class, LOCATION, true)};

    /*
     * public constructors
     */
    public SinglePubInfo() {
        super(info);
    }

    public SinglePubInfo(int method, GeneralName location) {
        super(info);
        setValue(0, new AsnInteger(method));
        // A null location leaves the OPTIONAL member unset instead of storing null.
        if (location != null) {
            setValue(1, location);
        }
    }

    /*
     * public methods
     */
    public int getMethod() {
        // Converts the stored INTEGER back to an int, so an entry built with PUB_METHOD_LDAP
        // returns 3.
        return ((AsnInteger) getValue(0)).getInt();
    }

    public GeneralName getLocation() {
        return (GeneralName) getValue(1);
    }
}
