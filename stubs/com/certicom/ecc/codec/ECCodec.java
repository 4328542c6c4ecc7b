// Stand-in for com.certicom.ecc.codec.ECCodec of Certicom's provider (not on Maven Central), the
// CryptoCodec of elliptic curve objects. curve holds the curve parameters of an encoding: null
// for implicitlyCA, {"<oid>"} for a named curve, or the explicit values listed in
// com.pribenix.ecc.ECParamCodec.
package com.certicom.ecc.codec;

public abstract class ECCodec extends CryptoCodec {

    protected Object[] curve;

    protected ECCodec(String format) {
        super(format);
    }

    public void init(int mode, Object[] curve) {
        init(mode);
        this.curve = curve;
    }

    /** Slot 0 of the result, the name of what it holds. */
    public int outputSize() {
        return 1;
    }
}
