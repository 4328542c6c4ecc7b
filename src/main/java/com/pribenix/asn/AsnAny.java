package com.pribenix.asn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.pribenix.utils.ArrayUtils;

/**
 * An open-type value (ANY): it keeps the tag and contents octets of whatever was decoded, and
 * writes them back unchanged. It has no tag of its own, so it matches any tag. convert decodes
 * the held value as the type the OID map names for its DEFINED BY object.
 */
public class AsnAny extends AsnPrimitive implements AsnAnyInterface {

    private byte[] contents = new byte[0];

    public AsnAny() {
        super(null);
    }

    /**
     * Holds the value of an encoded object.
     *
     * @param obj the value to hold.
     */
    public AsnAny(AsnObject obj) throws AsnException {
        super(null);
        // Encodes obj in DER and decodes the bytes again, so this holds the tag and contents of
        // obj's encoding.
        byte[] enc = obj.encode(2);
        decode(enc, 2);
    }

    protected long decodeContents(InputStream in, AsnTag tag, AsnLen len, int scheme)
        throws IOException {
        // The tag is copied so that the value is written back with the tag it was read with.
        defaultTag = new AsnTag(tag);
        if (len.length() >= 0) {
            contents = new byte[(int)len.length()];
            int off = 0;
            // InputStream.read may return fewer bytes than asked for, so reading repeats until the
            // contents are full.
            while (off < contents.length) {
                int n = in.read(contents, off, contents.length - off);
                if (n < 0)
                    throw new AsnException(AsnLogFacility.getString("Asn_PrematureEOF"));
                off += n;
            }
            return contents.length;
        }
        // Indefinite: copy nested values until the end-of-contents octets.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        long total = 0;
        while (true) {
            AsnTag t = new AsnTag(in);
            AsnLen l = new AsnLen(in, scheme);
            // Header bytes are counted too, including the two end-of-contents octets, because the
            // return value is everything consumed from in.
            total += t.numRead() + l.numRead();
            // End-of-contents is a primitive tag 0 with length 0; any other length there is an
            // error.
            if (t.equals(AsnTag.TagEOC) && !t.isConstructed()) {
                if (l.length() != 0)
                    throw new AsnException(AsnLogFacility.getString("Asn_InvLenEOC",
                        new Object[] {new Long(l.length())}));
                break;
            }
            AsnAny inner = new AsnAny();
            total += inner.decodeContents(in, t, l, scheme);
            // Each nested value is written back with its own tag and length; the end-of-contents
            // octets are not kept in contents.
            inner.encode(buf, scheme);
        }
        contents = buf.toByteArray();
        return total;
    }

    long encodeContents(OutputStream out, int scheme) throws IOException {
        out.write(contents);
        return contents.length;
    }

    public long contentsLength(int scheme) throws AsnException {
        return contents.length;
    }

    protected AsnTag getTagForEncoding() throws AsnException {
        // An ANY that was never decoded or given a value has no tag, so it can't be encoded.
        if (defaultTag == null)
            throw new AsnException("ANY value not set");
        return defaultTag;
    }

    public AsnObject convert(AsnObject definedBy, String table, int scheme) throws AsnException {
        if (!(definedBy instanceof AsnObjectId))
            throw new AsnException("ANY is not defined by an object identifier");
        try {
            return create((AsnObjectId)definedBy, table, getTagForEncoding(),
                new AsnLen(contents.length), new ByteArrayInputStream(contents), scheme);
        }
        catch (AsnException e) {
            // AsnException is an IOException, so it must be rethrown here before the next catch
            // wraps it again.
            throw e;
        }
        catch (IOException e) {
            throw new AsnException(e.toString());
        }
    }

    public String toString(int depth) {
        return (defaultTag == null ? "ANY" : defaultTag.toString(depth)) + " "
            + ArrayUtils.toHex(contents);
    }

    public boolean equals(Object o) {
        if (!(o instanceof AsnAny))
            return false;
        AsnAny a = (AsnAny)o;
        return (defaultTag == null ? a.defaultTag == null : defaultTag.equals(a.defaultTag))
            && ArrayUtils.areEqual(contents, a.contents);
    }

    public int hashCode() {
        // Uses only the length, which equal values share, so this agrees with equals.
        return contents.length;
    }
}
