/*
 * Builds, encodes and verifies a CMS SignedData value as an ASN.1 sequence of version, digest
 * algorithms, encapsulated content, optional certificates and CRLs, and signer infos. Signing goes
 * through addSignature (attached) or addSignatureDetached, and both end in the engine-based
 * addSignatureImpl. That method either stores a finished signature at once or queues the engine so
 * the signature can be completed when the object is encoded. For streamed content, startEncoding
 * creates digest engines, attaches them to the content's DigestInputSSLIO and registers a listener
 * that runs finalizeSignatures when the signer infos start encoding. Verification uses one of
 * three digest sources: a digest passed by the caller, digests gathered from the streamed content,
 * or digests registered with addDetachedDigest. The fields digs, digests, signers and
 * detachedVerifyDigests carry this state between the calls.
 */
package com.pribenix.cms;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnDecodeListener;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnLen;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectFactory;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSetOfAny;
import com.pribenix.io.DigestInputSSLIO;
import com.pribenix.io.DigestOutputSSLIO;
import com.pribenix.io.InputSSLIO;
import com.pribenix.io.OutputSSLIO;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkcs.pkcs7.BaseContentInfo;
import com.pribenix.pkcs.pkcs7.BaseSignedData;
import com.pribenix.pkcs.pkcs7.BaseSignerInfo;
import com.pribenix.pkcs.pkcs7.BaseSignerInfos;
import com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifier;
import com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifiers;
import com.pribenix.pkix.CertUtils;
import com.pribenix.pkix.attributecertificate.AttributeCertificate;
import com.pribenix.pkix.pkix1explicit.Attribute;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.security.RandomManager;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.StaticLog;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Enumeration;
import java.util.Vector;

public class SignedData extends BaseSignedData {
    /**
     * Display names of the six members, passed to the member table below.
     */
    public static final String VERSION = "Version";
    public static final String DIGEST_ALGS = "Digest Algorithms";
    public static final String CONTENT = "Encapsulated Content Info";
    public static final String CERTIFICATES = "Certificates";
    public static final String CRLS = "Certificate Revocation Lists";
    public static final String INFOS = "Signer Information";
    /**
     * Indexes into the member table; getValue and setValue use them, so they must follow the order
     * of the info array.
     */
    private static final int FIELD_VERSION = 0;
    private static final int FIELD_DIGESTALGS = 1;
    private static final int FIELD_ECI = 2;
    private static final int FIELD_CERTS = 3;
    private static final int FIELD_CRL = 4;
    private static final int FIELD_SIGNINFOS = 5;
    /**
     * Member table in sequence order; certificates and CRLs are the only entries built with a tag
     * and a trailing true flag, and the constructors leave them unset when they are null. Each
     * Class object is looked up once through classForName and cached in the static fields.
     */
    private AsnMember[] info = { new AsnMember(AsnIntegerClass == null ? (AsnIntegerClass =
            classForName("com.pribenix.asn.AsnInteger")) : AsnIntegerClass, VERSION, false),
            new AsnMember(digestAlgorithmIdentifiersClass == null ? (digestAlgorithmIdentifiersClass =
                    classForName("com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifiers"))
                    : digestAlgorithmIdentifiersClass, DIGEST_ALGS, false),
            new AsnMember(encapsulatedContentInfoClass == null ? (encapsulatedContentInfoClass =
                    classForName("com.pribenix.cms.EncapsulatedContentInfo")) : encapsulatedContentInfoClass,
                    CONTENT, false),
            new AsnMember(certificateSetClass == null ? (certificateSetClass =
                    classForName("com.pribenix.cms.CertificateSet")) : certificateSetClass, CERTIFICATES, certsTag, true),
            new AsnMember(certificateRevocationListsClass == null ? (certificateRevocationListsClass =
                    classForName("com.pribenix.cms.CertificateRevocationLists"))
                    : certificateRevocationListsClass, CRLS, crlsTag, true),
            new AsnMember(signerInfosClass == null ? (signerInfosClass =
                    classForName("com.pribenix.cms.SignerInfos")) : signerInfosClass, INFOS, false) };
    /**
     * Destination for content bytes when decoding streamed data, set through setOutputStream and
     * used by StreamedECIFactory.
     */
    protected OutputSSLIO dataOut = null;
    /**
     * Digest engines from createDigests; entry i pairs with digests[i], and findDigest matches
     * them by algorithm name.
     */
    protected MessageDigest[] digs = null;
    /**
     * Final digest values, computed once from digs because MessageDigest.digest resets the engine
     * and a second call would hash nothing.
     */
    protected byte[][] digests = null;
    /**
     * Signature engines whose result is completed in finalizeSignatures, kept in the order they
     * were added.
     */
    protected Vector signers = null;
    /**
     * DetachedDigestData entries; while non-null, verifySignature takes digests from here rather
     * than from digs.
     */
    protected Vector detachedVerifyDigests;
    /**
     * Set only by the certificate-only constructor, and it decides which of the add methods is
     * allowed.
     */
    protected boolean isDetached = false;
    static Class AsnIntegerClass;
    static Class digestAlgorithmIdentifiersClass;
    static Class encapsulatedContentInfoClass;
    static Class certificateSetClass;
    static Class certificateRevocationListsClass;
    static Class signerInfosClass;
    
    /**
     * Empty structure with only the member table installed, with no defaults, so its values must
     * come from elsewhere, such as decoding.
     */
    public SignedData() {
        super(null);
        setInfo(info);
    }

    /**
     * Detached form: Data content with no bytes, so signers must supply the digest themselves.
     */
    public SignedData(Certificate[] certs) {
        this(new EncapsulatedContentInfo("Data", null), certs);
        isDetached = true;
    }

    public SignedData(byte[] sdata, Certificate[] certs) {
        this(new EncapsulatedContentInfo("Data", sdata), certs);
    }

    /**
     * Wraps the source in a DigestInputSSLIO so that content is hashed as it is read during
     * encoding.
     */
    public SignedData(InputSSLIO sdata, Certificate[] certs) {
        this(new EncapsulatedContentInfo(new DigestInputSSLIO(sdata), "Data"), certs);
    }

    public SignedData(InputSSLIO sdata, String eContentType, Certificate[] certs) {
        this(new EncapsulatedContentInfo(new DigestInputSSLIO(sdata), eContentType), certs);
    }

    /**
     * Content type only, with no content bytes.
     */
    public SignedData(String ecitype, Certificate[] certs) {
        this(new EncapsulatedContentInfo(ecitype, (byte[]) null), certs);
    }

    public SignedData(AsnObject data, Certificate[] certs) throws AsnException {
        this(new EncapsulatedContentInfo(data), certs);
    }

    public SignedData(EncapsulatedContentInfo econtentinfo, Certificate[] certs) {
        // A null certificate array leaves the optional certificate set unset instead of creating
        // an empty one.
        this(null, econtentinfo, certs != null ? new CertificateSet(certs) : null, null, null);
    }

    public SignedData(DigestAlgorithmIdentifiers digestAlgs, EncapsulatedContentInfo encapContentInfo,
            CertificateSet certSet, CertificateRevocationLists crlSet, SignerInfos signerInfos) {
        super(null);
        setInfo(info);
        // Missing digest algorithms and signer infos become empty sets, so later code can call
        // getValue on them without null checks; content info is the one required argument.
        if (digestAlgs == null)
            digestAlgs = new DigestAlgorithmIdentifiers();
        setValue(FIELD_DIGESTALGS, digestAlgs);
        if (encapContentInfo != null)
            setValue(FIELD_ECI, encapContentInfo);
        else
            throw new IllegalArgumentException(CMSLogFacility.getString("SD_NoContentInfo")); //$NON-NLS-1$ 
        if (certSet != null)
            setValue(FIELD_CERTS, certSet);
        if (crlSet != null)
            setValue(FIELD_CRL, crlSet);
        if (signerInfos == null)
            signerInfos = new SignerInfos();
        setValue(FIELD_SIGNINFOS, signerInfos);
        // Set last, because getVersion reads the content, certificate set and signer infos stored
        // above.
        setValue(FIELD_VERSION, new AsnInteger(getVersion()));
    }

    // XXX - need to do CRL check...
    private final int getVersion() {
        // Returns 3 when the content type is not Data, when any attribute certificate is present,
        // or when any signer info's first member equals 3; otherwise 1. Example: Data content, two
        // plain certificates and an empty signer set give 1.
        if (!((EncapsulatedContentInfo) getValue(FIELD_ECI)).getContentType().equalsIgnoreCase(
                "Data")) {
            return 3;
        }

        CertificateSet certs = (CertificateSet) getValue(FIELD_CERTS);
        if (certs != null) {
            for (int i = 0; i < certs.size(); i++) {
                if (((CertificateChoices) certs.getValue(i)).isAttrCert())
                    return 3;
            }
        }
        // Never null here, since every constructor path through the full constructor stores a
        // signer set.
        SignerInfos infos = (SignerInfos) getValue(FIELD_SIGNINFOS);
        AsnInteger version = new AsnInteger(3);
        for (int i = 0; i < infos.size(); i++) {
            if (((SignerInfo) infos.getValue(i)).getValue(0).equals(version))
                return 3;
        }
        return 1;
    }

    /**
     * The encapsulated content bytes, given to the base class as the data that is signed.
     */
    protected byte[] getSigFood() {
        return ((EncapsulatedContentInfo) getValue(FIELD_ECI)).getContent();
    }

    // Good idea to call this for the signer cert..
    public void addCert(Certificate cert) {
        // Creates the set on first use and never checks for duplicates, so a certificate added
        // twice is stored twice; addSignatureImpl already adds each signing certificate.
        CertificateSet cs = (CertificateSet) getValue(FIELD_CERTS);
        if (cs == null)
            setValue(FIELD_CERTS, cs = new CertificateSet());
        cs.addValue(new CertificateChoices(cert));
    }

    /**
     * Adds an attribute certificate to the signed data and sets the CMS version to 3.
     */
    public void addAttributeCert(AttributeCertificate cert) {
        CertificateSet cs = (CertificateSet) getValue(FIELD_CERTS);
        if (cs == null)
            setValue(FIELD_CERTS, cs = new CertificateSet());
        cs.addValue(new CertificateChoices(cert));
        // Forces version 3 whatever getVersion would compute.
        setValue(FIELD_VERSION, new AsnInteger(3));
    }

    /**
     * Add embedded (attached) signature
     * 
     * @pre same as addSignatureImpl
     * @see com.pribenix.cms.SignedData#addSignatureImpl
     */
    public void addSignature(Signature signatureEngine, Certificate signingCert, byte[] unauthAttrsENCODV,
            Attributes signAttrs, Attributes unauthAttrs) throws SignatureException {
        // Detached objects carry no content to sign, so they need addSignatureDetached.
        if (isDetached) {
            throw new IllegalStateException("For detached signatures, use addSignatureDetached"); //$NON-NLS-1$ 
        }
        addSignatureImpl(signatureEngine, signingCert, unauthAttrsENCODV, null, signAttrs, unauthAttrs);
    }

    /**
     * Add embedded (attached) signature
     * 
     * @pre same as addSignatureImpl
     * @see com.pribenix.cms.SignedData#addSignatureImpl
     */
    public void addSignature(String algorithm, PrivateKey key, Certificate signingCert, byte[] unauthAttrsENCODV,
            Attributes signAttrs, Attributes unauthAttrs) throws SignatureException {
        if (isDetached) {
            throw new IllegalStateException("For detached signatures, use addSignatureDetached"); //$NON-NLS-1$ 
        }

        addSignatureImpl(algorithm, key, signingCert, unauthAttrsENCODV, null, signAttrs, unauthAttrs);
    }

    /**
     * Resolves the signature algorithm, initializes a signing engine with the given key and delegates to the
     * engine-based variant.
     * 
     * @param encryptedDigest
     *            The digest supplied for a detached signature, or null.
     */
    protected void addSignatureImpl(String algorithm, PrivateKey key, Certificate signingCert, byte[] unauthAttrsENCODV,
            byte[] encryptedDigest, Attributes signAttrs, Attributes unauthAttrs) throws SignatureException {
        // Maps the caller's name to the registered signature algorithm name; an unknown name fails
        // here instead of at the provider lookup.
        String sigAlg = AsnIdentifierMap.getName("SignatureAlgorithms", algorithm);
        if (sigAlg == null) {
            throw new SignatureException("Can not find the algorithm: " + algorithm); //$NON-NLS-1$
        }
        algorithm = sigAlg;
        // Takes its randomness from the shared RandomManager and passes it to initSign.
        SecureRandom rnd = RandomManager.getInstance().getRandomInstance();
        try {
            Signature engine = SecurityUtils.getSignature(algorithm);
            engine.initSign(key, rnd);
            addSignatureImpl(engine, signingCert, unauthAttrsENCODV, encryptedDigest, signAttrs, unauthAttrs);
        }
        catch (NoSuchAlgorithmException noAlgException) {
            // Lookup and key errors are rethrown as SignatureException, keeping only the message.
            throw new SignatureException(noAlgException.getMessage());
        }
        catch (InvalidKeyException ike) {
            throw new SignatureException(ike.getMessage());
        }
    }

    protected void addSignatureImpl(Signature signatureEngine, Certificate signingCert, byte[] unauthAttrsENCODV,
            byte[] encryptedDigest, Attributes signAttrs, Attributes unauthAttrs) throws SignatureException {
        String sigAlg = signatureEngine.getAlgorithm();
        // The digest algorithm is derived from the engine's own signature algorithm through the
        // algorithm map, so the engine must be one whose algorithm the map pairs with a digest.
        String digestAlgId = AsnAlgorithmMap.getName("SignatureAlgorithms", "DigestAlgorithms", sigAlg);
        if (digestAlgId == null) {
            throw new SignatureException(CMSLogFacility.getString("SD_NoDigAlgFound", //$NON-NLS-1$ 
                    new Object[] { sigAlg }));
        }
        // Digest algorithm identifier built without parameters.
        DigestAlgorithmIdentifier sigid = new DigestAlgorithmIdentifier(digestAlgId, null);
        // Puts the signing certificate in the enclosed set, where findCert can locate it during
        // verification.
        addCert(signingCert);

        EncapsulatedContentInfo content = (EncapsulatedContentInfo) getValue(FIELD_ECI);
        // For any content type other than Data, an empty signed attribute set is created even if
        // the caller gave none; finalizeSignatures later fills in ContentType and MessageDigest.
        if (signAttrs == null) {
            if (!content.getValue(0).equals(
                    (AsnObjectId) AsnIdentifierMap.getObjectIdentifier(content.getTableName(0), "Data"))) {
                signAttrs = new Attributes();
            }
        }
        // A detached digest is signed through the MessageDigest attribute; given as content it
        // would be hashed again.
        if (encryptedDigest != null) {
            if (signAttrs == null)
                signAttrs = new Attributes();
            if (signAttrs.findFirst("MessageDigest") == null) {
                AsnSetOfAny digestSet = new AsnSetOfAny();
                digestSet.addValue(new AsnOctetString(encryptedDigest));
                signAttrs.addValue(new Attribute("MessageDigest", digestSet));
            }
        }

        byte[] encDig = null;
        // A null result means the signature cannot be finished yet and must be completed during
        // encoding.
        if ((encDig = calculateSignature(signatureEngine, digestAlgId, sigid, signAttrs, unauthAttrsENCODV,
                encryptedDigest)) == null) {
            // A detached call always supplies its digest, so a missing result here ends the call.
            if (isDetached) {
                throw new SignatureException("Internal error: detached signature calculation must always succeed"); //$NON-NLS-1$
            }
            // the signature is computed incrementally; the engine is queued until everything
            // has been written (see finalizeSignatures)
            if (signers == null) {
                signers = new Vector();
            }
            // finalizeSignatures pairs queued engine i with signer info i, so engines are queued
            // in the same order the signer infos are appended below.
            signers.add(signatureEngine);
            // if we are to sign digests, make sure update does the right thing:
            if (signAttrs == null) {
                content = (EncapsulatedContentInfo) getValue(FIELD_ECI);
                if (content != null) {
                    // Only content read through a DigestInputSSLIO can feed a queued engine; any
                    // other source is rejected.
                    if (!(content.getInputSource() instanceof DigestInputSSLIO)) {
                        throw new SignatureException("Internal error: Could not add streamed signature"); //$NON-NLS-1$
                    }
                    ((DigestInputSSLIO) content.getInputSource()).addSignature(signatureEngine);
                }
            }
        }

        SignerIdentifier sinfo;
        try {
            // false asks the identifier not to use the subject key identifier form.
            sinfo = new SignerIdentifier(signingCert, false);
        }
        catch (AsnException asnex) {
            // Logged at level 3 and rethrown as a SignatureException carrying the ASN.1 error
            // text.
            StaticLog.write(CMSLogFacility.getFacility(), 3, asnex);
            throw new SignatureException(asnex.toString());
        }
        // encDig may be null here; the signature is then set in finalizeSignatures.
        SignerInfo sinfos = new SignerInfo(sinfo, signatureEngine.getAlgorithm(), encDig, signAttrs, unauthAttrs);
        SignerInfos sinfoset = (SignerInfos) getValue(FIELD_SIGNINFOS);
        sinfoset.addValue(sinfos);
    }

    /**
     * Detached signature
     * 
     * @pre digest is a digest of SigFood, this data is not streamed
     */
    public void addSignatureDetached(Signature signatureEngine, Certificate signingCert, byte[] digest,
            Attributes signAttrs, Attributes unauthAttrs) throws SignatureException {
        if (!isDetached) {
            throw new IllegalStateException("For embedded (non-detached) signatures, use addSignature"); //$NON-NLS-1$ 
        }
        if (digest == null) {
            throw new IllegalArgumentException("Must provide a non-null digest for a detached signature"); //$NON-NLS-1$ 
        }

        addSignatureImpl(signatureEngine, signingCert, null, digest, signAttrs, unauthAttrs);
    }

    /**
     * Detached signature
     * 
     * @pre digest is a digest of SigFood, this data is not streamed
     */
    public void addSignatureDetached(String algorithm, PrivateKey key, Certificate signingCert, byte[] digest,
            Attributes signAttrs, Attributes unauthAttrs) throws SignatureException {
        if (!isDetached) {
            throw new IllegalStateException("For embedded (non-detached) signatures, use addSignature"); //$NON-NLS-1$ 
        }
        if (digest == null) {
            throw new IllegalArgumentException("Must provide a non-null digest for a detached signature"); //$NON-NLS-1$ 
        }

        addSignatureImpl(algorithm, key, signingCert, null, digest, signAttrs, unauthAttrs);
    }

    /**
     * The passed in digest corresponds to what is contained in the content info of this data. Must be called once per
     * digest. Assumed detached signature.
     */
    public void addDetachedDigest(String alg, byte[] digest) {
        // Created on first use; from then on verification takes its digests only from this list.
        if (detachedVerifyDigests == null) {
            detachedVerifyDigests = new Vector();
        }

        // Duplicates for one algorithm are kept, but findDetachedDigest returns only the first.
        detachedVerifyDigests.add(new DetachedDigestData(alg, digest));
    }

    protected byte[] findDetachedDigest(String alg) {
        // Linear search by exact algorithm name, returning null when none matches; it expects the
        // list to exist, which verifySignature checks first.
        Enumeration enms = detachedVerifyDigests.elements();
        while (enms.hasMoreElements()) {
            DetachedDigestData ddd = (DetachedDigestData) enms.nextElement();
            if (ddd.alg.equals(alg)) {
                return ddd.digest;
            }
        }
        return null;
    }

    /**
     * Returns the encapsulated content object
     */
    public AsnObject getContent() {
        try {
            // Decodes the content; a failure is logged at level 2 and rethrown as an unchecked
            // IllegalArgumentException.
            return ((EncapsulatedContentInfo) getValue(FIELD_ECI)).getContentObject();
        }
        catch (AsnException e) {
            StaticLog.write(CMSLogFacility.getFacility(), 2, e);
            throw new IllegalArgumentException(e.toString());
        }
    }

    protected Certificate findCert(BaseSignerInfo b, Certificate[] certs) throws SignatureException {
        // The signer info must be a CMS SignerInfo; when no certificate matches, the error names
        // the signer identifier.
        SignerInfo sinfo = (SignerInfo) b;
        Certificate cert = findCert(sinfo.getSigner(), certs);
        if (cert != null) {
            return cert;
        }
        else {
            throw new SignatureException(CMSLogFacility.getString("SD_NoCertMatched", //$NON-NLS-1$ 
                    new Object[] { sinfo.getSigner() }));
        }
    }

    public Certificate findCert(SignerIdentifier sinfo, Certificate[] certs) {
        Name issuer = null;
        AsnInteger serialNumber = null;
        AsnOctetString subjectKeyIdentifier = null;
        // Only one form of identifier is filled in; the other stays null when both are passed to
        // certMatches.
        if (sinfo.isCertId()) {
            issuer = sinfo.getCertId().getIssuer();
            serialNumber = (AsnInteger) sinfo.getCertId().getValue(1);
        }
        else {
            subjectKeyIdentifier = (AsnOctetString) sinfo.getChoice();
        }

        // First search the supplied cert list
        if (certs != null) {
            for (int i = 0; i < certs.length; i++) {
                if (CertUtils.certMatches(certs[i], issuer, serialNumber, subjectKeyIdentifier)) {
                    return certs[i];
                }
            }
        }
        // Next, search the enclosed certificates
        CertificateSet c = (CertificateSet) getValue(FIELD_CERTS);
        if (c != null) {
            for (int i = 0; i < c.size(); i++) {
                // Entries without a plain certificate give null and are skipped.
                Certificate cert = ((CertificateChoices) c.getValue(i)).getCertificate();
                if (cert != null && CertUtils.certMatches(cert, issuer, serialNumber, subjectKeyIdentifier)) {
                    return cert;
                }
            }
        }
        return null;
    }

    public void setOutputStream(OutputSSLIO output) {
        dataOut = output;
        // Replaces the content member's factory so that decoding builds its content info through
        // StreamedECIFactory, which writes the content to output through new digest engines.
        getMemberInfo()[FIELD_ECI].setFactory(new StreamedECIFactory());
    }

    //
    // This method will verify that a previously encoded signedData object's signer infos are valid
    // Note that if this data represents a detached signature, you should only call this after providing
    // detached digest data, see methods addDetachedDigest.
    public boolean verifySignatures(Certificate[] certs, byte[] digest) throws SignatureException {
        // If no digest is passed and the digests were initialized during encoding
        // (or detached digests were supplied), verify in streamed mode.
        if (digest != null || (digs == null && detachedVerifyDigests == null)) {
            return super.verifySignatures(certs, digest);
        }

        // Digests are computed from digs only once, and never in detached mode, where digs may be
        // unset.
        if (detachedVerifyDigests == null && digests == null) {
            digests = new byte[digs.length][];
            for (int i = 0; i < digests.length; i++) {
                digests[i] = digs[i].digest();
            }
        }

        BaseSignerInfos sigInfos = (BaseSignerInfos) getValue(FIELD_SIGNINFOS);
        // Stops at the first signer that fails; an empty signer set verifies as true.
        for (int i = 0; i < sigInfos.size(); i++) {
            if (!verifySignature((BaseSignerInfo) sigInfos.getValue(i), certs)) {
                return false;
            }
        }
        return true;
    }

    protected boolean verifySignature(BaseSignerInfo sigInfo, Certificate[] certs) throws SignatureException {
        // Without signed attributes the stored signature covers the raw digest, so a no-hash
        // engine is chosen below.
        boolean doNoDig = sigInfo.getAuthAttributes() == null;
        Attributes signedAttrs = sigInfo.getAuthAttributes();
        String digAlgId = sigInfo.getDigestAlg();
        byte[] digest = null;
        // detached signatures use the digests supplied through addDetachedDigest
        if (detachedVerifyDigests != null) {
            digest = findDetachedDigest(digAlgId);
        }
        else {
            digest = findDigest(digAlgId);
        }

        String name;
        if (digest == null) {
            // The name is read only for the error message; any failure reading it gives an empty
            // name.
            try {
                name = sigInfo.getSignatureAlg();
            }
            catch (Throwable e)
            {
                name = ""; //$NON-NLS-1$ 
            }
            throw new SignatureException("Could not locate digest for " + name + " (digest alg is " + digAlgId + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        String encAlgId = sigInfo.getEncryptionAlg();
        if (encAlgId == null) {
            throw new SignatureException("Could not get signature encryption algorithm"); //$NON-NLS-1$ 
        }
        // Builds a digest-with-encryption name from the two identifiers, and the identifier map
        // may replace it below.
        name = getSignatureAlg(digAlgId, encAlgId);
        Signature sign = null;
        Certificate cert = findCert(sigInfo, certs);
        try {
            PublicKey pubkey = cert.getPublicKey();
            String algid = AsnIdentifierMap.getName("SignatureAlgorithms", name);
            if (algid != null)
                name = algid;
            if (doNoDig) {
                // Must use a raw signature algorithm
                name += "NoHash"; //$NON-NLS-1$
            }
            // The engine comes from one provider chosen by name; a missing algorithm, missing
            // provider or bad key each becomes a SignatureException.
            sign = Signature.getInstance(name, "Certicom");
            sign.initVerify(pubkey);
        }
        catch (NoSuchAlgorithmException nsaex) {
            throw new SignatureException(nsaex.toString());
        }
        catch (java.security.NoSuchProviderException nspex) {
            throw new SignatureException(nspex.toString());
        }
        catch (InvalidKeyException ike) {
            throw new SignatureException(ike.toString());
        }

        // With signed attributes the check is delegated; otherwise the digest itself is fed to the
        // no-hash engine and compared with the stored signature.
        if (signedAttrs != null) {
            return verifySignatureWithSignedAttrs(sigInfo, sign, digest);
        }
        else {
            sign.update(digest);
            return sign.verify(sigInfo.getSignature());
        }
    }

    /**
     * Needs digests and digs of equal length and in the same order; returns null when no engine
     * has exactly this algorithm name.
     */
    protected byte[] findDigest(String digAlgId) {
        for (int i = 0; i < digests.length; i++) {
            if (digs[i].getAlgorithm().equals(digAlgId)) {
                return digests[i];
            }
        }
        return null;
    }

    /**
     * Example: digest SHA1 with RSA/ECB/PKCS1Padding gives SHA1withRSA, since the text after the
     * slash is dropped; an encryption name that already contains "with", such as SHA1withRSA, is
     * returned unchanged.
     */
    protected String getSignatureAlg(String digAlgId, String encAlgId) {
        if (encAlgId.indexOf("with") != -1) {
            return encAlgId;
        }

        String alg = encAlgId;
        int indexOfSlash = alg.indexOf('/');
        if (indexOfSlash >= 0) {
            alg = alg.substring(0, indexOfSlash);
        }

        return digAlgId + "with" + alg; //$NON-NLS-1$
    }

    protected Signature[] getSignatures() {
        // A new array of the queued engines in the order they were added, and an empty array when
        // none were queued.
        if (signers == null) {
            return new Signature[0];
        }
        return (Signature[]) signers.toArray(new Signature[0]);
    }

    //
    // - This is overriden so we can add listeners to handle the finalization
    // of signed attributes on streamed data
    //
    public void startEncoding(final OutputSSLIO output, AsnLen dataLen, int tag, AsnObject.AsnReadState managedDataFlush,
            boolean needsFlush) throws IOException, AsnException {
        try {
            // New digest engines for each encoding, replacing any earlier ones.
            digs = createDigests();
        }
        catch (java.security.SignatureException e) {
            throw new AsnException(e.toString());
        }

        EncapsulatedContentInfo content = (EncapsulatedContentInfo) getValue(FIELD_ECI);
        // The source must be a DigestInputSSLIO or null.
        DigestInputSSLIO digin = (DigestInputSSLIO) content.getInputSource();
        // In-memory or detached content has no input source; its signatures are already computed.
        if (digin != null)
            digin.setMessageDigests(digs);

        // The signer infos are the last member, so this listener fires after the content has been
        // written and hashed, which lets the signatures be completed before they are encoded.
        addListener(FIELD_SIGNINFOS, START_ENC, new AsnDecodeListener() {
            // @see com.pribenix.asn.AsnDecodeListener#handle(int, com.pribenix.asn.AsnObject, com.pribenix.asn.AsnObject)
            public void handle(int depth, AsnObject browsed, AsnObject current) throws AsnException {
                try {
                    finalizeSignatures();
                }
                catch (java.security.SignatureException e) {
                    throw new AsnException(e.toString());
                }
            }
        });

        // Called after the digests and the listener are in place, since the content is hashed
        // while the base class writes it.
        super.startEncoding(output, dataLen, tag, managedDataFlush, needsFlush);
    }

    /**
     * Computes the pending streamed signatures and stores them in the signer infos, adding the content type and
     * message digest signed attributes where they are missing.
     */
    protected void finalizeSignatures() throws java.security.SignatureException {
        // finalize signatures:
        BaseSignerInfos sinfos = (BaseSignerInfos) getValue(FIELD_SIGNINFOS);
        Signature[] sigs = getSignatures();
        // Computed once; digest resets each engine, so calling it again would give the digest of
        // empty input.
        if (digests == null) {
            digests = new byte[digs.length][];
            for (int i = 0; i < digests.length; i++) {
                digests[i] = digs[i].digest();
            }
        }

        // Walks the queued engines, taking signer info i for engine i.
        for (int i = 0; i < sigs.length; i++) {
            BaseSignerInfo sinfo = (BaseSignerInfo) sinfos.getValue(i);
            Attributes authAttrs = sinfo.getAuthAttributes();
            byte[] digest = findDigest(sinfo.getDigestAlg());
            if (authAttrs != null) {
                // Adds the content type attribute from the content info's first member when it is
                // missing.
                if (authAttrs.findFirst("ContentType") == null) {
                    AsnSetOfAny attrValSet = new AsnSetOfAny();
                    attrValSet.addValue(((BaseContentInfo) getValue(FIELD_ECI)).getValue(0));
                    authAttrs.addValue(new Attribute("ContentType", attrValSet));
                }
                // Detached signers already carry a MessageDigest attribute, so only streamed
                // signers get the computed digest here.
                if (authAttrs.findFirst("MessageDigest") == null) {
                    AsnSetOfAny attrValSet = new AsnSetOfAny();
                    attrValSet.addValue(new AsnOctetString(digest));
                    authAttrs.addValue(new Attribute("MessageDigest", attrValSet));
                }

                // Update signatures which need to be signed with authenticated attributes
                try {
                    // A signer with attributes is signed over the attribute encoding from
                    // encodeSigned, not over the content.
                    byte[] authAttrEncoded = encodeSigned(authAttrs);
                    sigs[i].update(authAttrEncoded);
                }
                catch (IOException e) {
                    throw new java.security.SignatureException(e.toString());
                }
            }
            // Engines without attributes have already been fed the content through the
            // DigestInputSSLIO, so sign completes them directly.
            sinfo.setSignature(sigs[i].sign());
        }
    }

    static Class classForName(String classname) {
        try {
            // A missing class becomes NoClassDefFoundError, so a failure while building the member
            // table surfaces as an unchecked error.
            return Class.forName(classname);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Holds one algorithm name with the digest value registered for it.
     */
    protected class DetachedDigestData {
        public String alg;
        public byte[] digest;

        DetachedDigestData(String palg, byte[] pdigest) {
            alg = palg;
            digest = pdigest;
        }
    }

    private class StreamedECIFactory implements AsnObjectFactory {
        public AsnObject createObject() throws AsnException {
            try {
                // Replaces digs, so a later streamed verification uses the digests of the decoded
                // content written to dataOut.
                digs = createDigests();
            }
            catch (java.security.SignatureException e) {
                throw new AsnException(e.getMessage());
            }
            return new EncapsulatedContentInfo(new DigestOutputSSLIO(digs, dataOut));
        }
    }
}
