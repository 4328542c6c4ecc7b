/*
 * Maps between a flat Object[] of curve values and the Parameters choice, in both directions.
 * toParameters reads the array by position (0 field type, 1 a, 2 b, 3 seed, 4 point, 5 n, 6 h, 7
 * prime or m, 8 basis type, 9 to 11 basis exponents) and builds an ECParameters. toValues walks an
 * ECParameters back into the same layout. A null array pairs with an AsnNull choice and a named
 * curve with a single-element array, so the two methods mirror each other.
 */
package com.pribenix.ecc;

import com.certicom.ecc.util.Conversion;
import com.certicom.ecc.util.ConversionException;
import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnNull;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;

/**
 * Converts between JCE elliptic curve parameter arrays and ASN.1 parameters.
 *
 * @see Parameters
 */
class ECConverter {

    public static Parameters toParameters(Object[] in) {
        ECParameters p = null;
        // No array means no curve values, so the result wraps an AsnNull choice.
        if (in == null) return new Parameters(new AsnNull());
        // A String in slot 0 stands for a named curve, and the rest of the array is ignored.
        if (in[0] instanceof String) {
            return new Parameters((String)in[0]);
        }

        p = null;
        Integer[] m = null;
        // Field type 1 is a prime field with the prime as bytes in slot 7; every other value is
        // taken as characteristic two.
        if (( (Integer)in[0]).intValue() == 1) {
            p = (new ECParameters(
                1,
                (byte[])in[1],
                (byte[])in[2],
                (byte[])in[3],
                (byte[])in[4],
                (byte[])in[5],
                (Integer)in[6],
                (byte[])in[7]));
        }
        else {
            int t = ( (Integer)in[8]).intValue();
            // Basis type 3 is a pentanomial with three exponents in slots 9 to 11, and type 2 a
            // trinomial with one exponent in slot 9. Any other type leaves m null, which
            // ECParameters turns into a normal basis.
            if (t == 3) {
                m = new Integer[3];
                m[0] = (Integer)in[9];
                m[1] = (Integer)in[10];
                m[2] = (Integer)in[11];
            }
            else if (t == 2) {
                m = new Integer[1];
                m[0] = (Integer)in[9];
            }
            p = (new ECParameters(
                1,
                (byte[])in[1],
                (byte[])in[2],
                (byte[])in[3],
                (byte[])in[4],
                (byte[])in[5],
                (Integer)in[6],
                (Integer)in[7],
                m));
        }

        return new Parameters(p);
    }

    public static Object[] toValues(Parameters p) {
        Object[] ret = null;

        AsnObject params = p.getChoice();
        // An AsnNull choice gives null, the same value that toParameters accepts for it.
        if (params instanceof AsnNull) return ret;

        if (params instanceof AsnObjectId) {
            AsnObjectId ocid = (AsnObjectId)params;
            ret = new Object[1];
            ret[0] = ocid.getValue();
            return ret;
        }

        // Slot 0 of the sequence is the version, which is not returned.
        ECParameters cps = (ECParameters)params;

        FieldId fid = (FieldId)cps.getValue(1);
        Curve c = (Curve)cps.getValue(2);
        AsnOctetString bp = (AsnOctetString)cps.getValue(3);
        AsnInteger ord = (AsnInteger)cps.getValue(4);
        AsnInteger cof = (AsnInteger)cps.getValue(5);

        if (fid.getValue(0).equals(FieldId.PRIME)) {
            ret = new Object[8];
            ret[0] = new Integer(1);

            try {
                ret[7] = Conversion.I2OSP(((AsnInteger)fid.getValue(1)).getBigInteger(), -1);
            }
            catch (ConversionException e) {
                return null;
            }
        }
        else {
            CharacteristicTwo cpl = (CharacteristicTwo)fid.getValue(1);
            Pentanomial pn = null;
            AsnObject basis = cpl.getValue(1);
            if (basis.equals(CharacteristicTwo.PPBASIS)) {
                pn = (Pentanomial)cpl.getValue(2);
                // Pentanomial arrays need 12 slots (indices 0 to 11), trinomial arrays 10 and
                // normal basis arrays 9, so the array length tells the basis.
                ret = new Object[12];
                ret[8] = new Integer(3);
                ret[9] = new Integer(((AsnInteger)pn.getValue(0)).getInt());
                ret[10] = new Integer(((AsnInteger)pn.getValue(1)).getInt());
                ret[11] = new Integer(((AsnInteger)pn.getValue(2)).getInt());
            }
            else if (basis.equals(CharacteristicTwo.TPBASIS)) {
                ret = new Object[10];
                ret[8] = new Integer(2);
                ret[9] = new Integer(((AsnInteger)cpl.getValue(2)).getInt());
            }
            else {
                ret = new Object[9];
                ret[8] = new Integer(1);
            }
            ret[0] = new Integer(2);
            ret[7] = new Integer(((AsnInteger)cpl.getValue(0)).getInt());
        }

        AsnObject tmp = c.getValue(2);
        ret[1] = ((AsnOctetString)c.getValue(0)).getValue();
        ret[2] = ((AsnOctetString)c.getValue(1)).getValue();
        // The seed is optional in the curve, so slot 3 may be null.
        ret[3] = (tmp == null) ? null : ((AsnBitString)tmp).getRawValue();
        ret[4] = bp.getValue();

        try {
            ret[5] = Conversion.I2OSP(ord.getBigInteger(), -1);
        }
        catch (ConversionException e) {
            return null;
        }

        ret[6] = new Integer(cof.getInt());

        return ret;
    }
}
