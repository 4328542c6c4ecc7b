package com.pribenix.pkix;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnTime;
import com.pribenix.pkix.cmp.RevDetails;
import com.pribenix.pkix.crmf.CertTemplate;
import com.pribenix.pkix.crmf.OptionalValidity;
import com.pribenix.pkix.pkix1explicit.Extension;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.pkix.pkix1explicit.Time;
import com.pribenix.utils.BigIntegerUtils;
import com.pribenix.utils.StaticLog;

import java.math.BigInteger;
import java.util.Calendar;

/**
 * RevocationDetail is a helper class used to create and process
 * the components of a revocation request.
 */
public class RevocationDetail {

    // the revocation detail as defined in RevDetails
    RevDetails details;


    /** Initialize all the components of the revocation detail.
     */
    public RevocationDetail() {
        // Starts with an empty RevDetails; the getters below cast slot 0 without checking it, so a
        // template must be set before they are used.
        details = new RevDetails();
    }

    /** Initialize the detail as specified in the call to this method.
     */
    public RevocationDetail(RevDetails in) {
        // The given structure is kept and shared, not copied, so edits through this helper change
        // it.
        details = in;
    }

    //
    //  *****   Field Certificate Template (type CertTemplate)
    //

    /** Set the certificate template is a CertTemplate.
     */
    public void setCertificateTemplate(CertTemplate detail) {
        if (detail == null) {
            throw (new NullPointerException(
                        PKIXLogFacility.getString("Null_Template")));
        }
        // Slot 0 of RevDetails holds the certificate template that every template accessor reads.
        details.setValue(0, detail);
    }

    /** Get the certificate template as a CertTemplate.
     */
    public CertTemplate getCertificateTemplate() {
        return (CertTemplate)
            details.getValue(0);
    }

    //
    //  *****   Version Field (type integer) in Certificate Template
    //

    /** Set certificate version in revocation detail.
     * @param version one of 0, 1 or 2.
     */
    public void setCertificateVersion(int version) {
        // get the certificate template (always present)
        CertTemplate template = getCertificateTemplate();
        // Only 0, 1 and 2 are accepted; any other value is rejected before the template is
        // touched.
        if ((version != 0) &&
            (version != 1) &&
            (version != 2)) {
            throw (new IllegalArgumentException
                        (PKIXLogFacility.getString("InvalidCertificate_Version")));
        }
        template.setValue(0,
                          (new AsnInteger(version)));
    }

    /** Return the currently set certificate version.  If none is set,
     * this value will be -1.
     * @return Version or -1.
     */
    public int getCertificateVersion() {
        CertTemplate template = getCertificateTemplate();
        AsnInteger v = (AsnInteger) template.getValue(0);
        if (v != null) {
            return v.getInt();
        }
        // -1 means the version slot is empty, since valid versions are never negative.
        return -1;
    }

    //
    //  *****    Serial Number Field in Certificate Template
    //

    /** Set the certificate serial number.
     */
    public void setCertificateSerialNumber(byte certSerial[]) {
        CertTemplate template = getCertificateTemplate();
        // The signum of 1 makes the bytes read as unsigned, so {0xFF} becomes 255, not -1.
        template.setValue(1,
                          (new AsnInteger(new BigInteger(1, certSerial) )));
    }

    /** Return the currently set certificate serial number, or null
     * if none has been set.
     * @return Serial number or null.
     */
    public byte[] getCertificateSerialNumber() {
        CertTemplate template = getCertificateTemplate();
        BigInteger val = template.getSerialNum();
        if (val != null)
            return BigIntegerUtils.byteArray(val);
        return null;
    }

    //
    //* ****    Signature Algorithm Field in Certificate Template
    //

    /** Set the signature algorithm information in the certificate request.
     * @param algorithm algorithm name.
     * @param param algorithm parameters.
     */
    public void setSignatureAlgorithm(String algorithm,
                                      java.security.AlgorithmParameters param) {
        CertTemplate template = getCertificateTemplate();
        template.setValue(2,
                          new SignatureAlgorithmIdentifier(algorithm, param));
    }

    /** Return the currently set signature algorithm name, or null.
     * @return the signature algorithm name.
     */
    public String getSignatureAlgorithmName() {
        CertTemplate template = getCertificateTemplate();
        SignatureAlgorithmIdentifier sig = 
            (SignatureAlgorithmIdentifier)template.getValue(2);
        if (sig != null)
            return sig.getAlgorithm();
        return null;
    }

    /** Return the currently set signature algorithm parameters, or null.
     * @return the signature algorithm parameters.
     */
    public java.security.AlgorithmParameters getSignatureAlgorithmParameters() {
        CertTemplate template = getCertificateTemplate();
        SignatureAlgorithmIdentifier sig = 
            (SignatureAlgorithmIdentifier)template.getValue(2);
        if (sig != null)
            return sig.getParameters();
        return null;
    }

    //
    //  *****   Issuer Field in Certificate Template
    //

    /** Set the CA issuer in the certificate request. */
    public void setIssuerName(Name detail) {
        CertTemplate template;

        // get the certificate template (always present)
        template = getCertificateTemplate();

        // A Name with no choice set is rejected; a null name fails here with a
        // NullPointerException.
        if (detail.getChoice() == null) {
            throw (new IllegalArgumentException
                    (PKIXLogFacility.getString("InvalidIssuer_Name")));
        }
        template.setValue(3, detail);
    }

    /** Get the CA issuer present in the certificate request.  Null is
     * returned if none is available.
     */
    public Name getIssuerName() {
        CertTemplate template;

        // get the certificate template (always present)
        template = getCertificateTemplate();

        Name item =
            (Name) template.getValue(3);
        if (item != null)
            return item;

        return null;
    }

    //
    //  ****    Validity Field in Certificate Template
    //

    /** Set the start time for the certificate.
     */
    public void setCertificateStartTime(Calendar start) {
        CertTemplate certTemplate = getCertificateTemplate();
        OptionalValidity template =
            (OptionalValidity)certTemplate.getValue(4);
        // The validity holder is made on first use, so setting only a start or end time leaves the
        // other slot empty.
        if (template == null) {
            template = new OptionalValidity();
            certTemplate.setValue(4, template);
        }
        template.setValue(0, new Time(start));
    }

    /**
     * Get the start time for the certificate.
     */
    public Calendar getCertificateStartTime() {
        CertTemplate certTemplate = getCertificateTemplate();
        OptionalValidity template =
            (OptionalValidity)certTemplate.getValue(4);
        if (template == null) return null;

        // get the NOTBEFORE date (but if missing, return null)
        Time notBefore =
            (Time) template.getValue(0);
        if (notBefore == null) return null;

        // return the NOTBEFORE TIME
        return ((AsnTime)notBefore.getChoice()).getValue();
    }

    /** Set the end time for the certificate.
     */
    public void setCertificateEndTime(Calendar end) {
        CertTemplate certTemplate = getCertificateTemplate();
        OptionalValidity template =
            (OptionalValidity)certTemplate.getValue(4);
        if (template == null) {
            template = new OptionalValidity();
            certTemplate.setValue(4, template);
        }
        template.setValue(1, new Time(end));
    }

    /**
     * Get the end time for the certificate.
     */
    public Calendar getCertificateEndTime() {
        CertTemplate certTemplate = getCertificateTemplate();
        OptionalValidity template =
            (OptionalValidity)certTemplate.getValue(4);
        if (template == null) return null;

        // get the NOTAFTER date (but if missing, return null)
        Time notAfter =
            (Time) template.getValue(1);
        if (notAfter == null) return null;

        // return the NOTAFTER TIME
        return ((AsnTime)notAfter.getChoice()).getValue();
    }

    /** Set the validity component of the certificate template.
     * @param validity new Validity setting.
     */
    public void setValidity(OptionalValidity validity) {
        CertTemplate certTemplate;

        // get the certificate template (always present)
        certTemplate = getCertificateTemplate();
        // Replaces both start and end times at once; passing null clears the validity slot.
        certTemplate.setValue(4, validity);
    }

    /** Return the current Validity object in the CertTemplate
     * of this request.
     * @return the current Validity, or null if none set.
     */
    public OptionalValidity getValidity() {
        CertTemplate certTemplate;

        // get the certificate template (always present)
        certTemplate = getCertificateTemplate();

        OptionalValidity item =
            (OptionalValidity)
                certTemplate.getValue(4);
        if (item != null)
            return item;

        // nothing was returned, so return null
        return null;
    }

    //
    //  *****    Subject Field in Certificate Template
    //

    /** Set the subject name in the request.
     */
    public void setSubjectName(Name name) {
        CertTemplate certTemplate;

        // get the certificate template (always present)
        certTemplate = getCertificateTemplate();
        // Same rule as the issuer: a Name without a choice is rejected.
        if (name.getChoice() == null) {
            throw (new IllegalArgumentException
            (PKIXLogFacility.getString("InvalidSubject_Name")));
        }
        certTemplate.setValue(5, name);
    }

    /** Return the subject name currently set in the request.  If none
     * is set, null will be returned.
     * @return X500 Directory Name or null.
     */
    public Name getSubjectName() {
        // get the certificate template (always present)
        CertTemplate certTemplate = getCertificateTemplate();

        Name item =
            (Name) certTemplate.getValue(5);
        if (item != null)
            return item;

        return null;
    }

    //
    //  ****    Public Key Field in Certificate Template
    //

    /** Sets the public key associated with this certificate.  This
     * public key will be set to the same as that given by the
     * PublicKey interface.
     * @param pubkey the key to use for this certificate.
     */
    public void setPublicKey(java.security.PublicKey pubkey)
            throws MessageException {
        CertTemplate certTemplate;

        // get the certificate template (always present)
        certTemplate = getCertificateTemplate();

        // Checked first so a null key fails with a clear message before encoding is attempted.
        if (pubkey == null)
            throw (new NullPointerException(PKIXLogFacility.getString("InvalidPublic_Key")));

        // create a subject public key info instance and fill it
        // with the good stuff
        SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
        try {
            // The key's standard encoded form is decoded into the SPKI structure; a decode failure
            // is logged and rethrown as MessageException.
            spki.decode(pubkey.getEncoded(), 2);
        } catch (java.io.IOException ex) {
            StaticLog.write
                (PKIXLogFacility.getFacility(),
                    2, ex);
            throw (new MessageException(ex.toString()));
        }

        // store the SPKI
        certTemplate.setValue(6, spki);
    }

    /** Gets the public key associated with this certificate.
     * @return the PublicKey instance for this certificate.
     */
    public java.security.PublicKey getPublicKey()
            throws MessageException {
        // get the certificate template (always present)
        CertTemplate certTemplate = getCertificateTemplate();

        SubjectPublicKeyInfo item = (SubjectPublicKeyInfo)
            certTemplate.getValue(6);
        //follow the public key and return it
        if (item != null) {
            try {
                // Fails with MessageException when the key's algorithm is not available on this
                // platform.
                return item.getKey();
            } catch (java.security.NoSuchAlgorithmException ex) {
                StaticLog.write
                    (PKIXLogFacility.getFacility(),
                        2, ex);
                throw (new MessageException(ex.toString()));
            }
        }

        return null;
    }

    //
    //  *****    Issuer Identifier Field in Certificate Template
    //

    /** Set the issuer identifier component of the certificate template.
     * @param id new Issuer Identifier.
     */
    public void setIssuerIdentifier(byte[] id) {
        CertTemplate certTemplate;

        // get the certificate template (always present)
        certTemplate = getCertificateTemplate();
        // The identifier bytes are stored as a bit string; the getter returns the raw bytes.
        certTemplate.setValue(7, new AsnBitString(id));
    }

    /** Return the current Issuer Identifier object in the CertTemplate
     * of this request.
     * @return the current Issuer Identifier, or null if none set.
     */
    public byte[] getIssuerIdentifier() {
        CertTemplate certTemplate;

        // get the certificate template (always present)
        certTemplate = getCertificateTemplate();

        AsnBitString item = (AsnBitString)
            certTemplate.getValue(7);

        // return the raw bits, or null if none are set
        if (item != null)
            return item.getRawValue();

        return null;
    }

    //
    //  *****    Subject Identifier Field in Certificate Template
    //

    /** Set the subject identifier component of the certificate template.
     * @param id new Subject Identifier.
     */
    public void setSubjectIdentifier(byte[] id) {
        CertTemplate certTemplate;

        // get the certificate template (always present)
        certTemplate = getCertificateTemplate();
        certTemplate.setValue(8, (new AsnBitString(id)));
    }

    /** Return the current Subject Identifier object in the CertTemplate
     * of this request.
     * @return the current Subject Identifier, or null if none set.
     */
    public byte[] getSubjectIdentifier() {
        CertTemplate certTemplate;

        // get the certificate template (always present)
        certTemplate = getCertificateTemplate();

        AsnBitString item = (AsnBitString)
            certTemplate.getValue(8);

        // return the raw bits, or null if none are set
        if (item != null)
            return item.getRawValue();

        return null;
    }

    //
    //  *****   Extensions Field in Certificate Template
    //

    /** Add the specified extension to the current set of certificate
     * extensions in this request.  If no extensions are currently set,
     * this call will create an extensions field and seed it with the
     * extension passed in here.
     * @param value the extension to place in the certificate.
     */
    public void addCertificateExtension(Extension value) {
        CertTemplate certTemplate;
        Extensions exts;
        int numExts;

        // get the certificate template (always present)
        certTemplate = getCertificateTemplate();

        // get the extensions
        exts = (Extensions)
            certTemplate.getValue(9);
        if (exts == null) {
            exts = new Extensions();
            certTemplate.setValue(9, exts) ;
        }

        // Appending at the current size adds the extension at the end, so index order is insertion
        // order.
        numExts = exts.size();
        exts.setValue(numExts, value);
    }

    /** Get the number of extensions that are currently set in the
     * request.
     * @return the number of extensions in the request.
     */
    public int getNumberCertificateExtensions() {
        CertTemplate certTemplate;
        Extensions exts;
        int numExts;
        certTemplate = getCertificateTemplate();

        // get the extensions
        exts = (Extensions)
            certTemplate.getValue(9);
        if (exts == null)
            return 0;

        numExts = exts.size();

        return numExts;
    }

    /** Get the extension specified by the index given to this call
     * @param index the index of the extension to fetch from the request.
     * @return the appropriate extension from this request.
     */
    public Extension getCertificateExtension(int index) {
        CertTemplate certTemplate;
        Extensions exts;

        // get the certificate template (always present)
        certTemplate = getCertificateTemplate();

        // get the extensions
        exts = (Extensions)
            certTemplate.getValue(9);
        if (exts != null) {
            // Valid indexes are 0 to getNumberCertificateExtensions()-1.
            return (Extension)exts.getValue(index);
        } else
            throw (new IllegalArgumentException( 
                PKIXLogFacility.getString("Extensions_Missing")));
    }

    //
    //  *****   Crl Entry Extensions Field
    //

    /** Get the Crl Entry Extensions present in the revocation detail,
     * or null if none are set.
     */
    public Extensions getCRLExtensions() {
        // Slot 3 of RevDetails holds the CRL entry extensions, kept apart from the certificate
        // template's extensions in slot 9.
        return (Extensions) details.getValue(3);
    }

    //
    //  *****   CRL Extensions field
    //

    /** Add the specified extension to the current set of CRL
     * extensions in this request.  If no extensions are currently set,
     * this call will create an extensions field and seed it with the
     * extension passed in here.
     * @param value the extension to place in the CRL.
     */
    public void addCRLExtension(Extension value) {
        Extensions exts;
        int numExts;

        // get the extensions
        exts = (Extensions)
            details.getValue(3);
        // The extensions holder is made lazily, so an unused field stays empty in the encoding.
        if (exts == null) {
            exts = new Extensions();
            details.setValue(3, exts);
        }

        numExts = exts.size();
        exts.setValue(numExts, value);
    }

    /** Get the number of CRL Entry extensions that are currently set in the
     * request.
     * @return the number of CRL extensions in the request.
     */
    public int getNumberCRLExtensions() {
        Extensions exts;
        int numExts;

        // get the extensions
        exts = (Extensions)
            details.getValue(3);
        if (exts == null)
            return 0;

        numExts = exts.size();

        return numExts;
    }

    /** Return the specified CRL Entry Extension, or throw an exception
     * if one is not present.  <code> getNumberCRLExtensions() </code>
     * will return the number of extensions.
     * The index passed into this method has range 0 .. numExtensions-1.
     * @return the appropriate extension from this CRL.
     */
    public Extension getCRLExtension(int index) {
        Extensions exts;

        // get the extensions
        exts = (Extensions)
            details.getValue(3);
        if (exts != null) {
            return (Extension)exts.getValue(index);
        } else
            throw (new IllegalArgumentException
                    (PKIXLogFacility.getString("Extensions_Missing")));
    }

    //
    //  *****    General routines
    //

    /** Returns the detail ASN.1 structure for this revocation detail.
     */
    public RevDetails getDetail() {
        return details;
    }
}
