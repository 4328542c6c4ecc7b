package com.pribenix.ecc;

import com.certicom.ecc.codec.ECCodec;
import com.pribenix.asn.AsnException;

/**
 * The <tt>ECParamCodec</tt> class converts JCE elliptic curve parameters
 * to and from DER encoded ASN1.
 *
 * <p>JCE format curve parameters are:</p>
 * <ol>
 * <li>(int) field type, 1 for prime, 2 for characteristic two</li>
 * <li>(byte[]) a</li>
 * <li>(byte[]) b</li>
 * <li>(byte[]) seed</li>
 * <li>(byte[]) point</li>
 * <li>(byte[]) n</li>
 * <li>(int) h</li>
 * <li>(byte[]|int) prime or m</li>
 * <li>(int?) basis type</li>
 * <li>(int?) k1</li>
 * <li>(int?) k2</li>
 * <li>(int?) k3</li>
 * </ol>
 *
 * <p>Or a single object id for named parameters.</p>
 *
 * @see com.certicom.ecc.codec.ECCodec
 * @see Parameters
 */
public final class ECParamCodec extends ECCodec {

    /**
     * Creates a new <tt>ECParamCodec</tt> with the SECG format.
     */
    public ECParamCodec() {
        super("SECG");
    }

    /**
     * Returns the base output size, plus one when encoding.
     *
     * @return the output size.
     */
    public int outputSize() {
        // In mode 1 (encoding), one extra slot is reserved beyond the base size.
        if (mode == 1) {
            return super.outputSize()+1;
        }
        return super.outputSize();
    }

    protected void initResult(int sz) {
        super.initResult(sz);
        // Slot 0 always names the result type; subclasses' payload starts at slot 1.
        result[0] = "ECParameters";
    }

    protected void encode() {
        initResult(outputSize());

        // get the curve parameters
        Parameters p = ECConverter.toParameters(curve);

        try {
            // This is the encoding method reached via p.encode(2); decode in this file uses method
            // 1.
            result[1] = p.encode(2);
        }
        catch (AsnException e) {
            throw new IllegalArgumentException("cannot decode params: " + e.getLocalizedMessage());
        }
    }

    protected void decode() {
        // Only the first doff bytes of data are valid input, so they are copied out before
        // decoding.
        byte[] t = new byte[doff];
        System.arraycopy(data, 0, t, 0, doff);

        // construct ECParam from raw bytes
        Parameters cps = new Parameters();
        try {
            cps.decode(t, 1);
        }
        catch (AsnException e) {
            throw new IllegalArgumentException("cannot decode curve: " + e.getLocalizedMessage());
        }

        Object[] tmp = ECConverter.toValues(cps);

        // A null from toValues means an ASN.1 NULL, reported as "ImplicitlyCA"; length 1 means a
        // named curve identifier, stored as is.
        if (tmp == null || tmp.length == 1) {
            initResult(2);
            if (tmp == null) {
                result[1] = "ImplicitlyCA";
            }
            else {
                result[1] = tmp[0];
            }
        }
        else {
            initResult(2+tmp.length);
            result[1] = "ECParameters";

            // Explicit parameters are copied after the "ECParameters" marker, so JCE slot i lands
            // at result[i+2].
            for (int i = 0, j = 2; i < tmp.length; i++, j++) {
                result[j] = tmp[i];
            }

        }

        tmp = null;
    }
}
