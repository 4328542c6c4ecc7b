/*
 * Holds optional start and end times, each under its own context tag, and turns them into a
 * Validity once both are present. The constructors either take explicit Time values or compute a
 * window that starts now, using the default Calendar.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1explicit.Time;
import com.pribenix.pkix.pkix1explicit.Validity;

import java.io.IOException;
import java.util.Calendar;

public class OptionalValidity extends AsnSequence
{
    public static final String BEFORE = "Not Before";
    public static final String AFTER = "Not After";

    public static final AsnTag tagBefore = new AsnTag ( 0, false );
    public static final AsnTag tagAfter = new AsnTag ( 1, false );

    static Class timeClass;

    private static AsnMember[] info =
    {
        new AsnMember ( timeClass == null ? (timeClass = loadClass ( "com.pribenix.pkix.pkix1explicit.Time" )) : timeClass, BEFORE, tagBefore, true ),
        new AsnMember ( timeClass == null ? (timeClass = loadClass ( "com.pribenix.pkix.pkix1explicit.Time" )) : timeClass, AFTER , tagAfter , true )
    };

    public OptionalValidity ( )
    {
        super ( info );
    }

    public OptionalValidity ( Time before, Time after )
    {
        super ( info );

        // A null argument leaves that end unset, which getValidity later rejects.
        if ( before != null )
            setValue ( 0, before );
        if ( after != null )
            setValue ( 1, after );
    }

    public OptionalValidity ( int numberOfYears )
    {
        super ( info );

        Calendar before = Calendar.getInstance ( );
        Calendar after = Calendar.getInstance ( );
        // Not after is now plus numberOfYears; a negative count puts it before not before.
        after.add ( Calendar.YEAR, numberOfYears );

        setValue ( 0, new Time ( before ) );
        setValue ( 1, new Time ( after ) );
    }
    public OptionalValidity ( int daysNumber, int monthsNumber, int yearsNumber )
    {
        super ( info );

        Calendar before = Calendar.getInstance ( );
        Calendar after = Calendar.getInstance ( );
        // Fields are added days first, then months, then years, and this order matters near month
        // ends. From January 30 with one day and one month, the day gives January 31 and the month
        // clamps to February 28. With months first, a non-leap year would give February 28 and
        // then March 1.
        after.add ( Calendar.DAY_OF_MONTH, daysNumber );
        after.add ( Calendar.MONTH, monthsNumber );
        after.add ( Calendar.YEAR, yearsNumber );

        setValue ( 0, new Time ( before ) );
        setValue ( 1, new Time ( after ) );
    }

    public Validity getValidity ( )
        throws
            IOException
    {
        Time notBefore, notAfter;

        notBefore = (Time)getValue ( 0 );
        notAfter = (Time)getValue ( 1 );

        // Both ends are required; if either is missing, an IOException with a localized message
        // from CRMFLogFacility is thrown.
        if ( notBefore != null && notAfter != null )
            return new Validity ( notBefore, notAfter );
        throw new IOException ( CRMFLogFacility.getString ( "CRMF_ValidityMissingData" ) );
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
