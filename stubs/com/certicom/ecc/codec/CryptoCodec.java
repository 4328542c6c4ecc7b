// Stand-in for com.certicom.ecc.codec.CryptoCodec of Certicom's provider (not on Maven Central),
// the base of the codecs that turn keys, parameters and signatures into an encoding and back.
// A driver calls init(mode), feeds the input with update, and takes the result of doFinal:
// result[0] names what it holds, the rest is the codec's output.
package com.certicom.ecc.codec;

public abstract class CryptoCodec {

    public static final int ENCODE = 1;
    public static final int DECODE = 2;

    /** ENCODE or DECODE, 0 before init. */
    protected int mode;
    /** The input, valid up to doff. */
    protected byte[] data;
    protected int doff;
    protected Object[] result;

    /** @param format the encoding the subclass reads and writes, e.g. "X.509"; nothing here reads it. */
    protected CryptoCodec(String format) {
    }

    public void init(int mode) {
        if (mode != ENCODE && mode != DECODE)
            throw new IllegalArgumentException("mode " + mode);
        this.mode = mode;
        data = new byte[0];
        doff = 0;
        result = null;
    }

    public void update(byte[] in, int off, int len) {
        if (doff + len > data.length) {
            byte[] t = new byte[doff + len];
            System.arraycopy(data, 0, t, 0, doff);
            data = t;
        }
        System.arraycopy(in, off, data, doff, len);
        doff += len;
    }

    public Object[] doFinal() {
        if (mode == ENCODE)
            encode();
        else if (mode == DECODE)
            decode();
        else
            throw new IllegalStateException("not initialized.");
        return result;
    }

    public abstract int outputSize();

    protected void initResult(int size) {
        result = new Object[size];
    }

    protected abstract void encode();

    protected abstract void decode();
}
