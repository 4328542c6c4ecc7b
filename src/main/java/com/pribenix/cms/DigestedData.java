package com.pribenix.cms;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifier;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <i><b>DigestData</b></i> is used to provide message integrity by
 * describing a content of any type (ie, digest data OID) and its digest values.
 * <p>
 * Format:<br> <b>DigestedData ::= SEQUENCE</b> <br>{<br> &nbsp; &nbsp; &nbsp; VERSION INTEGER ({@link 
 * #VERSION}), <br> &nbsp; &nbsp; &nbsp; DIGEST_ALG DigestAlgorithmIdentifier ({@link #DIGEST_ALG}), <br> 
 * &nbsp; &nbsp; CONTENT EncapsulatedContentInfo ({@link #CONTENT}), <br> &nbsp; &nbsp; &nbsp; DIGEST OCTET 
 * STRING ({@link #DIGEST}) <br>}<br></p>
 */
public class DigestedData extends AsnSequence {
    
    /** 
     * Indicates the version number of the ASN.1 structure.  The value is 
     * 0 for data content or 2 for any other content type.
     */
    public static final String VERSION = "Version";
    /** Indicates the algorithm that will used to digest the <i>CONTENT</i> field. */
    public static final String DIGEST_ALG = "Digest Algorithm";
    /** Contains the contents to be digested.  See {@link EncapsulatedContentInfo} for details. */
    public static final String CONTENT = "Encapsulated Content Info";
    /** Digest value of contents. */
    public static final String DIGEST = "Digest";

    // Lazily loaded member classes
    static Class asnIntegerClass;
    static Class digestAlgorithmIdentifierClass;
    static Class encapsulatedContentInfoClass;
    static Class asnOctetStringClass;

    // Data about the object members
    private static AsnMember[] info = {
        new AsnMember((asnIntegerClass == null) ? 
                      (asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")) :
                      asnIntegerClass,
                      VERSION, false),
        new AsnMember((digestAlgorithmIdentifierClass == null) ?
                      ( digestAlgorithmIdentifierClass = classForName("com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifier") ) :
                      digestAlgorithmIdentifierClass, 
                      DIGEST_ALG, false),
        new AsnMember((encapsulatedContentInfoClass == null) ?
                      ( encapsulatedContentInfoClass = classForName("com.pribenix.cms.EncapsulatedContentInfo") ) :
                      encapsulatedContentInfoClass,      
                      CONTENT, false),
        new AsnMember((asnOctetStringClass == null) ?
                      (asnOctetStringClass = classForName("com.pribenix.asn.AsnOctetString")) :
                      asnOctetStringClass, 
                      DIGEST, false)
    };

    /** Creates an empty DigestedData object filled in with the <i>info</i> structure. */
    public DigestedData() { super(info); }
    
    /** 
     * Creates a DigestedData object from the parameters specified.
     * <p>
     * @param digestAlg First parameter will be used to create an ASN.1 structure associated w/ 
     * the <i>DigestedData</i> ASN.1 structure.
     * @param data Value which will be used to create EncapsulatedContentInfo ASN.1 structure.
     * @see #DigestedData(DigestAlgorithmIdentifier, EncapsulatedContentInfo)
     */    
    public DigestedData(String digestAlg, byte[] data) throws NoSuchAlgorithmException {
         // A null algorithm name is passed on as null, and the main constructor then falls back to
         // SHA1.
         this( (digestAlg != null) ? new DigestAlgorithmIdentifier(digestAlg, null) : null, 
              new EncapsulatedContentInfo("Data", data));
    }
    
    /** 
     * Creates a DigestedData object from the parameters specified.
     * <p>
     * @param digestAlg  First parameter will be used to create an ASN.1 structure associated w/ 
     * the <i>DigestedData</i> ASN.1 structure.
     * @param content AsnObject parameter which will be used to create EncapsulatedContentInfo ASN.1 structure.
     * @see #DigestedData(DigestAlgorithmIdentifier, EncapsulatedContentInfo)
     */    
    public DigestedData(String digestAlg, AsnObject content) throws NoSuchAlgorithmException, AsnException {
         // The algorithm handling is the same as in the byte-array constructor; only the way the
         // content is wrapped differs.
         this( (digestAlg != null) ? new DigestAlgorithmIdentifier(digestAlg, null) : null, 
              new EncapsulatedContentInfo(content));
    }

    /** 
     * Creates a DigestData object from the two parameters given.
     * <p>
     * @param digestAlg The first parameter will be used to create an ASN.1 structure associated w/ 
     * the <i>DigestedData</i> ASN.1 structure.
     * @param contentInfo Second parameter, which will be used to create EncapsulatedContentInfo ASN.1 structure.
     * @exception NoSuchAlgorithmException Thrown if an invalid algorithm name is passed.
     */
    public DigestedData(DigestAlgorithmIdentifier digestAlg, EncapsulatedContentInfo contentInfo) 
        throws NoSuchAlgorithmException {
        super(info);
        
        // The content info is required, because the version and the digest both depend on it.
        if (contentInfo == null) {
            throw new IllegalArgumentException(CMSLogFacility.getString("SD_NoContentInfo"));
        } 
        
        // CONFIGURE VERSION AND INITIAL OBJECTS
        setValue(0, new AsnInteger(contentInfo.getContentType().equalsIgnoreCase(
                                       "Data") ? 0 : 2));  
        // Defaults to SHA1 when no algorithm is given; this has to happen before setValue(1) so
        // the stored identifier and the digest computed below use the same algorithm.
        if (digestAlg == null) { digestAlg = new DigestAlgorithmIdentifier("SHA1", null); }
        setValue(1, digestAlg);
        
        // CONFIGURE DIGEST AND CONTENT INFO OBJECT
        setValue(2, contentInfo);
        // The digest covers only the raw content bytes, not the encoded EncapsulatedContentInfo.
        MessageDigest dig = SecurityUtils.getMessageDigest(digestAlg.getAlgorithm());
        // The digest is computed once here; changing the content later does not update it, and
        // verifyDigest is what catches that mismatch.
        setValue(3, new AsnOctetString(dig.digest(contentInfo.getContent())));
    }

    /**
     * Returns the String representing the digest algorithm.
     * <p>
     * @return  a String corresponding to the digest algorithm.
     */
    public String getDigestAlg() {
        // The cast relies on member 1 being the digest algorithm, as laid out in info.
        return ((DigestAlgorithmIdentifier)getValue(1)).getAlgorithm();
    }
    
    /** 
     * Returns the content contained in this class.
     * <p>
     * @return a byte[] reference to the content.
     */
    public byte[] getContent() { 
        return ((EncapsulatedContentInfo)getValue(2)).getContent();
    }

    /** 
     * Returns the digest contained in this class.
     * <p>
     * @return a byte[] reference to the digest.
     */
    public byte[] getDigest() {
        return ((AsnOctetString)getValue(3)).getValue();
    }

    /** 
     * Recomputes the digest of the content and compares it with the stored digest.
     * <p>
     * @return true if the stored digest matches the content.
     * @exception NoSuchAlgorithmException Thrown if the algorithm is not supported correctly.
     */
    public boolean verifyDigest() throws NoSuchAlgorithmException { 
        // Recomputes the digest with the stored algorithm and compares it to the stored value; an
        // unsupported algorithm raises NoSuchAlgorithmException instead of returning false.
        return ArrayUtils.areEqual(SecurityUtils.getMessageDigest(getDigestAlg()).digest(getContent()), getDigest());
    }

    static Class classForName(String classname) {
        
        try {
            return Class.forName(classname);
        } 
        catch (ClassNotFoundException e) {
            // A missing member class turns into an Error during static initialisation.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
