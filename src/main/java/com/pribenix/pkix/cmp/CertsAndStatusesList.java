/*
 * Groups CertsAndStatuses sequences into a list that must hold at least one of them; each element
 * is itself a sequence of CertAndStatus entries.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class CertsAndStatusesList extends AsnSequenceOf {
	public static final String VALUE = "List";

	/**
	 * The element class is resolved by name on first use and cached in certsAndStatusesClass.
	 */
	private static AsnMember info = new AsnMember(CertsAndStatusesList.certsAndStatusesClass == null ? (CertsAndStatusesList.certsAndStatusesClass = classForName ("com.pribenix.pkix.cmp.CertsAndStatuses")) : CertsAndStatusesList.certsAndStatusesClass, VALUE, false);

	public CertsAndStatusesList() {
		super(info);
	}

        /**
         * Zero elements throw an AsnException carrying the CMP_NoCASList message, while one or
         * more pass.
         */
        protected void checkConstraint() throws AsnException {
                if (size() < 1)
                        throw new AsnException(CMPLogFacility.getString("CMP_NoCASList"));
        }

        public CertsAndStatusesList(CertsAndStatuses certsAndStatuses) {
                super(info);
                addValue(certsAndStatuses);
        }

        /**
         * Returns the element at index cast to CertsAndStatuses, as stored by the constructor or
         * by addValue.
         */
        public CertsAndStatuses getCertsAndStatuses(int index) {
                Object obj = getValue(index);
                return (CertsAndStatuses) obj;
        }

        static Class certsAndStatusesClass;


        static Class classForName (String name) {
                try {
                        return Class.forName(name);
                } catch (ClassNotFoundException ex) {
                        throw new NoClassDefFoundError(ex.getMessage());
                }
        }
}
