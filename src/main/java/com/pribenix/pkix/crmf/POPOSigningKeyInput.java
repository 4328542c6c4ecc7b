package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;

/*
 * <pre>
 * POPOSigningKeyInput ::= SEQUENCE {
 *             authInfo            CHOICE {
 *                                  sender              [0] GeneralName,
 *                                  -- used only if an authenticated identity has been
 *                                  -- established for the sender (e.g., a DN from a
 *                                  -- previously-issued and currently-valid certificate
 *                                  publicKeyMAC        PKMACValue },
 *                                  -- used if no authenticated GeneralName currently exists for
 *                                  -- the sender; publicKeyMAC contains a password-based MAC
 *                                  -- on the DER-encoded value of publicKey
 *             publicKey           SubjectPublicKeyInfo }  -- from X.509
 * 
 *      PKMACValue ::= SEQUENCE {
 *            algId  AlgorithmIdentifier,
 *            -- algorithm value shall be PasswordBasedMac
 *                       {1 2 840 113533 7 66 13}
 *                       parameter value is PBMParameter
 *                       value        BIT STRING }
 * </pre>
 */

public class POPOSigningKeyInput
        extends AsnSequence {
    public static final String AUTH_INFO = "Authorization Information";
    public static final String KEY_INFO = "Key Information";
    /**
     * Both members are mandatory and index 0 is the auth info, index 1 the public key, which
     * setValue in the constructor relies on.
     */
    private static AsnMember[] info = new AsnMember[] {
            new AsnMember(AuthInfo.class, AUTH_INFO, false),
            new AsnMember(SubjectPublicKeyInfo.class, KEY_INFO, false)};

    /*
     * public constructors
     */
    public POPOSigningKeyInput() {
        super(info);
    }

    /**
     * Both arguments are checked before either is stored, so a null leaves the object with no
     * fields set.
     */
    public POPOSigningKeyInput(AuthInfo authInfo, SubjectPublicKeyInfo publicKeyInfo) {
        this();
        // make sure that the "authInfo" is present
        if (authInfo == null) {
            throw new NullPointerException(CRMFLogFacility
                    .getString("AuthInfo_Null"));
        }
        // make sure that the "publicKey" is present
        if (publicKeyInfo == null) {
            throw new NullPointerException(CRMFLogFacility
                    .getString("PublicKeyInfo_Null"));
        }
        // Values are set only after both null checks pass.
        setValue(0, authInfo);
        setValue(1, publicKeyInfo);
    }
}
