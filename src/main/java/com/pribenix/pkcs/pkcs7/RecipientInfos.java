package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSetOf;

/**
 * RecipientInfos is the ASN.1 class implementing the
 * object  of that name IAW PKCS#7.
 * RecipientInfos ::= SET OF RecipientInfo
 */
public class RecipientInfos extends AsnSetOf 
{
///////////////////////////////////////////////////////////////////////////////
//
//  STATIC MEMBERS
//
///////////////////////////////////////////////////////////////////////////////

    ///// Constants

    /** The tag name for the member. */
    public static final String VALUE = "Recipient Information";

    /// Static
    private static AsnMember info = new AsnMember(RecipientInfos.recipientInfoClass==null?(recipientInfoClass=loadClass("com.pribenix.pkcs.pkcs7.RecipientInfo")):RecipientInfos.recipientInfoClass, VALUE, false);
    /**
     * Set lazily by the initializer of info, which runs before any instance exists.
     */
    static Class recipientInfoClass;

///////////////////////////////////////////////////////////////////////////////
//
//  CONSTRUCTORS
//
///////////////////////////////////////////////////////////////////////////////

    /**
     * Create an instance of this class
     */
    public RecipientInfos ()
    { super(info); }

    /**
     * Create an instance of this class
     */
    protected RecipientInfos (AsnMember member)
    { super(member); }

///////////////////////////////////////////////////////////////////////////////
//
//  SUPPORT FUNCTIONS
//
///////////////////////////////////////////////////////////////////////////////

    static Class loadClass (String name)
    {
        // Turns a missing class into an Error during static initialization of the member table.
        try
        { return Class.forName(name); }
        catch (ClassNotFoundException cnfe)
        { throw new NoClassDefFoundError(cnfe.getMessage()); }
    }
}
