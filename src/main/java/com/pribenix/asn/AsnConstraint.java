package com.pribenix.asn;

/**
 * A constraint on the value of an ASN.1 member, checked on encoding and decoding.
 *
 * @see AsnSizeConstraint
 */
public interface AsnConstraint {

    /**
     * @param obj the value to check.
     * @exception AsnException if the value breaks the constraint.
     */
    void check(AsnObject obj) throws AsnException;
}
