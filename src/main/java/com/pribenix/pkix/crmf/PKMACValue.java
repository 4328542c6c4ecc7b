/*
 * Pairs a protection algorithm identifier with a MAC bit string, and neither member is optional in
 * the table.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

public class PKMACValue extends AsnSequence
{
    public static final String ALGORITHM = "MAC Algorithm";
    public static final String VALUE = "Value";

    static Class protectionAlgorithmIdentifierClass;
    static Class asnBitStringClass;

    private static AsnMember[] info =
    {
        new AsnMember ( protectionAlgorithmIdentifierClass == null ? (protectionAlgorithmIdentifierClass = loadClass ( "com.pribenix.pkix.crmf.ProtectionAlgorithmIdentifier" )) : protectionAlgorithmIdentifierClass, ALGORITHM, false ),
        new AsnMember ( asnBitStringClass == null ? (asnBitStringClass = loadClass ( "com.pribenix.asn.AsnBitString" )) : asnBitStringClass, VALUE, false )
    };

    public PKMACValue ( )
    {
        super ( info );
    }

    public PKMACValue ( ProtectionAlgorithmIdentifier algId, AsnBitString mac )
    {
        this ( );

        // Both arguments are checked before any setValue call. A null one fails with a
        // NullPointerException carrying a localized message from CRMFLogFacility.
        if ( algId == null )
            throw new NullPointerException ( CRMFLogFacility.getString ( "MAC_AlgorithmIdentifier_Null" ) );
        if ( mac == null )
            throw new NullPointerException ( CRMFLogFacility.getString ( "MAC_Value_Null" ) );

        setValue ( 0, algId );
        setValue ( 1, mac );
    }

    /**
     * Resolves member classes by name; a missing class becomes NoClassDefFoundError.
     */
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
