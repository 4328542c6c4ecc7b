/*
 * Factory with one method that creates a new AsnObject, throwing AsnException on failure.
 */
package com.pribenix.asn;

public interface AsnObjectFactory {
    AsnObject createObject() throws AsnException;
}
