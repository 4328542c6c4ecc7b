package com.pribenix.smime;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * This object contains a sequenced list of SMIMECapability.
 *
 * <pre>
 *SMIMECapabilities ::= SEQUENCE OF SMIMECapability
 * </pre>
 *
 * @see SMIMECapability
 */
public class SMIMECapabilities extends AsnSequenceOf {
    private static AsnMember info = new AsnMember(SMIMECapability.class, "list", false);

    public SMIMECapabilities() {
        super(info);
    }

    /**
     * Inserts a capability into the sequenced list of capabilities.
     *
     * @param index    The place where the new SMIMECapability is to be
     *                   inserted.
     * @param capability   The capability to be inserted.
     */
    public void insert(int index, SMIMECapability capability) {
        // index may equal members.size(), which appends at the end; a negative index is not caught
        // here and is left to Vector.insertElementAt, which throws ArrayIndexOutOfBoundsException.
        if (index > members.size())
            throw new IllegalArgumentException(
                SMIMELogFacility.getString("SMIME_Exception1"));
        // Writes straight into members, bypassing addValue.
        members.insertElementAt(capability, index);
    }
}
