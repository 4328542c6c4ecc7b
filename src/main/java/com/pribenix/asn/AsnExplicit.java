package com.pribenix.asn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * This class represents the explicit tagging of an ASN.1 object.
 */
class AsnExplicit
        implements Serializable {
    // Enforce noninstantiability
    private AsnExplicit() {
    }

    /**
     * Encodes the given object and returns the number of bytes written.
     */
    static long encode(AsnObject obj, AsnTag tag, OutputStream out, int scheme)
            throws IOException {
        // Make sure min length encoding is possible if in DER mode
        AsnLen len = new AsnLen(obj.encodedLength(scheme));
        // Scheme 2 requires a definite length, and a negative length means the member's length is
        // not known ahead of time.
        if (scheme == 2 && len.length() < 0L) {
            throw new AsnException(AsnLogFacility.getString("Asn_Exception22"));
        }

        // Set constructed
        tag.setConstructed(true);

        // Encode tag, length and object
        long numEncoded = tag.encode(out) + len.encode(out, scheme) +
                obj.encode(out, scheme);

        // Encode EOC
        if (len.length() < 0L) {
            // A negative length means indefinite form, so the contents end with an EOC marker.
            numEncoded += len.encodeEOC(out);
        }

        return numEncoded;
    }

    /**
     * Decodes the length octets and contents octets.
     *
     * @return the number of bytes read
     */
    static long decodeContents(AsnObject obj, InputStream in, AsnLen len,
                               int scheme)
            throws IOException {
        // Prefetch the next tag
        AsnTag tag = new AsnTag(in);

        // Allow the subclass to do the actual decoding
        // The length octets have already been read
        long l1 = obj.checkedDecode(in, tag, scheme);

        // If definite form, check length
        if (len.length() > 0L) {
            // The declared length must cover the inner tag octets as well as the inner object. For
            // example, a 2-byte inner tag and 10 bytes of contents must match a length of 12.
            if (len.length() != (l1 + tag.numRead())) {
                throw new AsnException(AsnLogFacility.getString("Asn_DecodeLenMismatch", new Object[] {new Long(l1 + tag.numRead()), new Long(len.length())}));
            }
        }
        // If indefinite form, read the EOC
        else // no length
        {
            // Zero or negative length is handled here as indefinite form. decode rejects zero
            // beforehand, but a direct call to decodeContents does not.
            l1 += decodeEOC(in);
        }

        // The inner tag octets were read here, not by the object, so they are added to the count.
        return l1 + tag.numRead();
    }

    // Read the EOC
    private static long decodeEOC(InputStream in)
            throws IOException {
        // read eoc octets
        int i;

        // See if a 0 byte shows up
        if ((i = in.read()) == -1) {
            throw new AsnException(AsnLogFacility.getString("Asn_PrematureEOF"));
        } else if (i != 0L) {
            throw new AsnException(AsnLogFacility.getString("Asn_Exception25"));
        }

        // See if a 0 byte shows up
        if ((i = in.read()) != 0L) {
            // End of stream also lands here, because -1 is not 0.
            throw new AsnException(AsnLogFacility.getString("Asn_Exception25"));
        }

        // The EOC tag is 2 bytes long
        return 2L;
    }

    /**
     * Reads the entire content using the given scheme and returns the
     * number of bytes read.
     */
    static long decode(AsnObject obj, InputStream in, int scheme)
            throws IOException {
        // Decode the length with the given scheme
        AsnLen len = new AsnLen(in, scheme);

        // An explicit wrapper must contain at least an inner tag, so a zero length can never be
        // valid.
        if (len.length() == 0L) {
            throw new AsnException(AsnLogFacility.getString("Asn_InvLenExplicit"));
        }

        // Let the contents decoder finish it off
        return len.numRead() + decodeContents(obj, in, len, scheme);
    }

    /**
     * This method returns the length of the encoding of this object.
     */
    static long encodedLength(AsnObject obj, AsnTag tag, int scheme)
            throws AsnException {
        long l;
        // calculate the length of encoding of the component object
        if ((l = obj.encodedLength(null, scheme)) < 0L) {
            // A negative length means the encoded length is not known ahead of time.
            return -1;
        }

        // add the length and size of tag
        return tag.size(scheme) + new AsnLen((int) l).size(scheme) + l;
    }
}
