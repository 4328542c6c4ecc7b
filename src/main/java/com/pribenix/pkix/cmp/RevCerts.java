package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * <p>
 * &nbsp;&nbsp;This class represents the SEQUENCE OF CertIds.
 * 
 * </p>
 */
public class RevCerts extends AsnSequenceOf
{
    /**
     * This is a constant that defines the field name.
     */
    public static final String VALUE = "Certificate Identifiers";

    /**
     * Each element is a CertId. No size constraint is given here, so an empty RevCerts is not
     * rejected by this class.
     */
    private static AsnMember info = new AsnMember(
            RevCerts.certIdClass == null ? (RevCerts.certIdClass = classForName("com.pribenix.pkix.crmf.CertId")) : RevCerts.certIdClass,
            VALUE, false);

    static Class certIdClass;

    public RevCerts()
    {
        super(info);
    }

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
