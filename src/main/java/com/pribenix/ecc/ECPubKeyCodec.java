package com.pribenix.ecc;

import com.certicom.ecc.codec.ECCodec;
import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.PublicKeyAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;

/**
 * The <tt>ECPubKeyCodec</tt> class converts the DER encoded EC public key to
 * and from ASN1.
 *
 * @see com.certicom.ecc.codec.ECCodec
 * @see Parameters
 */
public class ECPubKeyCodec extends ECCodec {

    /**
     * This is the id-ecPublicKey algorithm identifier; decode rejects keys carrying any other
     * algorithm.
     */
    private static final AsnObjectId ecoid = new AsnObjectId("1.2.840.10045.2.1");

    /**
     * Creates a new <tt>ECPubKeyCodec</tt> with the X.509 format.
     */
    public ECPubKeyCodec() {
        super("X.509");
    }

    /**
     * Returns the base output size plus one.
     *
     * @return the output size.
     */
    public int outputSize() {
        // One extra slot is always reserved, whatever the mode.
        return super.outputSize()+1;
    }

    protected void initResult(int sz) {
        super.initResult(sz);
        result[0] = "ECPublicKey";
    }

    protected void encode() {
        initResult(outputSize());

        // copy the data to the encoding
        byte[] t = new byte[doff];
        System.arraycopy(data, 0, t, 0, doff);

        // get the curve parameters
        Parameters p = ECConverter.toParameters(curve);

        // construct the subject public key info from the raw bytes
        SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(
            new PublicKeyAlgorithmIdentifier(ecoid, p),
            new AsnBitString(t));

        try {
            byte[] tmp = spki.encode(2);
            result[1] = tmp;
        }
        catch (AsnException e) {
            throw new IllegalArgumentException("cannot encode key: " + e.getLocalizedMessage());
        }
    }

    protected void decode() {
        // copy the encoded key data
        byte[] t = new byte[doff];
        System.arraycopy(data, 0, t, 0, doff);

        // construct the SubjectPublicKeyInfo from the raw bytes
        SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();

        try {
            spki.decode(t, 1);
        }
        catch (AsnException e) {
            throw new IllegalArgumentException("cannot decode key: " + e.getLocalizedMessage());
        }

        // get the AlgorithmIdentifier from the SubjectPublicKeyInfo
        AlgorithmIdentifier aid = (AlgorithmIdentifier)spki.getValue(0);

        // Anything other than an EC public key algorithm is rejected before its parameters are
        // interpreted.
        if (!aid.getValue(0).equals(ecoid)) {
            throw new IllegalArgumentException("not ECPublicKey.");
        }

        // get the Parameters from the AlgorithmIdentifier
        Parameters p = (Parameters)aid.getValue(1);

        Object[] tmp = ECConverter.toValues(p);

        // The layout is: slot 1 for the parameter kind, slot 2 for the key bytes, and JCE values
        // from slot 3 on, so the size is 3 plus the value count.
        if (tmp == null || tmp.length == 1) {
            initResult(3);
            if (tmp == null) {
                result[1] = "ImplicitlyCA";
            }
            else {
                result[1] = tmp[0];
            }
        }
        else {
            initResult(3+tmp.length);
            result[1] = "ECParameters";

            for (int i = 0, j = 3; i < tmp.length; i++, j++) {
                result[j] = tmp[i];
            }
        }

        // get the public key
        result [2] =  spki.getRawKey();

        tmp = null;
        p = null;
        aid = null;
        spki = null;
    }
}
