/*
 * Models the ASN.1 Curve sequence of two octet-string coefficients, A and B, plus an optional
 * bit-string seed. The constructor wraps raw byte arrays in those member types and sets them by
 * index in the order of the static member table. A null seed leaves the optional third member
 * unset.
 */
package com.pribenix.ecc;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;

/**
     * Representation of the ASN.1 type Curve
     */
public class Curve
    extends AsnSequence
{
    /**
     * Name of the A member
     */
    public static final String A = "A";

    /**
     * Name of the B member
     */
    public static final String B = "B";

    /**
     * Name of the Seed member
     */
    public static final String SEED = "Seed";

    /**
     * Default Constructor
     */
    public Curve ()
    {
        super (info);
    }

    /**
     * Constructor
     */
    public Curve (byte[] a, byte[] b, byte[] seed)
    {
        // The default constructor installs the member table, which must be in place before
        // setValue is called.
        this ();

	setValue (0, new AsnOctetString (a));
	setValue (1, new AsnOctetString (b));
	// Seed is marked optional in the table, so skipping it when null gives a sequence without that
	// member.
	if (seed != null)
	    setValue (2, new AsnBitString (seed));
    }

    // member information table
    private static AsnMember[] info =
    {
        new AsnMember (Curve.asnOctetStringClass
	      == null ?
                       Curve.asnOctetStringClass = classForName
                                            ("com.pribenix.asn.AsnOctetString")
                       : Curve.asnOctetStringClass,
                       A,
                       false),
        new AsnMember (Curve.asnOctetStringClass
	      == null ?
                       Curve.asnOctetStringClass = classForName
                                            ("com.pribenix.asn.AsnOctetString")
                       : Curve.asnOctetStringClass,
                       B,
                       false),
        new AsnMember (Curve.asnBitStringClass == null
                       ? Curve.asnBitStringClass = classForName
                                            ("com.pribenix.asn.AsnBitString")
                                            : Curve.asnBitStringClass,
                       SEED,
                       true)
        
    };

    /**
     * No initializers here, so the values assigned while the info table was built are kept;
     * asnOctetStringClass is set by the A entry and reused by the B entry, because the array
     * initializer runs in order.
     */
    static Class asnBitStringClass;
    static Class asnOctetStringClass;

    static Class classForName (String nm)
    {
        try
        {
            return Class.forName (nm);
        }
        catch (ClassNotFoundException cnfe)
        {
            // Rethrown as an Error because the static initializer that builds the table cannot
            // throw a checked exception.
            throw new NoClassDefFoundError (cnfe.getMessage ());
        }
    }


}//Curve
