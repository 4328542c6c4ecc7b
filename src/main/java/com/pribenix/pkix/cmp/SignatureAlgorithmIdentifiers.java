/*
 * Holds a SEQUENCE OF signature algorithm identifiers on top of AsnSequenceOf. One static
 * AsnMember describes every element, the constructors append entries with addValue, and
 * getIdentifier or getIdentifiers read them back. checkConstraint requires at least one entry, so
 * an empty list counts as invalid.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;

public class SignatureAlgorithmIdentifiers extends AsnSequenceOf
{
    /**
     * This is a constant that defines the field name.
     */
    public static final String VALUE = "Algorithm Identifiers";

    /**
     * Shared element descriptor; the element class is loaded by name once through classForName and
     * kept in signatureAlgorithmIdentifierClass.
     */
    private static AsnMember info = new AsnMember(SignatureAlgorithmIdentifiers.signatureAlgorithmIdentifierClass == null ? (SignatureAlgorithmIdentifiers.signatureAlgorithmIdentifierClass = classForName("com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier"))
            : SignatureAlgorithmIdentifiers.signatureAlgorithmIdentifierClass, VALUE, false);

    static Class signatureAlgorithmIdentifierClass;

    public SignatureAlgorithmIdentifiers()
    {
        super(info);
    }

    public SignatureAlgorithmIdentifiers(
            SignatureAlgorithmIdentifier serviceId)
    {
        this();
        addValue(serviceId);
    }

    public SignatureAlgorithmIdentifiers(
            SignatureAlgorithmIdentifier[] ids)
    {
        this();
        // Null input gives an empty list; null slots are dropped, so an array of three with one
        // null adds two identifiers.
        if (ids != null)
        {
            for (int i = 0; i < ids.length; i++)
            {
                if (ids[i] != null)
                {
                    addValue(ids[i]);
                }
            }
        }
    }

    protected void checkConstraint() throws AsnException
    {
        // Fails with AsnException when nothing was added, for example after the no-argument
        // constructor or an all-null array.
        if (size() < 1)
        {
            throw new AsnException(CMPLogFacility.getString("CMP_NoAlgorithms"));
        }
    }

    public SignatureAlgorithmIdentifier[] getIdentifiers()
    {
        // The result length equals the current element count, so an empty list returns a
        // zero-length array.
        SignatureAlgorithmIdentifier[] ids = new SignatureAlgorithmIdentifier[members.size()];

        members.copyInto(ids);
        return ids;
    }

    public SignatureAlgorithmIdentifier getIdentifier(
            int index)
    {
        return (SignatureAlgorithmIdentifier) getValue(index);
    }

    /**
     * Reports a missing class as NoClassDefFoundError, which needs no throws clause inside the
     * static initializer.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
