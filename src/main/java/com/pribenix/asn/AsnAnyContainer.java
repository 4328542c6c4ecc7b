package com.pribenix.asn;

/**
 * A collection of open-type values (SEQUENCE OF ANY, SET OF ANY) whose element type is given by
 * an object identifier held elsewhere.
 */
public interface AsnAnyContainer {

    /**
     * Sets the element type to the class mapped to oid in the table.
     *
     * @exception AsnException if the OID or table is unknown.
     */
    void setIdBy(AsnObject oid, String table) throws AsnException;
}
