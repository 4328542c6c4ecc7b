/*
 * Holds a SEQUENCE OF SinglePubInfo entries and requires that at least one is present.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/*
 * A sequence of one or more SinglePubInfo values.
 */

public class SinglePubInfos
        extends AsnSequenceOf {
    public static final String VALUE = "Publication Information";
    private static AsnMember info = new AsnMember(SinglePubInfo.class, VALUE,
            false);

    /*
     * public constructors
     */
    public SinglePubInfos() {
        super(info);
    }

    public SinglePubInfos(SinglePubInfo singlePubInfo) {
        super(info);
        // Places the given entry at index 0, giving a one-element sequence.
        setValue(0, singlePubInfo);
    }

    /*
     * public methods
     */
    public void checkConstraint() throws AsnException {
        // A sequence with size 0 fails here with AsnException, while size 1 or more passes.
        if (size() < 1) {
            throw new AsnException(CRMFLogFacility
                    .getString("SinglePubInfo_NoElements"));
        }
    }
}
