/*
 * Declares a general message body as a sequence of InfoTypeAndValue elements.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class GenMsgContent extends AsnSequenceOf {
	public static final String VALUE = "Information Type and Value";

	/**
	 * Unlike the member in GeneralInfo, this member passes no object factory, so it does not get
	 * the subclass that tolerates unknown info types.
	 */
	private static AsnMember info = new AsnMember(GenMsgContent.infoTypeAndValueClass == null ? (GenMsgContent.infoTypeAndValueClass = classForName ("com.pribenix.pkix.cmp.InfoTypeAndValue")) : GenMsgContent.infoTypeAndValueClass, VALUE, false);

	public GenMsgContent() {
		super(info);
	}

        static Class infoTypeAndValueClass;


        static Class classForName (String name) {
                try {
                        return Class.forName(name);
                } catch (ClassNotFoundException ex) {
                        throw new NoClassDefFoundError(ex.getMessage());
                }
        }
}
