package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnBoolean;
import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnNull;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnTag;

/*
 * 4.2. Proof-of-Possession
 * 
 * When a POP is required, the private key specified must correspond to the
 * public key for which a certificate is to be produced. In addition, in some
 * environments it is required that the certificate request be tied to the
 * identity of the requester (in this case the proof-of-possession may be
 * conveyed in a manner that requires the involvement of the Registration
 * Authority to decrypt the POP).
 * 
 * <pre>
 * ProofOfPossession ::= CHOICE {
 *          raVerified        [0] NULL,
 *          -- used if the RA has already verified that the requester is in
 *          -- possession of the private key
 *          signature         [1] POPOSigningKey,
 *          keyEncipherment   [2] POPOPrivKey,
 *          keyAgreement      [3] POPOPrivKey }
 * </pre>
 * 
 * An additional "trustedVerified" field signals to the CA that the POP has
 * been performed by a trusted entity.
 */

public class ProofOfPossession
        extends AsnChoice {
    // Field Descriptors
    public static final String RA_VERIFIED = "Registration Authority Verified";
    public static final String SIGNATURE = "Signature";
    public static final String ENCIPHERMENT = "Encipherment";
    public static final String AGREEMENT = "Agreement";
    public static final String TRUSTED_VERIFIED = "Verified By A Trusted Entity";
    public static final AsnTag tagVerified = new AsnTag(0L, false);
    public static final AsnTag tagSignature = new AsnTag(1L, false);
    public static final AsnTag tagEncipherment = new AsnTag(2L, false);
    public static final AsnTag tagAgreement = new AsnTag(3L, false);
    /**
     * This tag uses class 192 and number 10, so it cannot collide with the context tags 0 to 3
     * used by the standard choices.
     */
    public static final AsnTag tagTrustedVerified = new AsnTag(
            192, 10L, false);
    /**
     * Each alternative is told apart by its tag, so the two POPOPrivKey choices differ only by tag
     * 2 and tag 3, and those tags must stay distinct.
     */
    protected static AsnMember[] info = new AsnMember[] {
            new AsnMember(AsnNull.class, RA_VERIFIED, tagVerified, false),
            new AsnMember(POPOSigningKey.class, SIGNATURE, tagSignature, false),
            new AsnMember(POPOPrivKey.class, ENCIPHERMENT, tagEncipherment,
            false),
            new AsnMember(POPOPrivKey.class, AGREEMENT, tagAgreement, false),
            new AsnMember(AsnBoolean.class, TRUSTED_VERIFIED,
            tagTrustedVerified, false)};

    /*
     * public constructors
     */
    public ProofOfPossession() {
        super(info);
    }

	/**
	 * Constructor with a preallocated tag and value
	 */
	public ProofOfPossession(AsnTag tag, AsnObject value) {
		// The tag passed in selects which alternative the value is taken to be.
		super(info, tag, value);
	}	
}
