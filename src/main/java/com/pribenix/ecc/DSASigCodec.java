/*
 * Converts a DSA signature between a raw layout of r followed by s and an ASN.1 sequence of two
 * integers. The inherited mode picks the result size; encode splits the first doff bytes of data
 * into two equal halves and puts their DER form in result[1]. Decode parses the first doff bytes
 * and puts r and s in result[1] and result[2]. Slot 0 always holds the name "DSA".
 */
package com.pribenix.ecc;

import com.certicom.ecc.codec.CryptoCodec;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

import java.math.BigInteger;

public class DSASigCodec
    extends CryptoCodec
{
    public DSASigCodec ()
    {
        super ("X.509 encoding");
    }

    /**
     * Mode 1 gives 2 slots (name and encoding), as filled by encode; mode 2 gives 3 slots (name,
     * r, s), as filled by decode; any other mode throws.
     */
    public int outputSize ()
    {
        if (mode == 1)
            return 2;
        else if (mode == 2)
            return 3;
        else
            throw new IllegalStateException ("not initialized.");
    }

    /**
     * The result array is reused when its length already matches; otherwise a new one is made.
     */
    protected void initResult (int osize)
    {
        if (result == null || result.length != osize)
            result = new Object[osize];
        result[0] = "DSA";
    }

    protected void encode ()
    {
	initResult (outputSize ());
        
	// An odd count cannot be split into equal halves; for example, doff 40 gives r from
	// data[0..19] and s from data[20..39].
	if (doff%2 == 1)
            throw new IllegalArgumentException ("r and s not same length.");

	byte[] r = new byte[doff/2];
	byte[] s = new byte[doff/2];
	System.arraycopy (data, 0, r, 0, r.length);
	System.arraycopy (data, 0+r.length, s, 0, s.length);

	try
	{
	    DSASig sig = new DSASig (r, s);
	    result[1] = sig.encode (2);
	}
	catch (AsnException ae)
	{
	    // AsnException is wrapped in an unchecked exception because this method declares none.
	    throw new IllegalArgumentException ("error encoding signature: "+ae.getLocalizedMessage());
	}
    }

    protected void decode ()
    {
	initResult (outputSize ());

	try
	{
	    // Only the first doff bytes of data are handed to the parser.
	    byte[] data2 = new byte[doff];
	    System.arraycopy (data, 0, data2, 0, doff);
	    DSASig sig = new DSASig ();
	    sig.decode (data2, 1);
	    
	    result[1] = sig.toBytes (0);
	    result[2] = sig.toBytes (1);
	}
	catch (AsnException ae)
	{
	    throw new IllegalArgumentException ("error decoding signature: "+ae.getLocalizedMessage());
	}
    }

    static class DSASig
	extends AsnSequence
    {
	public static final String R = "R";
	public static final String S = "S";
    
	public DSASig ()
	{
	    super (info);
	}

	public DSASig (byte[] r, byte[] s)
	{
	    super (info);

	    setValue (0, new AsnInteger (r));
	    setValue (1, new AsnInteger (s));
	}

	/**
	 * BigInteger.toByteArray is minimal two's complement, so a value with its top bit set gains a
	 * leading zero byte and leading zeros are dropped; the lengths of r and s can differ from the
	 * raw halves.
	 */
	public byte[] toBytes (int i)
	{
	    AsnInteger ai = (AsnInteger)getValue (i);
	    BigInteger bi = ai.getBigInteger();
	    return bi.toByteArray ();
	}

	private static AsnMember[] info =
	{
	    new AsnMember (asnIntegerClass == null
			   ? asnIntegerClass = classForName ("com.pribenix.asn.AsnInteger")
			   : asnIntegerClass,
			   R,
			   false),
	    new AsnMember (asnIntegerClass == null
			   ? asnIntegerClass = classForName ("com.pribenix.asn.AsnInteger")
			   : asnIntegerClass,
			   S,
			   false)
	};
    }

    static Class asnIntegerClass = null;

    static Class classForName (String nm)
    {
        try
        {
            return Class.forName (nm);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError (cnfe.getMessage ());
        }
    }
    
}//DSASigCodec
