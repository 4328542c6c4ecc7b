/*
 * Holds an ASN.1 object identifier as an int array of arcs and converts it to and from the dotted
 * string form and the base-128 content octets. Encoding goes through convertToOctets, which packs
 * the first two arcs into one component and writes each arc with encodeArc. contentsLength runs
 * the same conversion, so both report the same size for unchanged arcs. Decoding reads the content
 * octets, splits them with AsnObjectIdComponent and rebuilds the arcs, growing the array in steps
 * of five and trimming it at the end.
 */
package com.pribenix.asn;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A class representing an ASN.1 Object Id.
 */

public class AsnObjectId extends AsnPrimitive {
    protected int[] arcs = new int[0];

    /*
     * Writes one arc in base 128, most significant group first, with the
     * high bit set on every octet except the last. At most four 7-bit
     * groups are written.
     */
    private void encodeArc(int arc, OutputStream out) throws IOException {
        byte[] octet = new byte[4];
        int b = 0;

        for (b = 0; b < 4; b++) {
            octet[b] = (byte)(arc & 127);
            // Unsigned shift, so the loop ends once no set bits remain. For example, 840 gives
            // octet[0]=72 and octet[1]=6 and is written as 0x86 0x48.
            arc = arc >>> 7;
            if (arc == 0)
                break;
        }

        // Assert: at this point b = actual size - 1
        for (int c = b; c > 0; c--)
            out.write(( octet[c] | 0x80 ));     // Set highest bit in each octet
        out.write(octet [0]);
    }


    /**
     * Rebuilds the octets from arcs on every call; nothing is cached, so changes to arcs are
     * always reflected.
     */
    private byte[] convertToOctets() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        // Now encode arcs back to SEQUENCE of octets.
        try {
            // The first two arcs share one component as 40*first + second, e.g. 1.2 becomes 42;
            // needs at least two arcs.
            encodeArc(arcs[0]*40 + arcs[1], bytes);
            for (int i = 2 ;i < arcs.length;i++)
                encodeArc(arcs[i], bytes);
        } catch (IOException e) {
    StaticLog.write(AsnLogFacility.getFacility(),2,e);
            // impossible: ByteArrayOutputStreams do not throw IOExceptions
            throw new Error (e.toString());
        }
        byte[] encodeBytes = bytes.toByteArray();
        return encodeBytes;
    }

    public AsnObjectId() {
        super( AsnTag.TagObjectId );
    }
    public AsnObjectId(int[] input) {
        this();
        // Copies the caller's array, so later changes to it do not affect this object.
        arcs = (int[])input.clone();
    }
    public AsnObjectId( String input) {
        this();
        setValue(input);
    }

    protected long decodeContents(InputStream in, AsnTag tag, AsnLen len, int scheme)
        throws IOException
    {
        // Rejects the indefinite form, empty contents and contents longer than 128 octets before
        // reading anything.
        if ( len.length() == -1 )
            throw new AsnException(AsnLogFacility.getString("Asn_PrimCantUseIndef"));
        if ( len.length() == 0 )
            throw new AsnException(AsnLogFacility.getString("Asn_InvLen"));
        if ( len.length() > 128 )
            throw new AsnException ( "OID too long" );
        byte[] data = StreamUtils.readFully( in, (int)len.length() );
        AsnObjectIdComponent decoder = new AsnObjectIdComponent( data );

        arcs = new int[5];
        int arc = decoder.getComponent();
        // Splits the packed first component. Below 40, the first arc is 0. Below 80, it is 1.
        // Otherwise it is 2, with the rest as the second arc. So 42 gives 1.2 and 120 gives 2.40.
        int code = (arc < 40) ? 0 : (arc < 80) ? 1 : 2;
        int remainder = arc - (40 * code);

        // Assign integer values
        arcs[0] = code;
        arcs[1] = remainder;

        // Now add any more arcs that are in the encoded string.
        int c = 2;
        while ( ( arc=decoder.getComponent() ) != -1 ) {
            // Grows the array by five slots whenever it is full.
            if ( c >= arcs.length ) {
                int[] replacement = new int[ arcs.length + 5 ];
                System.arraycopy( arcs, 0, replacement, 0, arcs.length );
                arcs = replacement;
            }
            arcs[c++] = arc;
        }
        // Trims the array to the arcs actually read, so arcs.length is the arc count that
        // getValue, equals and hashCode rely on.
        if ( c < arcs.length ) {
            int[] replacement = new int[c];
            System.arraycopy( arcs, 0, replacement, 0, c );
            arcs = replacement;
        }

        // Reports the octets consumed as the declared length.
        return len.length();
    }

    long encodeContents(OutputStream out, int scheme) throws IOException {

        byte[] data = convertToOctets();
        out.write( data );
        return data.length;
    }

    public long contentsLength(int scheme) throws AsnException {
        return convertToOctets().length;
    }


    /**
     * Joins the arcs with dots; arcs {1,2,840} give "1.2.840".
     */
    public String getValue() {
        String s = String.valueOf( arcs[0] );
        for (int i=1;i<arcs.length;i++)
            s += ("."+String.valueOf( arcs[i] ));
        return s;
    }

    /**
     * Two passes over the string: the first counts the dots to size the array (two dots mean three
     * arcs), and the second parses each dot-separated piece. A non-numeric piece makes
     * Integer.valueOf throw NumberFormatException.
     */
    public void setValue(String s) {
        int j = 0;
        int k = 0;
        int l = 0;
        String s1;
        int i = 0;
        for (; (j = s.indexOf('.', i)) != -1; i = j + 1)
            k++;

        k++;
        arcs = new int[k];
        i = 0;
        k = 0;
        for (; (j = s.indexOf('.', i)) != -1; i = j + 1) {
            s1 = s.substring(i, j);
            l = Integer.valueOf(s1).intValue();
            arcs[k++] = l;
        }

        s1 = s.substring(i);
        l = Integer.valueOf(s1).intValue();
        arcs[k] = l;
    }

    public String toString(int depth) {
        String indent = AsnTag.TagObjectId.toString(depth);
        return indent + getValue();

    }

    public boolean equals(Object other) {
        if (!(other instanceof AsnObjectId))
            return false;
        return equals((AsnObjectId)other);
    }

    public boolean equals(AsnObjectId other) {
        return ArrayUtils.areEqual( arcs, other.arcs );
    }

    /**
     * Sum of the arcs, so identifiers with the same arcs always hash alike; order does not change
     * the sum.
     */
    public int hashCode() {
        int sum = 0;
        for (int c = 0;c<arcs.length;c++)
            sum += arcs[c];
        return sum;
    }
    /* must clone arcs */
    public Object clone()
    {
        // super.clone copies only the array reference, so arcs is cloned to keep the copy
        // independent.
        AsnObjectId obj = (AsnObjectId)super.clone();
        obj.arcs = (int[])arcs.clone();
        return obj;
    }
}
