package com.pribenix.cms;

import com.pribenix.asn.AsnAnyInterface;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectFactory;
import com.pribenix.asn.OIdNotFoundException;
import com.pribenix.pkix.pkix1explicit.Attribute;

/**
 * Represents Attributes as defined in CMS but the member getValue() or getAsnValue() return 
 * null if the OId is unknown as opposed to PKCS attributes class which throws an exception in these methods.
 */
public class IgnorableAttributes extends com.pribenix.pkcs.pkcs6.Attributes {

	/**
	 * Creates default Attributes.
	 */
	public IgnorableAttributes() {
		// Swapping the factory makes every decoded element an Attribute whose unknown OId resolves
		// to null instead of throwing.
		getMemberInfo().setFactory(new AttrFactory());
	}

	/**
	 * Creates and populates the Attributes.
	 * @param prmAttrs Array of PKCS Attribute to populate the Attributes.
	 */
	public IgnorableAttributes(Attribute[] prmAttrs) {
		super(prmAttrs);
		getMemberInfo().setFactory(new AttrFactory());
	}

	/**
	 * Creates and populates the Attributes using an existing PKCS Attributes.
	 * @param prmAttrs Used to populate the IgnorableAttributes. The array contained
	 * within it is shallow copied into this Attributes.
	 */
	public IgnorableAttributes(com.pribenix.pkcs.pkcs6.Attributes prmAttrs) {
		// Only the element references are copied. AttrFactory is installed so later decoded
		// members resolve unknown OIds to null.
		getMemberInfo().setFactory(new AttrFactory());
		if (prmAttrs != null)
			for (int x = 0; x < prmAttrs.size(); x++)
				addValue(prmAttrs.getValue(x));
	}

	private static class AttrFactory implements AsnObjectFactory {
		public AsnObject createObject() throws AsnException {
			return new Attribute() {
				protected AsnObject resolveAny(AsnAnyInterface prmAny, int prmIndex,
					AsnObject prmThis, String prmPath, int prmType) throws AsnException {
					try {
						// An unknown OId gives a null value, so the attribute is kept and not
						// rejected. Other AsnExceptions still propagate.
						return super.resolveAny(prmAny, prmIndex, prmThis, prmPath, prmType);
					} catch (OIdNotFoundException e) {
						return null;
					}
				}
			};
		}
	}
}
