package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;

import java.io.IOException;
import java.security.Signature;
import java.security.SignatureException;

/*
 * <pre>
 * POPOSigningKey ::= SEQUENCE {
 *             poposkInput         [0] POPOSigningKeyInput OPTIONAL,
 *             algorithmIdentifier AlgorithmIdentifier,
 *             signature           BIT STRING
 *         }
 *  -- The signature (using "algorithmIdentifier") is on the
 *  -- DER-encoded value of poposkInput.  NOTE: If the CertReqMsg
 *  -- certReq CertTemplate contains the subject and publicKey values,
 *  -- then poposkInput MUST be omitted and the signature MUST be
 *  -- computed on the DER-encoded value of CertReqMsg certReq.  If
 *  -- the CertReqMsg certReq CertTemplate does not contain the public
 *  -- key and subject values, then poposkInput MUST be present and
 *  -- MUST be signed.  This strategy ensures that the public key is
 *  -- not present in both the poposkInput and CertTemplate fields.
 * </pre>
 */

public class POPOSigningKey
        extends AsnSequence {
    public static final String INPUT = "Signing Key Input";
    public static final String ALGORITHM = "Signature Algorithm";
    public static final String SIGNATURE = "Signature";
    public static final AsnTag inputTag = new AsnTag(0L, false);
    /**
     * Member order is positional: setValue and getValue use index 0 for the optional tagged input,
     * 1 for the algorithm and 2 for the signature.
     */
    private static AsnMember[] info = new AsnMember[] {
            new AsnMember(POPOSigningKeyInput.class, INPUT, inputTag, true),
            new AsnMember(SignatureAlgorithmIdentifier.class, ALGORITHM,
            false),
            new AsnMember(AsnBitString.class, SIGNATURE, false)};

    /*
     * public constructors
     */
    public POPOSigningKey() {
        super(info);
    }

    /**
     * Only the algorithm is required; input and signature may be null, and the signature is
     * normally left empty for sign() to fill in.
     */
    public POPOSigningKey(POPOSigningKeyInput input,
            SignatureAlgorithmIdentifier alg, AsnBitString signature) {
        this();
        // set optional input field only if it is not null
        if (input != null) {
            // When the input is omitted, the signature must be over the certReq encoding, and
            // sign() and verify() here cannot be used.
            setValue(0, input);
        }
        // make sure that the "algorithm" parameter is present
        if (alg == null) {
            throw new NullPointerException(CRMFLogFacility
                    .getString("Signature_AlgorithmIdentifier_Null"));
        }
        setValue(1, alg);
        // set the signature field only if it is not null
        if (signature != null) {
            setValue(2, signature);
        }
    }

    /*
     * public methods
     */
    public void sign(Signature signer)
            throws IOException, SignatureException {
        // map the input to octet string using ASN.1 encoding rule
        POPOSigningKeyInput input = (POPOSigningKeyInput) getValue(0);
        // sign() only covers the poposkInput form, so a key whose input was omitted is rejected
        // rather than signed over nothing.
        if (input == null) {
            throw new NullPointerException(CRMFLogFacility
                    .getString("Input_Null"));
        }
        // The signature is computed over the encoding produced with rule 2, so verify() must use
        // the same rule or the bytes will differ.
        signer.update(input.encode(2));
        // set the signature
        byte[] sigBytes = signer.sign();
        AsnBitString sig = new AsnBitString(sigBytes);
        // This replaces any signature already held, so calling sign() again overwrites the earlier
        // value.
        setValue(2, sig);
        return;
    }

    /**
     *
     * @param verifier Signature
     * @return boolean
     * @throws IOException
     * @throws java.security.SignatureException
     */
    public boolean verify(Signature verifier)
            throws IOException, SignatureException {
        // map the input to octet string using ASN.1 encoding rule
        POPOSigningKeyInput input = (POPOSigningKeyInput) getValue(0);
        if (input == null) {
            throw new NullPointerException(CRMFLogFacility
                    .getString("Input_Null"));
        }
        // The bytes fed here must match those sign() fed, including the encoding rule passed to
        // encode.
        verifier.update(input.encode(2));
        // verify the signature
        return verifier.verify(((AsnBitString) getValue(2)).getRawValue());
    }
}
