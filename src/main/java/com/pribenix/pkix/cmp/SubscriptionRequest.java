/*
 * Models a SEQUENCE OF Subscription on AsnSequenceOf, using a single member description, info, for
 * every element. The constructors add one subscription or a whole array. checkConstraint rejects a
 * list with no elements, taking its message from CMPLogFacility under the key CMP_Subscription.
 * getSubscriptions copies the stored members into a new array.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
SubscriptionRequest ::= SEQUENCE OF Subscription
-- At least one Subscription must be present.
**/

public class SubscriptionRequest extends AsnSequenceOf {
    public static final String VALUE = "Subscriptions";
    private static AsnMember info = 
	new AsnMember(SubscriptionRequest.subscriptionClass == null ?
		      (subscriptionClass = classForName("com.pribenix.pkix.cmp.Subscription")) : SubscriptionRequest.subscriptionClass, VALUE, false);

    static Class subscriptionClass;

    public SubscriptionRequest() {
	super(info);
    } 

    public SubscriptionRequest(Subscription subscription) {
	this();
	addValue(subscription);
    }

    public SubscriptionRequest(Subscription[] subscriptions) {
	this();
	// Null entries are skipped, so an array that holds only nulls leaves the list empty, and
	// checkConstraint then fails.
	for (int i = 0; i < subscriptions.length; i++)
	    if (subscriptions[i] != null)
		addValue(subscriptions[i]);
    }

    protected void
    checkConstraint() throws AsnException 
    {
        if (size() < 1)
	    throw new AsnException(CMPLogFacility.getString("CMP_Subscription"));
    }





    public Subscription[]
    getSubscriptions()
    {
	// The array is sized from members so that copyInto fills it exactly. Because the array is new,
	// changing it does not change the list.
	Subscription[] values = new Subscription[members.size()];
	members.copyInto(values);
	return values;
    }

    public Subscription
    getSubscription(int index) 
    {
	return (Subscription)getValue(index);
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
