package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.TBSCertificate;

import java.io.IOException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * SignedData is the ASN.1 class implementing the
 * SignedData object defined in PKCS#7.
 * SignedData ::= SEQUENCE
 * { versionNumber                INTEGER,
 * digestAlgorithmsIdentifiers DigestAlgorithmIdentifiers,
 * contentInfo                 ContentInfo,
 * extendedCertificatesAndCertificates [0] ExtendedCertificatesAndCertificates OPTIONAL,
 * crls                        [1] CertificateRevocationLists OPTIONAL,
 * signerInfos                 SignerInfos }
 *
 */
public class SignedData extends BaseSignedData
{
///////////////////////////////////////////////////////////////////////////////
//
//  STATIC MEMBERS
//
///////////////////////////////////////////////////////////////////////////////

    ///// Constants

    /** The tag name for the "version" value. */
    public static final String VERSION =    "Version";

    /** The tag name for the "digestAlgorithmsIdentifiers" value. */
    public static final String DIGEST_ALGS = "Digest Algorithms";

    /** The tag name for the "contentInfo" value. */
    public static final String CONTENT =    "Content";

    /** The tag name for the "extendedCertificatesAndCertificates" value. */
    public static final String CERTIFICATES="Certifciates";

    /** The tag name for the "crls" value. */
    public static final String CRLS =       "Certificate Revocation Lists";

    /** The tag name for the "signerInfos" value. */
    public static final String INFOS =      "Signer Information";

    /// Static
    private static AsnMember [] info =
    {
        new AsnMember(SignedData.asnIntegerClass==null?(asnIntegerClass=loadClass("com.pribenix.asn.AsnInteger")):SignedData.asnIntegerClass,                                                           VERSION, false),
        new AsnMember(SignedData.digestAlgorithmIdentifiersClass==null?(digestAlgorithmIdentifiersClass=loadClass("com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifiers")):SignedData.digestAlgorithmIdentifiersClass,       DIGEST_ALGS, false),
        new AsnMember(SignedData.contentInfoClass==null?(contentInfoClass=loadClass("com.pribenix.pkcs.pkcs7.ContentInfo")):SignedData.contentInfoClass,                                               CONTENT, false),
        new AsnMember(SignedData.extendedCertificatesAndCertificatesClass==null?(extendedCertificatesAndCertificatesClass=loadClass("com.pribenix.pkcs.pkcs7.ExtendedCertificatesAndCertificates")):SignedData.extendedCertificatesAndCertificatesClass, CERTIFICATES, certsTag, true),
        new AsnMember(SignedData.certificateRevocationListsClass==null?(certificateRevocationListsClass=loadClass("com.pribenix.pkcs.pkcs7.CertificateRevocationLists")):SignedData.certificateRevocationListsClass,   CRLS, crlsTag, true),
        new AsnMember(SignedData.signerInfosClass==null?(signerInfosClass=loadClass("com.pribenix.pkcs.pkcs7.SignerInfos")):SignedData.signerInfosClass,                                               INFOS, false)
    };

    /// Support Classes
    static Class asnIntegerClass;
    /**
     * Filled lazily by the member table initializers.
     */
    static Class digestAlgorithmIdentifiersClass;
    /**
     * Index positions used below: 0 version, 1 digest algorithms, 2 content, 3 certificates, 4
     * CRLs, 5 signer infos.
     */
    static Class contentInfoClass;
    /**
     * Slots 3 and 4 are optional tagged members and may hold null.
     */
    static Class extendedCertificatesAndCertificatesClass;
    /**
     * certsTag and crlsTag, used in the table, are defined outside this class.
     */
    static Class certificateRevocationListsClass;
    /**
     * Slot 5 is always set by the full constructor, so addSignature and verifySignature can cast
     * it directly.
     */
    static Class signerInfosClass;

///////////////////////////////////////////////////////////////////////////////
//
//  MEMBERS
//
///////////////////////////////////////////////////////////////////////////////

    /** Cached content bytes to be signed. */
    private byte [] sig_food;

///////////////////////////////////////////////////////////////////////////////
//
//  CONSTRUCTORS
//
///////////////////////////////////////////////////////////////////////////////

    /**
     * Create a new instance of SignedData for decoding.
     */
    public SignedData ()
    { super(info); }

    /**
     * Creates a new instance of SignedData for use with the given
     * byte data using "Data" format and empty attributes.
     *
     * @param contents  the byte[] data belonging to this object instance.
     * @param certs     the list of certificates to include in this signature block.
     *
     * @exception   NullPointerException thrown if contents parameter is null.
     */
    public SignedData (byte [] contents, Certificate [] certs)
    { this(new ContentInfo("Data", new AsnOctetString(contents)), certs); }

    /**
     * Creates a new instance of SignedData for use with the given
     * contents of the specified format with empty attributes.
     *
     * @param format    the format the data is in.
     * @param certs     the list of certificates to include in this signature block.
     */
    public SignedData (String format, Certificate [] certs)
    { this(new ContentInfo(format, null), certs); }

    /**
     * Creates a new instance of SignedData for use with the given
     * contents of the specified format with empty attributes.
     *
     * @param contents  the object to encapsulate.
     * @param certs     the list of certificates to include in this signature block.
     */
    public SignedData (AsnObject contents, Certificate [] certs)
    { this(new ContentInfo(contents), certs); }

    /**
     * Creates a new instance of SignedData for use with the given
     * encapsulated information specification with empty attributes.
     *
     * @param info      the object to encapsulate.
     * @param certs     the list of certificates to include in this signature block.
     *
     * @exception   IllegalArgumentException thrown if info parameter is null.
     */
    public SignedData (ContentInfo info, Certificate [] certs)
    { this(null, info, certs, null, null); }

    /**
     * Creates a new instance of SignedData with the given data.
     *
     * @param   digids  user groomed digest identifiers.  If null, creates a new DigestAlgorithmIdentifiers object.
     * @param   cinfo   the content information; must not be null.
     * @param   certs   the list of certificates to include in this signature block.
     * @param   crlList the list of revoked certificates to include in this signature block.
     * @param   sis     user groomed signer infos.  If null, creates a new object.
     */
    public SignedData (DigestAlgorithmIdentifiers digids, ContentInfo cinfo, Certificate [] certs, CertificateRevocationLists crlList, SignerInfos sis)
    {
        // The version is fixed at 1 whatever the contents.
        super(info);
// Set version at 1 (PKCS#7)
        setValue(0, new AsnInteger(1));
        // A missing digest set or signer set is replaced by an empty one, so slots 1 and 5 are
        // never null after construction.
        if (digids == null)
        { digids = new DigestAlgorithmIdentifiers(); }
        setValue(1, digids);
        // This check runs after slots 0 and 1 are set, but the exception means the object is never
        // returned.
        if (cinfo == null)
        { throw new IllegalArgumentException(PKCS7LogFacility.format("SD_NoContentInfo")); }
        setValue(2, cinfo);
        // The certificate slot is left null when no list is given; addCert creates it on demand.
        if (certs != null)
        { setValue(3, new ExtendedCertificatesAndCertificates(certs)); }
        // A null CRL list leaves the optional member absent.
        setValue(4, crlList);
        if (sis == null)
        { sis = new SignerInfos(); }
        setValue(5, sis);
    }

///////////////////////////////////////////////////////////////////////////////
//
//  PUBLIC FUNCTIONS
//
///////////////////////////////////////////////////////////////////////////////

    /**
     * Sign the given data and add a signer information entry for
     * the given certificate.  The certificate is added to the
     * certificate list.
     *
     * @param   sig     the signature to use.
     * @param   cert    the signature certificate.
     * @param   data    the data to sign.
     * @param   auths   the authenticated attributes for this signer.
     * @param   unauths the unauthenticated attributes for this signer.
     *
     * @exception   SignatureException  thrown on error.
     */
    public void addSignature (Signature sig, Certificate cert, byte [] data, Attributes auths, Attributes unauths) throws SignatureException
    {
// Set the digest algorithm.
        String alg = sig.getAlgorithm();
        // Both the digest and the digest encryption algorithm are derived from the signature name;
        // a missing mapping for either fails before any state changes.
        String digs = AsnAlgorithmMap.getName("SignatureAlgorithms", "DigestAlgorithms", alg);
        if (digs == null)
        { throw new SignatureException(PKCS7LogFacility.format("SD_NoDigAlgFound", alg)); }
        // The digest identifier is built with null parameters.
        DigestAlgorithmIdentifier digAlgId = new DigestAlgorithmIdentifier(digs, null);
// Set the encryption algorithm.
        String encs = AsnAlgorithmMap.getName("SignatureAlgorithms", "DigestEncryptionAlgorithms", alg);
        // Checked before addCert so that an unmapped algorithm adds no certificate.
        if (encs == null)
        { throw new SignatureException(PKCS7LogFacility.format("SD_NoEncAlgFound", alg)); }
        // The encryption identifier also carries null parameters.
        DigestEncryptionAlgorithmIdentifier digEncAlgId = new DigestEncryptionAlgorithmIdentifier(encs, null);
/* Set the signing certificate. */
        addCert(cert);
/* Check the content type. */
        BaseContentInfo ci = (BaseContentInfo)getValue(2);
        // For any content type other than Data, an empty attribute set replaces null;
        // authenticated attributes are required for such content.
        if (auths == null && !ci.getValue(0).equals((AsnObjectId)AsnIdentifierMap.getObjectIdentifier(ci.getTableName(0), "Data")))
        { auths = new Attributes(); }
// Calculate the signature.
        byte [] sig_bits = calculateSignature(sig, digs, digAlgId, auths, data, null);
// Add it to the list.
        SignerInfo si = new SignerInfo(cert.getIssuerName(), ((AsnInteger)cert.getTBSCertificate().getValue(1)).getBigInteger(), digAlgId, digEncAlgId, sig_bits, auths, unauths);
        ((SignerInfos)getValue(5)).addValue(si);
    }

    /**
     * Add the given certificate to the signed data block.
     *
     * @param   cert    the certificate to add.
     */
    public void addCert (Certificate cert)
    {
// See if there is a pre-existing structure.
        ExtendedCertificatesAndCertificates certs = (ExtendedCertificatesAndCertificates)getValue(3);
        // Created lazily, so a SignedData without certificates encodes without the optional
        // member.
        if (certs == null)
        { setValue(3, certs = new ExtendedCertificatesAndCertificates()); }
        // No duplicate check: adding the same certificate twice stores it twice.
        certs.addValue(new ExtendedCertificateOrCertificate(cert));
    }

    /**
     * Verify the first signer's signature with the given key and data.
     *
     * @param   key     the public key to use in the verification.
     * @param   data    the signature data block.
     *
     * @return  true    if verification successful.
     *
     * @exception   SignatureException  thrown on verification error.
     */
    public boolean verifySignature (PublicKey key, byte [] data) throws SignatureException
    { return verifySignature((SignerInfo)((SignerInfos)getValue(5)).getValue(0), key, data); }

    /**
     * Get the contents.
     *
     * @return contents in this SignedData object.
     */
    public AsnObject getContent ()
    { return ((ContentInfo)getValue(2)).getContent(); }

    /**
     * Get the content bytes to be signed, without the outer tag and length.
     */
    protected byte [] getSigFood () throws SignatureException
    {
        // Computed once and cached; a later change to the content is not reflected in signing or
        // verifying.
        if (sig_food == null)
        {
            byte [] temp;
            // A null content surfaces as a NullPointerException and is reported as a
            // missing-content SignatureException.
            try
            { temp = ((ContentInfo)getValue(2)).getContent().encode(2); }
            catch (IOException ioe)
            {
                PKCS7LogFacility.log(5, ioe);
                throw new SignatureException(ioe.toString());
            }
            catch (NullPointerException npe)
            { throw new SignatureException(PKCS7LogFacility.format("SD_NoContentFound")); }
            // Only the value bytes are signed, so the identifier and length octets are skipped.
            int index = 0;
// Drop the outer tag; a long-form tag continues while the high bit is set.
            if ((temp[index++] & 0x1f) == 31)
            { while (temp[index++] < 0);}
// This handles the length of octet string.
            if (temp[index++] < 0)
            { index += temp[index-1] & 0x7f; }
// Create the real buffer.
            sig_food = new byte [temp.length - index];
            // For example, an encoding starting 04 82 01 00 has a one-byte tag; 0x82 is a
            // long-form length with 2 following bytes, so index ends at 4 and 256 bytes are
            // copied.
            System.arraycopy(temp, index, sig_food, 0, sig_food.length);
        }
        // The cached array itself is returned, so callers share it.
        return sig_food;
    }

///////////////////////////////////////////////////////////////////////////////
//
//  PRIVATE FUNCTIONS
//
///////////////////////////////////////////////////////////////////////////////

    /**
     * Get the certificate belonging to the given signature IAW
     * the issuerAndSerialNumber given.
     *
     * @param   si      the signer information to match.
     * @param   certs   certificates to start the search.
     *
     * @return the located Certificate object.
     *
     * @exception   SignatureException on error.
     */
    protected Certificate findCert (BaseSignerInfo si, Certificate [] certs) throws SignatureException
    {
        // The cast requires a SignerInfo; other BaseSignerInfo types throw ClassCastException.
        SignerInfo sig = (SignerInfo)si;
        // A null result is reported with the issuer and serial number so the missing certificate
        // can be identified.
        Certificate cert = findCert((IssuerAndSerialNumber)sig.getValue(1), certs);
        if (cert != null)
        { return cert; }
        // Searching the given array and the embedded list are both done by the overload below.
        throw new SignatureException(PKCS7LogFacility.format("SD_NoCertMatched", sig.getIssuer().toString(), sig.getSerialNum().toString()));
    }

    /**
     * Find the certificate matching the given issuer and serial number.
     */
    public Certificate findCert (IssuerAndSerialNumber serial, Certificate [] certs)
    {
// Build the structures to search for.
        Name name = serial.getIssuer();
        // Index 1 holds the serial number as an AsnInteger, matching TBSCertificate index 1.
        AsnInteger serialNum = (AsnInteger)serial.getValue(1);
        // Certificates passed by the caller take precedence over those carried in this object.
        Certificate tempCert;
// Check the given certificates first.
        if (certs != null)
        {
            // Index 3 of the TBSCertificate is compared with the issuer name and index 1 with the
            // serial number; both must match.
            for (int i=0;i<certs.length;i++)
            {
                // The first match wins, so duplicates later in the list are never returned.
                TBSCertificate tb = certs[i].getTBSCertificate();
                if (tb.getValue(3).equals(name) &&
                    tb.getValue(1).equals(serialNum))
                { return certs[i]; }
            }
        }
// Not found, look up in ECs.
        ExtendedCertificatesAndCertificates ecs = (ExtendedCertificatesAndCertificates)getValue(3);
        if (ecs != null)
        {
            // Entries are searched in insertion order.
            for (int i=0;i<ecs.size();i++)
            {
                // Each embedded entry is reduced to its certificate for the same issuer and serial
                // comparison.
                ExtendedCertificateOrCertificate ec = (ExtendedCertificateOrCertificate)ecs.getValue(i);
                // The result is null when neither source holds a match, and the caller decides
                // whether that is an error.
                tempCert = ec.getCertificate();
                TBSCertificate tb = tempCert.getTBSCertificate();
// If there's a match, get out.
                if (tb.getValue(3).equals(name) && tb.getValue(1).equals(serialNum))
                { return tempCert; }
            }
        }
// Not found anywhere.
        return null;
    }
///////////////////////////////////////////////////////////////////////////////
//
//  SUPPORT FUNCTIONS
//
///////////////////////////////////////////////////////////////////////////////

/// Class loading
    static Class loadClass (String name)
    {
        // A missing class becomes NoClassDefFoundError so a bad name fails at class load time.
        try
        { return Class.forName(name); }
        catch (ClassNotFoundException cnfe)
        { throw new NoClassDefFoundError(cnfe.getMessage()); }
    }
}
