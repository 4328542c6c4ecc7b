/*
 * Holds a sequence of CertAndStatus elements, created empty or seeded with one element, and
 * returns them by position.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class CertsAndStatuses extends AsnSequenceOf {
	public static final String VALUE = "Certs And Statuses";

	private static AsnMember info = new AsnMember(CertsAndStatuses.certAndStatusClass == null ? (CertsAndStatuses.certAndStatusClass = classForName ("com.pribenix.pkix.cmp.CertAndStatus")) : CertsAndStatuses.certAndStatusClass, VALUE, false);

	/**
	 * Unlike CertsAndStatusesList, this class adds no size check of its own, so an empty sequence
	 * is not rejected here.
	 */
	public CertsAndStatuses() {
		super(info);
	}

        public CertsAndStatuses(CertAndStatus certAndStatus) {
                super(info);
                addValue(certAndStatus);
        }

        /**
         * The stored element is cast, so a value of another type at that index throws
         * ClassCastException.
         */
        public CertAndStatus getMessage(int index) {
                Object obj = getValue(index);
                return (CertAndStatus) obj;
        }

        static Class certAndStatusClass;


        static Class classForName (String name) {
                try {
                        return Class.forName(name);
                } catch (ClassNotFoundException ex) {
                        throw new NoClassDefFoundError(ex.getMessage());
                }
        }
}
