/*
 * An ASN.1 CHOICE between explicit EC parameters, a named-curve object identifier and NULL, listed
 * in info in that order. The convenience constructors pick an alternative by passing the matching
 * universal tag (SEQUENCE, OBJECT IDENTIFIER or NULL) and its value to AsnChoice.
 */
package com.pribenix.ecc;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnNull;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnTag;

/**
  Parameters ::= CHOICE {
    ecParameters ECParameters,
    namedCurve OBJECT IDENTIFIER,
    implicitlyCA NULL
  }
 */
public class Parameters extends AsnChoice {

    public static final String EC_PARAMETERS = "EC Parameters";
    public static final String NAMED_CURVE = "Named Curve";
    public static final String CA_IMPLICIT = "CA Implicit";
    /**
     * The static Class fields are declared after info, so they are still null while info
     * initialises; each ternary then loads its class and caches it.
     */
    protected static AsnMember[] info = {
	new AsnMember(Parameters.ecParametersClass == null ? (Parameters.ecParametersClass = loadClass("com.pribenix.ecc.ECParameters")) : Parameters.ecParametersClass, EC_PARAMETERS, false),
	new AsnMember(Parameters.asnObjectIdClass == null ? (Parameters.asnObjectIdClass = loadClass("com.pribenix.asn.AsnObjectId")) : Parameters.asnObjectIdClass, NAMED_CURVE, false),
	new AsnMember(Parameters.asnNullClass == null ? (Parameters.asnNullClass = loadClass("com.pribenix.asn.AsnNull")) : Parameters.asnNullClass, CA_IMPLICIT, false)
    };
    static Class ecParametersClass;
    static Class asnObjectIdClass;
    static Class asnNullClass;

    public Parameters() {
	super(info);
    }

    public Parameters(AsnTag tag, AsnObject value) {
	super(info, tag, value);
    }
    public Parameters(ECParameters ecparm) {
	// ECParameters is encoded as a SEQUENCE, so that tag selects the first alternative.
	this(AsnTag.TagSequence, ecparm);
    }
    public Parameters(String oid) {
	this(AsnTag.TagObjectId, new AsnObjectId(oid));
    }
    public Parameters(AsnNull caImp) {
	this(AsnTag.TagNull, caImp);
    }

    /**
     * Turns the checked ClassNotFoundException into an Error, so a missing class fails static
     * initialisation.
     */
    static Class loadClass( String name) {
	try {
	    return Class.forName( name);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
