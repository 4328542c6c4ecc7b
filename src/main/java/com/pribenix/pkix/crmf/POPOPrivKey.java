/*
 * Represents a three-way choice for proving possession of a private key: a bit string under tag 0,
 * an integer under tag 1, or a MAC bit string under tag 2. Tags 0 and 2 both carry AsnBitString,
 * so only the tag tells them apart. The two-argument constructor therefore needs the right tag for
 * its data.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnTag;

public class POPOPrivKey extends AsnChoice
{
    public static final String THIS_MESSAGE = "This message";
    public static final String SUBSEQUENT_MESSAGE = "Subsequent message";
    public static final String MAC = "Message Authentication Code";

    public static final AsnTag tagThisMessage = new AsnTag ( 0, false );
    public static final AsnTag tagSubsequentMessage = new AsnTag ( 1, false );
    public static final AsnTag tagMAC = new AsnTag ( 2, false );

    /**
     * asnBitStringClass is shared by the first and third alternatives, and the null check in the
     * table loads it only once.
     */
    static Class asnBitStringClass;
    static Class asnIntegerClass;

    protected static AsnMember[] info =
    {
        new AsnMember ( asnBitStringClass == null ? (asnBitStringClass = loadClass ( "com.pribenix.asn.AsnBitString" )) : asnBitStringClass, THIS_MESSAGE, tagThisMessage, false ),
        new AsnMember ( asnIntegerClass == null ? (asnIntegerClass = loadClass ( "com.pribenix.asn.AsnInteger" )) : asnIntegerClass, SUBSEQUENT_MESSAGE, tagSubsequentMessage, false ),
        new AsnMember ( asnBitStringClass == null ? (asnBitStringClass = loadClass ( "com.pribenix.asn.AsnBitString" )) : asnBitStringClass, MAC, tagMAC, false )
    };

    public POPOPrivKey ( )
    {
        super ( info );
    }

    public POPOPrivKey ( AsnTag tag, AsnObject data )
    {
        super ( info, tag, data );
    }

    static Class loadClass ( String name )
    {
        try
        {
            return Class.forName ( name );
        } catch ( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError ( e.getMessage() );
        }
    }
}
