/*
 * Models a two-INTEGER SEQUENCE: slot 0 holds the polling ID and slot 1 the check-after time. Both
 * member entries share one cached AsnInteger class object. The constructor sets both slots. The
 * accessors read them through getInt, and setCheckAfterTime replaces only slot 1.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

public class TransportPollRepContent extends AsnSequence {

    public static final String POLLING_ID  = "Polling ID";
    public static final String CHECK_AFTER = "Check After";

    // TransportPollRepContent ::= SEQUENCE {
    //    pollingID    INTEGER,
    //    checkAfter   INTEGER
    //        	-- time in seconds the CMP client should wait before
    //        	-- sending another polling request
    //}


    private static AsnMember[] info = {
	new AsnMember(TransportPollRepContent.asnIntegerClass == null ? 
		      (asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")) : TransportPollRepContent.asnIntegerClass, POLLING_ID,  false),
	new AsnMember(TransportPollRepContent.asnIntegerClass == null ? 
		      (asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")) : TransportPollRepContent.asnIntegerClass, CHECK_AFTER, false)
    };

    /**
     * The first entry in info loads this class, and the second entry finds it already set. Because
     * the field has no initializer, the value survives class initialization.
     */
    static Class asnIntegerClass;

    public TransportPollRepContent() {
	super(info);
    }

    /**
     * For example, passing 7 and 30 stores polling ID 7 in slot 0 and a wait of 30 in slot 1.
     */
    public TransportPollRepContent(int id, int timeInSeconds) {
	this();
	setValue(0, new AsnInteger(id));
	setValue(1, new AsnInteger(timeInSeconds));
    }

    public int
    getPollingId() 
    {
	return ((AsnInteger)getValue(0)).getInt();
    }

    public int
    getCheckAfterTime()
    {
	return ((AsnInteger)getValue(1)).getInt();
    }

    public void	
    setCheckAfterTime(int time)
    {
	// Replaces slot 1 with a new AsnInteger and leaves the polling ID in slot 0 unchanged.
	setValue(1, new AsnInteger(time));
    }



    static Class
    classForName(String name)
    {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException x) {
	    throw new NoClassDefFoundError(x.getMessage());
	}
    }


}
