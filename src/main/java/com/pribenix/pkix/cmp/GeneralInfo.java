/*
 * Models a sequence of InfoTypeAndValue entries whose elements are produced by InfoFactory. Each
 * element is a subclass that turns an info type it cannot resolve into a null value, so
 * OIdNotFoundException never leaves resolveAny.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnAnyInterface;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectFactory;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.asn.OIdNotFoundException;

public class GeneralInfo extends AsnSequenceOf {
	public static final String VALUE = "Information Type and Value";

	/**
	 * Supplying InfoFactory here is what attaches the tolerant element subclass to this sequence.
	 */
	private static AsnMember info = new AsnMember(GeneralInfo.infoTypeAndValueClass == null ? (GeneralInfo.infoTypeAndValueClass = classForName ("com.pribenix.pkix.cmp.InfoTypeAndValue")) : GeneralInfo.infoTypeAndValueClass, VALUE, false, new InfoFactory());

	public GeneralInfo() {
		super(info);
	}

	private static class InfoFactory implements AsnObjectFactory {
		public AsnObject createObject() throws AsnException {
			return new InfoTypeAndValue() {		// unknown info types resolve to null instead of failing
				protected AsnObject resolveAny(AsnAnyInterface parent, int select, AsnObject super_value, String superOid, int tagNum) throws AsnException {
					try {
						// Other AsnException types from the parent lookup still propagate, because
						// only OIdNotFoundException is caught.
						return super.resolveAny(parent, select, super_value, superOid, tagNum);
					} catch (OIdNotFoundException ex) {
						return null;
					}
				}
			};
		}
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
