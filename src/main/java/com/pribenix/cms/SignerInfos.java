/*
 * Models the ASN.1 SignerInfos collection as a BaseSignerInfos whose single member descriptor
 * names SignerInfo as the element type; that class is loaded by name the first time the static
 * descriptor is built.
 */
package com.pribenix.cms;

import com.pribenix.asn.AsnMember;
import com.pribenix.pkcs.pkcs7.BaseSignerInfos;

/**
 * Representation of the ASN.1 type SignerInfos
 */
public class SignerInfos
    extends BaseSignerInfos
{

    /**
     * Default Constructor
     */
    public SignerInfos  ()
    {
        // The one shared static descriptor is passed to the superclass, so every instance
        // describes its elements the same way.
        super (info);
    }

    // member information table
    private static AsnMember info =
    new AsnMember (SignerInfos.signerInfoClass == null ?
                   SignerInfos.signerInfoClass = classForName ("com.pribenix.cms.SignerInfo")
                   : SignerInfos.signerInfoClass,
                   "Signer Information",
                   false);

    static Class signerInfoClass;

    static Class classForName (String nm)
    {
        try
        {
            return Class.forName (nm);
        }
        catch (ClassNotFoundException cnfe)
        {
            // Rethrown as an Error because the static initializer that builds the descriptor
            // cannot throw a checked exception.
            throw new NoClassDefFoundError (cnfe.getMessage ());
        }
    }

} // class SignerInfos
