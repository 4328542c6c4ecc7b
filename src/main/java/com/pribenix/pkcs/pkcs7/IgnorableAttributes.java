/*
 * Extends the PKCS#6 Attributes set so that each element created during decoding is an Attribute
 * whose value resolution yields null instead of failing on an unknown OID. Each of the three
 * constructors installs that factory in the member info.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnAnyInterface;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectFactory;
import com.pribenix.asn.OIdNotFoundException;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkix.pkix1explicit.Attribute;

/**
	special Attributes, resolve undefined OIds with null
*/
public class IgnorableAttributes extends Attributes {
    public IgnorableAttributes() {
	super();
	getMemberInfo().setFactory(new AttrFactory());
    }

    public IgnorableAttributes(Attribute[] atts) {
	super(atts);
	getMemberInfo().setFactory(new AttrFactory());
    }
    
    /**
     * This constructor copies the entries and installs the tolerant factory, so later
     * decoding through it resolves unknown OIDs with null.
     */
    public IgnorableAttributes(Attributes atts) {
	// The factory is installed before copying. A null argument leaves the set empty, and copied
	// entries are added as they are.
	getMemberInfo().setFactory(new AttrFactory());
	if (atts != null) {
	    for (int i=0; i<atts.size(); i++) {
		addValue(atts.getValue(i));
	    }
	}
    }

    private static class AttrFactory implements AsnObjectFactory {
	public AsnObject createObject() throws AsnException {
	    return new Attribute() {
		    protected AsnObject resolveAny(AsnAnyInterface any, int outerTag,
						   AsnObject as, String desc, int position) throws AsnException
		    {
			try {
			    // Only OIdNotFoundException is caught here; any other AsnException still
			    // propagates.
			    return super.resolveAny(any, outerTag, as, desc, position);
			} catch (OIdNotFoundException e) {
			    return null;
			}
		    }
		};
	}
    }
}
