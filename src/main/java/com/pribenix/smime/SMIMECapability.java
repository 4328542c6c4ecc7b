package com.pribenix.smime;

import com.pribenix.asn.AsnAny;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;

/**
 * This object is capable of conveying information about the CMS encapsulated
 * content types, symmetric encryption algorithms, or other algorithms.
 * This can be used for 'any algorithm that takes parameters'.
 *
 * <pre>
 *SMIMECapability ::= SEQUENCE {
 *     capabilityID OBJECT IDENTIFIER,
 *   parameters ANY DEFINED BY capabilityID OPTIONAL }
 * </pre>
 *
 * @see RC5CBCCapabilityParameters
 */
public class SMIMECapability extends AsnSequence {
    /**
     *  Name of the ASN.1 table that converts OIDs defined in SMIME to names.
     */
    public static final String TABLE = "SMIMECapabilities";

    /**
     * The ASN.1 structure for a SMIMECapability variable.
     */
    private static AsnMember info[] = {
        new AsnMember(AsnObjectId.class, "capabilityID", false),
        new AsnMember(AsnAny.class, "parameters", true, null, 0)
    };

    public SMIMECapability() {
        super(info);
    }

    /**
     * Constructs the SMIMECapability object with a capability ID.
     *
     * @param id          An identifier for the capability.
     * @param params      The parameters of the capability. If the
     *                        parameters are unspecified, place a null in this
     *                        parameter.
     */
    public SMIMECapability(AsnObjectId id, AsnObject params) {
        super(info);
        // The parameters member is optional, so a null params leaves it unset instead of storing
        // null.
        setValue(0, id);
        if (params != null)
            setValue(1, params);
    }

    /**
     * Constructs the SMIMECapability object with a capability ID.
     *
     * @param name           The name of the capability, looked up in the
     *                          SMIMECapabilities table.
     * @param params      The parameters of the capability. If the parameters
     *                        are unspecified, place a null in this parameter.
     */
    public SMIMECapability(String name, AsnObject params) {
        // An unknown name makes the lookup return null, which is then stored as the capabilityID
        // without any check.
        this((AsnObjectId) AsnIdentifierMap.getObjectIdentifier(TABLE, name), params);
    }


    /**
     * Resolves the value of the id (OID) to the corresponding name.
     *
     * @return         Returns the name. Returns null if there is no mapping.
     */
    public String getName() {
        // Returns null when the OID has no entry in the SMIMECapabilities table.
        return AsnIdentifierMap.getName(TABLE, (AsnObjectId) getValue(0));
    }

    /**
     * Returns the Parameters component.<br>
     *
     * Note: Remember to cast the object into the appropriate type.<br>
     *
     * @return  The parameters for the SMIMECapability object.
     */
    public AsnObject getParameters() {
        // The type depends on the capability; RC5 parameters, for example, are held as an
        // RC5CBCCapabilityParameters sequence.
        return getValue(1);
    }


    /**
     * Names for every member position resolve through the SMIMECapabilities table.
     */
    public String getTableName(int location) {
        return TABLE;
    }
}
