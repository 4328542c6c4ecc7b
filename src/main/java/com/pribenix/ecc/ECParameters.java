package com.pribenix.ecc;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnNull;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;

import java.math.BigInteger;

/**
 * The X.509 elliptic curve parameters.
 *
 * <pre>
 * ECParameters ::= SEQUENCE {
 *      version Version, -- currente version is 1.
 *      fieldID FieldID,
 *      curve Curve,
 *      base ECPoint,
 *      order INTEGER,
 *      cofactor INTEGER OPTIONAL
 * }
 * </pre>
 *
 * @see FieldId
 * @see Curve
 */
public class ECParameters extends AsnSequence {

    /**
     * The version field.
     */
    public static final String VERSION      = "Version";

    /**
     * The field identifier.
     */
    public static final String FIELD_ID     = "Field Identifier";

    /**
     * The curve.
     */
    public static final String CURVE        = "Curve";

    /**
     * The base point.
     */
    public static final String BASE_POINT   = "Base Point";

    /**
     * The order.
     */
    public static final String ORDER        = "Order";

    /**
     * The cofactor.
     */
    public static final String COFACTOR     = "Cofactor";
    /**
     * The class caches are filled lazily by the initializers below. The info table fixes the
     * member order that setValue indexes refer to.
     */
    static Class integerClass;
    static Class fieldIdClass;
    static Class curveClass;
    static Class octetStringClass;
    private static AsnMember[] info = {
        new AsnMember((integerClass == null) ? integerClass = classForName("com.pribenix.asn.AsnInteger") : integerClass, VERSION, false),
        new AsnMember((fieldIdClass == null) ? fieldIdClass = classForName("com.pribenix.ecc.FieldId") : fieldIdClass, FIELD_ID, false),
        new AsnMember((curveClass == null) ? curveClass = classForName("com.pribenix.ecc.Curve") : curveClass, CURVE, false),
        new AsnMember((octetStringClass == null) ? octetStringClass = classForName("com.pribenix.asn.AsnOctetString") : octetStringClass, BASE_POINT, false),
        new AsnMember((integerClass == null) ? integerClass = classForName("com.pribenix.asn.AsnInteger") : integerClass, ORDER, false),
        new AsnMember((integerClass == null) ? integerClass = classForName("com.pribenix.asn.AsnInteger") : integerClass, COFACTOR, true)
    };

    /**
     * Constructs a new, empty EC parameter set.
     */
    public ECParameters() {
        super(info);
    }

    /**
     * Constructs a new EC parameter set with the given parameters.
     */
    public ECParameters(
            int version,
            FieldId fieldId,
            Curve curve,
            byte[] pointBytes,
            BigInteger n,
            BigInteger h) {
        // The indexes 0..5 follow the info order: version, field id, curve, base point, order and
        // cofactor.
        this();
        setValue(0, new AsnInteger(version));
        setValue(1, fieldId);
        setValue(2, curve);
        setValue(3, new AsnOctetString(pointBytes));
        setValue(4, new AsnInteger(n));
        setValue(5, new AsnInteger(h));
    }

    /**
     * Constructs an ASN1 EC parameter set for a prime field.
     */
    public ECParameters(
        int version,
        byte[] a,
        byte[] b,
        byte[] seed,
        byte[] pointBytes,
        byte[] n,
        Integer h,
        byte[] field) {
        this();
        setValue(0, new AsnInteger(version));
        // Type 1 selects the prime-field identifier, with the prime as its parameters.
        setValue(1, new FieldId(1, new AsnInteger(field)));
        setValue(2, new Curve(a, b, seed));
        setValue(3, new AsnOctetString(pointBytes));
        setValue(4, new AsnInteger(n));
        setValue(5, new AsnInteger(h));
    }

    /**
     * Constructs an ASN1 EC parameter set for a characteristic two field.
     */
    public ECParameters(
        int version,
        byte[] a,
        byte[] b,
        byte[] seed,
        byte[] pointBytes,
        byte[] n,
        Integer h,
        Integer m,
        Integer[] k) {
        this();

        AsnInteger mm = new AsnInteger(m);
        CharacteristicTwo cpl = null;
        FieldId fid = null;

        // basis type: 1 normal, 2 trinomial, 3 pentanomial
        if (k == null) {
            cpl = new CharacteristicTwo(mm, 1, new AsnNull());
        }
        else if (k.length == 1) {
            cpl = new CharacteristicTwo(mm, 2, new AsnInteger(k[0]));
        }
        else {
            cpl = new CharacteristicTwo(mm, 3, new Pentanomial(k[0], k[1], k[2]));
       }

        // fid is not used afterwards; setValue(1) builds its own FieldId.
        fid = new FieldId(2, cpl);

        setValue(0, new AsnInteger(version));
        setValue(1, new FieldId(2, cpl));
        setValue(2, new Curve(a, b, seed));
        setValue(3, new AsnOctetString(pointBytes));
        setValue(4, new AsnInteger(n));
        setValue(5, new AsnInteger(h));
    }
    /**
     * A missing class is rethrown as NoClassDefFoundError, so a failure during static
     * initialization surfaces as an Error.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
