package com.pribenix.asn;

/**
 * An open-type value (ANY) that can be turned into the type its DEFINED BY object names.
 */
public interface AsnAnyInterface {

    /**
     * Decodes the held encoding as the class the OID map gives for definedBy in the table.
     *
     * @param definedBy the object identifier that selects the type.
     * @param table the OID map table to look it up in.
     * @param scheme the encoding scheme of the held value.
     * @return the converted value.
     * @exception AsnException if the type is unknown or the value can't be decoded as it.
     */
    AsnObject convert(AsnObject definedBy, String table, int scheme) throws AsnException;
}
