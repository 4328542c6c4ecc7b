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
 * Holds the Diffie-Hellman parameters: the exponent length, the prime modulus and the generator.
 */
public class DHParameters implements Encodable {
    /**
     * dhE goes on the wire as a uint8, so values above 255 do not fit.
     */
    private int dhE = 0;
    private byte[] dhP = null;
    private byte[] dhG = null;

    /**
     * This is for a nicer string output.
     */
    private static final String nl = StringUtils.NL;

    /**
     * Creates an empty instance of this class.
     */
    public DHParameters() {
    }

    /**
     * Initializes a new instance of <code>DHParameters</code> with the
     * specified values.
     */
    public DHParameters(int aDhE, byte[] aDhP, byte[] aDhG) {
        dhE = aDhE;
        // The arrays are kept by reference, not copied.
        dhP = aDhP;
        dhG = aDhG;
    }

    /**
     * Creates a new instance of the class <code>DHParameters</code> and reads its values out of a specified input stream.
     */
    public DHParameters(InputStream aInputStream) throws IOException, EOFException {
        decode(aInputStream);
    }

    /**
     * Reads Diffie-Hellman key parameters from a binary bit stream starting from the current position and stores them locally.
     * <p>
     * <code>struct {
     *    uint8 dh_e;
     *    opaque dh_p<1..2^16-1>;
     *    opaque dh_g<1..2^16-1>;
     *} DHParameters;</code>
     */
    public long decode(InputStream aInputStream) throws IOException, EOFException {
        long ret = 0;
        TLSInputStream tlsInputStream = aInputStream instanceof TLSInputStream ? (TLSInputStream)aInputStream : new TLSInputStream(aInputStream);

        // Retrieving dhE.
        dhE = tlsInputStream.readUInt8();

        // Retrieving dhP.
        dhP = tlsInputStream.readUInt16Array();

        // Retrieving dhG.
        dhG = tlsInputStream.readUInt16Array();

        // Adds 1 byte for dh_e and 2 for each of the two 2-byte length prefixes. Example: a
        // 128-byte p and a 1-byte g give 5 + 128 + 1 = 134.
        ret = 5 + dhP.length + dhG.length;

        return(ret);
    }

    /**
     * Returns the DH exponent length. This is an 8-bit unsigned integer value.
     */
    public int getExponentLength() {
        // The getters return the stored arrays themselves, so changes by a caller show up in later
        // encodes.
        return(dhE);
    }

    /**
     * Returns the DH generator. It is an octet string up to 2^16-1 bytes long.
     */
    public byte[] getGenerator() {
        return(dhG);
    }

    /**
     * Returns the DH prime modulus. It is an octet string up to 2^16-1 bytes long.
     */
    public byte[] getPrimeModulus() {
        return(dhP);
    }

    /**
     * Writes the TLS-type encoded parameters to the specified output stream.
     * <p>
     * <code>struct {
     *    uint8 dh_e;
     *    opaque dh_p<1..2^16-1>;
     *    opaque dh_g<1..2^16-1>;
     *} DHParameters;</code>
     */
    public long encode(OutputStream aOutputStream) throws IOException  {
        long ret = 0;
        TLSOutputStream tlsOutputStream = aOutputStream instanceof TLSOutputStream ? (TLSOutputStream)aOutputStream : new TLSOutputStream(aOutputStream);

        // Writing dhE.
        tlsOutputStream.writeUInt8(dhE);

        // Counts the dh_e byte.
        ret = 1;

        // Writing dhP.
        if (dhP != null) {
            tlsOutputStream.writeUInt16Array(dhP);
            ret += 2+ dhP.length;
        } else {
            // A null modulus is rejected, but dh_e has already been written, so the stream is left
            // holding a partial structure.
            throw new IOException(WTLSLogFacility.getString("WTLS_DhPrimeModulusIsNull"));
        }

        // Writing dhG.
        if (dhG != null) {
            tlsOutputStream.writeUInt16Array(dhG);
            ret += 2+dhG.length;
        } else {
            throw new IOException(WTLSLogFacility.getString("WTLS_DhGeneratorIsNull"));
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

        // Writing the first level.
        tmpSB.append(base).append("struct (DHParameters) {").append(nl);
        tmpSB.append(blockLvl1).append("uint8 dh_e (").append(dhE).append(")").append(nl);
        tmpSB.append(blockLvl1).append("opaque dh_p<1..2^16-1> (");
        if (dhP != null) {
            tmpSB.append(ArrayUtils.toHex(indent+4, dhP)).append(nl);
        }
        tmpSB.append(blockLvl1).append(")").append(nl);
        tmpSB.append(blockLvl1).append("opaque dh_g<1..2^16-1> (");
        if (dhG != null) {
            tmpSB.append(ArrayUtils.toHex(indent+4, dhG)).append(nl);
        }
        tmpSB.append(blockLvl1).append(")").append(nl);
        tmpSB.append(base).append("}").append(nl);

        return(tmpSB.toString());
    }
}
