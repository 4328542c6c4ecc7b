/*
 * Declares a sequence whose elements are CertStatus entries, each carrying a certificate hash, a
 * request id and an optional status.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class CertsStatus extends AsnSequenceOf {
	public static final String VALUE = "Status Information";

	/**
	 * The element class is loaded by name once and then cached, and a missing class raises
	 * NoClassDefFoundError.
	 */
	private static AsnMember info = new AsnMember(CertsStatus.certStatusClass == null ? (CertsStatus.certStatusClass = classForName ("com.pribenix.pkix.cmp.CertStatus")) : CertsStatus.certStatusClass, VALUE, false);

	public CertsStatus() {
		super(info);
	}

        static Class certStatusClass;


        static Class classForName (String name) {
                try {
                        return Class.forName(name);
                } catch (ClassNotFoundException ex) {
                        throw new NoClassDefFoundError(ex.getMessage());
                }
        }
}
