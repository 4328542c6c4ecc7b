/*
 * Holds a sequence of Request entries; OCSPResponder reads it as member 2 of TBSRequest and
 * answers each entry in order.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class Requests extends AsnSequenceOf {
	public static final String VALUE = "Request List";
	private static AsnMember info =
		new AsnMember(Requests.requestClass == null ?
            (Requests.requestClass = classForName("com.pribenix.pkix.ocsp.Request")) : Requests.requestClass, VALUE, false);
		
	public Requests() {
		super (info);
	}

	/**
	 * Starts the list with a single request; more can be appended with addValue.
	 */
	public Requests(Request request) {
		this();
		addValue(request);
	}

    static Class requestClass;

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
