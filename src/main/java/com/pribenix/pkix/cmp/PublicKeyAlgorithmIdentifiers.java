/*
 * Holds a SEQUENCE OF public-key algorithm identifiers on top of AsnSequenceOf. The element type
 * is described once in a static AsnMember, the constructors fill the list through addValue, and
 * the accessors read it back by index or as a whole array. checkConstraint rejects an empty list,
 * so a valid instance holds at least one identifier.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.pkix.pkix1explicit.PublicKeyAlgorithmIdentifier;

public class PublicKeyAlgorithmIdentifiers extends AsnSequenceOf
{
    /**
     * This is a constant that defines the field name.
     */
    public static final String VALUE = "Algorithm Identifiers";

    /**
     * Element descriptor shared by all instances; the element class is resolved by name through
     * classForName and cached in publicKeyAlgorithmIdentifierClass.
     */
    private static AsnMember info = new AsnMember(PublicKeyAlgorithmIdentifiers.publicKeyAlgorithmIdentifierClass == null ? (PublicKeyAlgorithmIdentifiers.publicKeyAlgorithmIdentifierClass = classForName("com.pribenix.pkix.pkix1explicit.PublicKeyAlgorithmIdentifier"))
            : PublicKeyAlgorithmIdentifiers.publicKeyAlgorithmIdentifierClass, VALUE, false);

    static Class publicKeyAlgorithmIdentifierClass;

    public PublicKeyAlgorithmIdentifiers()
    {
        super(info);
    }

    public PublicKeyAlgorithmIdentifiers(
            PublicKeyAlgorithmIdentifier serviceId)
    {
        this();
        addValue(serviceId);
    }

    public PublicKeyAlgorithmIdentifiers(
            PublicKeyAlgorithmIdentifier[] ids)
    {
        this();

        // A null array leaves the list empty, and null entries are skipped, so {a, null, b} yields
        // two elements.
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
        // Zero elements fails with AsnException, for example after the no-argument constructor or
        // an array holding only nulls.
        if (size() < 1)
        {
            throw new AsnException(CMPLogFacility.getString("CMP_NoAlgorithms"));
        }
    }

    public PublicKeyAlgorithmIdentifier[] getIdentifiers()
    {
        // Sized to the current element count, so an empty list yields a zero-length array.
        PublicKeyAlgorithmIdentifier[] ids = new PublicKeyAlgorithmIdentifier[members.size()];

        members.copyInto(ids);
        return ids;
    }

    public PublicKeyAlgorithmIdentifier getIdentifier(
            int index)
    {
        return (PublicKeyAlgorithmIdentifier) getValue(index);
    }
    
    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked Error, so the lookup can run
     * inside a static field initializer.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        } catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
