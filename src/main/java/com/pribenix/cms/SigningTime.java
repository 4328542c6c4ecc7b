package com.pribenix.cms;

import com.pribenix.asn.AsnUTCTime;
import com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime;
import com.pribenix.pkix.pkix1explicit.Time;

import java.util.Calendar;

/**
 * Representation of the ASN.1 type SigningTime
 *
 * @see Time
 */
public class SigningTime
    extends Time
{

    /**
     * Constructor
     */
    public SigningTime ()
    {
        // All constructors only hand over to Time; SigningTime adds no state or behaviour of its
        // own.
        super ();
    }

    /**
     * Constructor using the given calendar time
     */
    public SigningTime (Calendar time)
    {
        super (time);
    }

    /**
     * Constructor
     */
    public SigningTime (AsnUTCTime time)
    {
        super (time);
    }

    /**
     * Constructor
     */
    public SigningTime (PKIXGeneralizedTime time)
    {
        super (time);
    }

}//SigningTime
