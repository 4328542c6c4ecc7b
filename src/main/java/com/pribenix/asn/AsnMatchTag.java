package com.pribenix.asn;

/**
 * Implemented by types with no tag of their own (CHOICE, envelopes), which decide from a tag read
 * off the wire whether it starts one of their values.
 */
public interface AsnMatchTag {

    /**
     * @param tag the tag read.
     * @return true if a value of this type may start with the tag.
     */
    boolean isTag(AsnTag tag);
}
