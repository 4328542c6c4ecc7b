package com.pribenix.wtls;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds the description of an elliptic curve: the coefficients a and b and an optional seed.
 *
 * @see CharacteristicTwo
 * @see NamedCurve
 */
public class ECCurve implements Encodable {
    /**
     * The curve coefficient a.
     */
    private byte[] coefficientA = null;

    /**
     * The curve coefficient b.
     */
    private byte[] coefficientB = null;

    /**
     * Seed bytes are as well stored as byte array.
     */
    private byte[] seed = null;

    /**
     * This is for a nicer string output.
     */
    private static final String nl = StringUtils.NL;

    /**
     * Creates an empty instance of this class.
     */
    public ECCurve() {
    }

    /**
     * Initializes a new instance of <code>ECCurve</code> with the
     * specified values.
     */
    public ECCurve(byte[] aCoefficientA,byte[] aCoefficientB, byte[] aSeed) {
        coefficientA = aCoefficientA;
        coefficientB = aCoefficientB;
        // A null seed is encoded as a zero-length field.
        seed = aSeed;
    }

    /**
     * Creates a new instance of the class <code>ECCurve</code> and reads its values out of a specified input stream.
     */
    public ECCurve(InputStream aInputStream) throws IOException, EOFException {
        decode(aInputStream);
    }

    /**
     * Reads a set of EC parameters from a binary bit stream starting from the current position.
     * <p>
     * <code>opaque a<1..2^8-1>;
     *opaque b<1..2^8-1>;
     *opaque seed<0..2^8-1>; <i>// optional</i></code>
     */
    public long decode(InputStream aInputStream) throws IOException {
        long ret = 0;
        TLSInputStream tlsInputStream = aInputStream instanceof TLSInputStream ? (TLSInputStream)aInputStream : new TLSInputStream(aInputStream);

        // Retrieving coefficientA.
        coefficientA = tlsInputStream.readUInt8Array();

        // Retrieving coefficientB.
        coefficientB = tlsInputStream.readUInt8Array();

        // The seed can also be represented as a zero-length field.
        seed = tlsInputStream.readUInt8Array();

        // Adds 3 bytes for the three 1-byte length prefixes.
        ret = 3 + coefficientA.length + coefficientB.length + seed.length;

        return(ret);
    }

    /**
     * Returns the EC curve A.
     */
    public byte[] getCoEfficientA() {
        return(coefficientA);
    }

    /**
     * Returns the EC curve B.
     */
    public byte[] getCoEfficientB() {
        return(coefficientB);
    }

    /**
     * Returns the EC seed.
     */
    public byte[] getSeed() {
        return(seed);
    }

    /**
     * Writes the TLS-type encoded curve to the specified output stream. A seed that is not set is written as a zero-length field.
     * <p>
     * <code>
     *opaque a<1..2^8-1>;
     *opaque b<1..2^8-1>;
     *opaque seed<0..2^8-1>; <i>// optional</i></code>
     */
    public long encode(OutputStream aOutputStream) throws IOException {
        long ret = 0;
        TLSOutputStream tlsOutputStream = aOutputStream instanceof TLSOutputStream ? (TLSOutputStream)aOutputStream : new TLSOutputStream(aOutputStream);

        // Writing coefficientA.
        if (coefficientA != null) {
            tlsOutputStream.writeUInt8Array(coefficientA);
            ret = 1+coefficientA.length;
        } else {
            throw new IOException(WTLSLogFacility.getString("WTLS_EcCoEfficientAIsNull"));
        }

        // Writing coefficientB.
        if (coefficientB != null) {
            tlsOutputStream.writeUInt8Array(coefficientB);
            ret += 1 + coefficientB.length;
        } else {
            throw new IOException(WTLSLogFacility.getString("WTLS_EcCoEfficientBIsNull"));
        }

        // Writing seed.
        if (seed != null) {
            tlsOutputStream.writeUInt8Array(seed);
            ret += 1+seed.length;
        } else {
            tlsOutputStream.writeUInt8Array(new byte[0]);
            ret += 1;
        }

        return(ret);
    }

    /**
     * Prints the content of this object in the struct layout of the WTLS specification.
     */
    public String toString(int indent) {
        String base = Indent.indent(indent);
        String blockLvl1 = Indent.indent(indent+2);
        StringBuffer tmpSB = new StringBuffer();

        tmpSB.append(base).append("struct (ECCurve) {").append(nl);
        tmpSB.append(blockLvl1).append("opaque a<1..2^8-1> (");
        if (coefficientA != null) {
            tmpSB.append(ArrayUtils.toHex(indent+4, coefficientA)).append(nl);
        }
        tmpSB.append(blockLvl1).append(")").append(nl);

        tmpSB.append(blockLvl1).append("opaque b<1..2^8-1> (");
        if (coefficientB != null) {
            tmpSB.append(ArrayUtils.toHex(indent+4, coefficientB)).append(nl);
        }
        tmpSB.append(blockLvl1).append(")").append(nl);

        tmpSB.append(blockLvl1).append("opaque seed<0..2^8-1> (");
        if (seed != null) {
            tmpSB.append(ArrayUtils.toHex(indent+4, seed)).append(nl);
        }
        tmpSB.append(blockLvl1).append(")").append(nl);

        // No closing brace is appended, unlike the opening line of the struct.
        return(tmpSB.toString());
    }
}
