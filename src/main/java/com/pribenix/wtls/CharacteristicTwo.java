package com.pribenix.wtls;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Describes the basis of an elliptic curve over GF(2<sup>m</sup>). The basis could be an <code>optimal normal</code>
 * basis, a <code>trinomial</code> basis with the irreducible function f(z) = z<sup>m</sup> + z<sup>k</sup> + 1,
 * a <code>pentanomial</code> basis with three exponents k1, k2 and k3, or a <code>polynomial</code> basis given by an
 * irreducible polynomial.
 *
 * @see ECCurve
 * @see NamedCurve
 */
public class CharacteristicTwo implements Encodable {
    /**
     * Basis codes are the uint8 basis field on the wire and choose which parameters follow.
     */
    public static final int EC_BASIS_ONB = 1;
    public static final int EC_TRINOMIAL = 2;
    public static final int EC_PENTANOMIAL = 3;
    public static final int EC_BASIS_POLYNOMIAL = 4;

    /**
     * The size of the field expressed as a power of 2 of the field.
     */
    private int degree;

    /**
     * The basis type.
     */
    private int basis;

    /**
     * Stores the basis k parts.
     */
    private int k[] = new int[3];

    /**
     * The irreducible polynomial of a polynomial basis.
     */
    private byte irreducible[] = null;

    /**
     * This is for a nicer string output.
     */
    private static final String nl = StringUtils.NL;

    /**
     * Creates an empty instance of this class.
     */
    public CharacteristicTwo() {
    }

    /**
     * Initializes a new instance of <code>CharacteristicTwo</code> with the
     * specified characteristics.
     *
     * @param aBasis a integer describing the type of reference polynomial.
     * @param aM the field size <code>m</code> expressed as powers of
     * 2<sup>m</sup> of the field.
     * @param info if <code>aBasis</code> is equal to
     * <code>EC_BASIS_ONB</code>, this parameter can be set to anything.
     * If <code>aBasis</code> is equal to <code>EC_TRINOMIAL</code> or
     * <code>EC_PENTANOMIAL</code>, this parameter is interpreted as an array
     * of integers. If <code>aBasis</code> is equal to
     * <code>EC_BASIS_POLYNOMIAL</code>, this parameter is interpreted as a
     * byte array holding the irreducible polynomial.
     */
    public CharacteristicTwo(int aBasis, int aM, Object info) throws Exception {
        // No check is made that the degree fits the uint16 that encode writes.
        degree = aM;
        basis = aBasis;

        try {
            switch(basis) {
                case EC_BASIS_ONB:
                    break;
                case EC_TRINOMIAL:
                    // The caller's array is used directly, not copied. A trinomial needs at least
                    // 1 element and a pentanomial at least 3, or encode fails on the index.
                    k = (int[])info;
                    break;

                case EC_PENTANOMIAL:
                    k = (int[])info;
                    break;

                case EC_BASIS_POLYNOMIAL:
                    irreducible = (byte[])info;
                    break;
                default:
                   // Thrown inside the try, so it too is logged and then rethrown as a plain
                   // Exception.
                   throw new Exception(WTLSLogFacility.getString("WTLS_EcBasisNotSupported", new Object[] {new Integer(basis)}));
            }
        } catch (Exception e) {
            // Every failure, including a ClassCastException from a wrong info type, is logged and
            // then rethrown as a plain Exception carrying only the message text.
            StaticLog.write(WTLSLogFacility.getFacility(), 2, e);
            throw new Exception(e.toString());
        }
    }

    /**
     * Creates a new instance of the class <code>CharacteristicTwo</code> and
     * reads its values out of a specified input stream.
     */
    public CharacteristicTwo(InputStream aInputStream) throws IOException, EOFException {
        decode(aInputStream);
    }

    /**
     * Reads the basis description from a binary bit stream starting from the
     * current position.
     * <p>
     * <code>select (ECCurve.basis) {
     *     case ec_basis_onb:  struct {};
     *
     *     case ec_basis_trinomial:
     *         uint16 k;
     *
     *     case ec_basis_pentanomial:
     *         uint16 k1;
     *         uint16 k2;
     *         uint16 k3;
     *         <br>
     *     case ec_basis_polynomial:
     *         opaque irreducible<1..2^8-1>;
     *
     *} CharacteristicTwo;</code>
     */
    public long decode(InputStream aInputStream) throws IOException, EOFException {
        long ret = 0;
        TLSInputStream tlsInputStream = aInputStream instanceof TLSInputStream ? (TLSInputStream)aInputStream : new TLSInputStream(aInputStream);

        // Retrieve the degree.
        degree = tlsInputStream.readUInt16();

        // Retrieve the basis.
        basis = tlsInputStream.readUInt8();
        // 2 bytes for the degree plus 1 for the basis.
        ret += 3;

        switch(basis) {
            case EC_BASIS_ONB:
                break;
            case EC_TRINOMIAL:
                // Only k[0] is refreshed; k[1] and k[2] keep any values they held before.
                k[0] = tlsInputStream.readUInt16();
                ret += 2;
                break;
            case EC_PENTANOMIAL:
                k[0] = tlsInputStream.readUInt16();
                k[1] = tlsInputStream.readUInt16();
                k[2] = tlsInputStream.readUInt16();
                ret += 6;
                break;
            case EC_BASIS_POLYNOMIAL:
                irreducible = tlsInputStream.readUInt8Array();
                // The irreducible polynomial has a 1-byte length prefix, so it is at most 255
                // bytes.
                ret += 1 + irreducible.length;
                break;
            default:
                // An unknown basis throws after degree and basis have already been stored and 3
                // bytes consumed.
                throw new IOException(WTLSLogFacility.getString("WTLS_EcBasisNotSupported", new Object[] {new Integer(basis)}));
        }

        return(ret);
    }

    /**
     * Returns the basis type of this instance.
     */
    public int getBasisType() {
        return(basis);
    }

    /**
     * Returns the field size expressed as a power of 2<sup>m</sup> of the
     * field.
     */
    public int getDegree() {
        return(degree);
    }

    /**
     * Returns the exponents of the supplied base type which was set by the
     * constructor or the <code>decode</code> method.
     */
    public Object getExponents() {
        Object result;

        switch(basis) {
            case EC_BASIS_ONB:
                result = null;
                break;

            case EC_TRINOMIAL:
                // Returns the internal array itself. A trinomial still hands back all three slots,
                // of which only the first is meaningful.
                result = k;
                break;

            case EC_PENTANOMIAL:
                result = k;
                break;

            case EC_BASIS_POLYNOMIAL:
                result = irreducible;
                break;
            default:
                result = null;
        }

        return(result);
    }

    /**
     * Converts different EC basis types to TLS-type binary form and writes the result to a the specified output stream.
     * <p>
     * <code>select (ECCurve.basis) {
     *     case ec_basis_onb:  struct {};
     *
     *     case ec_basis_trinomial:
     *         uint16 k;
     *
     *     case ec_basis_pentanomial:
     *         uint16 k1;
     *         uint16 k2;
     *         uint16 k3;
     *         <br>
     *     case ec_basis_polynomial:
     *         opaque irreducible<1..2^8-1>;
     *
     *} CharacteristicTwo;</code>
     */
    public long encode(OutputStream aOutputStream) throws IOException {
        long ret = 0;
        TLSOutputStream tlsOutputStream = aOutputStream instanceof TLSOutputStream ? (TLSOutputStream)aOutputStream : new TLSOutputStream(aOutputStream);

        // Store the degree in TLS format.
        tlsOutputStream.writeUInt16(degree);

        // Store the basis in TLS format.
        tlsOutputStream.writeUInt8(basis);
        ret += 3;

        // An unknown basis writes only the 3 header bytes and does not throw, unlike decode.
        switch(basis) {
            case EC_BASIS_ONB:
                break;
            case EC_TRINOMIAL:
                // Storing the k.
                tlsOutputStream.writeUInt16(k[0]);
                ret += 2;
                break;
            case EC_PENTANOMIAL:
                tlsOutputStream.writeUInt16(k[0]);
                tlsOutputStream.writeUInt16(k[1]);
                tlsOutputStream.writeUInt16(k[2]);
                ret += 6;
                break;
            case EC_BASIS_POLYNOMIAL:
                // The irreducible field length will be written as well.
                tlsOutputStream.writeUInt8Array(irreducible);
                // Counts 1 for the length byte alone when the polynomial is null, which matches
                // encoding it as an empty array. Example: a 4-byte polynomial adds 1 + 4 = 5, for
                // a total of 8.
                ret += irreducible != null ? 1 + irreducible.length : 1;
                break;
        }

        return(ret);
    }

    /**
     * Prints the content of this object in the struct layout of the WTLS specification.
     */
    public String toString(int indent) {
        String base = Indent.indent(indent);
        String blockLvl1 = Indent.indent(indent + 2);
        StringBuffer tmpSB = new StringBuffer();

        tmpSB.append(base).append("uint16 m (").append(degree).append(")").append(nl);
        tmpSB.append(base).append("ECBasisType basis (").append(basis).append(")").append(nl);
        tmpSB.append(base).append("case (").append(basis).append(") {").append(nl);

        switch(basis) {
            case EC_BASIS_ONB:
                break;
            case EC_TRINOMIAL:
                tmpSB.append(blockLvl1).append("uint16 k (").append(k[0]).append(")").append(nl);
                break;
            case EC_PENTANOMIAL:
                tmpSB.append(blockLvl1).append("uint16 k1 (").append(k[0]).append(")").append(nl);
                tmpSB.append(blockLvl1).append("uint16 k2 (").append(k[1]).append(")").append(nl);
                tmpSB.append(blockLvl1).append("uint16 k3 (").append(k[2]).append(")").append(nl);
                break;
            case EC_BASIS_POLYNOMIAL:
                tmpSB.append(blockLvl1).append("opaque irreducible<1..2^8-1> (");
                if (irreducible != null) {
                    tmpSB.append(ArrayUtils.toHex(indent + 4, irreducible)).append(nl);
                }
                tmpSB.append(blockLvl1).append(")").append(nl);
                break;
        }
        tmpSB.append(base).append("}").append(nl);

        return(tmpSB.toString());
    }
}
