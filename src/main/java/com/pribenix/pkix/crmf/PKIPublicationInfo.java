/*
 * Pairs an integer action with an optional SinglePubInfos list. publish interprets the action, and
 * getPubInfos returns the list, or null when it was never set.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

public class PKIPublicationInfo extends AsnSequence
{
    public static final String ACTION = "Action";
    public static final String INFOS = "Publication Information";

    static Class asnIntegerClass;
    static Class singlePubInfosClass;

    private static AsnMember[] info =
    {
        new AsnMember ( asnIntegerClass == null ? (asnIntegerClass = loadClass ( "com.pribenix.asn.AsnInteger" )) : asnIntegerClass , ACTION, false ),
        new AsnMember ( singlePubInfosClass == null ? (singlePubInfosClass = loadClass ( "com.pribenix.pkix.crmf.SinglePubInfos" )) : singlePubInfosClass, INFOS, true )
    };

    public PKIPublicationInfo ( )
    {
        super ( info );
    }

    public PKIPublicationInfo ( int action, SinglePubInfos singlePubInfos )
    {
        super ( info );

        // The action is always stored, while a null singlePubInfos leaves the optional member
        // unset.
        setValue ( 0, new AsnInteger ( action ) );
        if ( singlePubInfos != null )
            setValue ( 1, singlePubInfos );
    }

    public boolean publish ( )
    {
        // True only when the action equals 1. For example, new PKIPublicationInfo(0,
        // null).publish() is false, as is any other value.
        return ((AsnInteger)getValue ( 0 )).getInt ( ) == 1;
    }

    public SinglePubInfos getPubInfos ( )
    {
        return (SinglePubInfos)getValue ( 1 );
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
