/*
 * Models a SEQUENCE OF PKIStatusInfo on AsnSequenceOf, using one shared member description for
 * every status. The constructors add one status or an array of them. checkConstraint rejects an
 * empty list with the CMPLogFacility message CMP_Status. getStatus and getIdentifier read the
 * statuses back, either all at once or by position.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
SubscriptionResponse ::= SEQUENCE OF PKIStatusInfo
-- At least one status must be present in the response.
**/

public class SubscriptionResponse extends AsnSequenceOf {

    public static final String VALUE = "Status";

    private static AsnMember info = 
	new AsnMember(SubscriptionResponse.pkiStatusInfoClass == null ? 
		      (pkiStatusInfoClass = classForName("com.pribenix.pkix.cmp.PKIStatusInfo")) : SubscriptionResponse.pkiStatusInfoClass, VALUE, false);

    static Class pkiStatusInfoClass;

    public SubscriptionResponse() {
	super(info);
    } 

    public SubscriptionResponse(PKIStatusInfo status) {
	this();
	addValue(status);
    }

    public SubscriptionResponse(PKIStatusInfo[] status) {
	this();
	// Null entries are skipped. For example, the array {s, null, t} gives two elements, s at index
	// 0 and t at index 1.
	for (int i = 0; i < status.length; i++)
	    if (status[i] != null)
		addValue(status[i]);
    }

    protected void
    checkConstraint() throws AsnException 
    {
       if (size() < 1)
	    throw new AsnException(CMPLogFacility.getString("CMP_Status"));
    }

    public PKIStatusInfo[]
    getStatus()
    {
	// A new array, sized from members, that copyInto fills in list order.
	PKIStatusInfo[] values = new PKIStatusInfo[members.size()];
	members.copyInto(values);
	return values;
    }

    public PKIStatusInfo
    getIdentifier(int index) 
    {
	return (PKIStatusInfo)getValue(index);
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
