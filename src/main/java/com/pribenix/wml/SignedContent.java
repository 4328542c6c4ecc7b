package com.pribenix.wml;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSetOfAny;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkix.pkix1explicit.Attribute;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Time;
import com.pribenix.security.DSAAsnSignature;
import com.pribenix.security.RandomManager;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.CharacterSets;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.SystemAccess;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;
import com.pribenix.wtls.WTLSCertificate;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;

/**
 * The SignedContent class is part of the implementation of WML.
 * The encode, and decode methods of the class allows binary encoding/decoding of the package.
 * The sign and verify methods allows signing and verification of the package.
 */
public class SignedContent implements com.pribenix.utils.Encodable
{
///////////////////////////////////////////////////////////////////////////////////////////////
// CONSTRUCTORS AND INITIALIZATION
///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor
     */
    public SignedContent()
    {
        super();
        // Until a signature and content info are set or decoded, encode throws, and so does
        // getPKCS7AuthAttributes for want of content info.
        contentInfo = null;
    } // end constructor


    /**
     * Constructor
     * 
     * @param versionToSet - version of the package
     * @param signatureToSet - signature of the package
     * @param signerInformation - signer info array
     * @param content - package content
     * @param authAttributes - authenticated attributes
     */
    public SignedContent(
        final int versionToSet,
        final SignatureInfo signatureToSet,
        final SignerInfo[] signerInformation,
        final ContentInfo content,
        final AuthenticatedAttribute[] authAttributes)
    {
        super();
        this.version = versionToSet;
        this.signature = signatureToSet;
        if (signerInformation != null)
        {
            for (int i = 0; i < signerInformation.length; i++)
            {
                // The array is copied reference by reference, so later changes to the array itself
                // do not reach this object. Null entries are copied too.
                signerInfo.addElement(signerInformation[i]);
            }
        }
        this.contentInfo = content;
        if (authAttributes != null)
        {
            for (int i = 0; i < authAttributes.length; i++)
            {
                authenticatedAttributes.addElement(authAttributes[i]);
            }
        }
    } // end constructor


    /**
     * Constructor
     * 
     * @param signerInformation - signer information
     */
    public SignedContent(final SignerInfo signerInformation)
    {
        super();
        version = 1;
        if (signerInformation != null)
        {
            signerInfo.addElement(signerInformation);
        }
        contentInfo = new ContentInfo();
        // A default authenticated attribute is added so getPKCS7AuthAttributes has a first element
        // to read.
        authenticatedAttributes.addElement(new AuthenticatedAttribute());
    } // end constructor


    /**
     * Constructor
     * 
     * @param signerInformationArray - signer information
     * @param content - package content
     */
    public SignedContent(final SignerInfo[] signerInformationArray, final ContentInfo content)
    {
        super();
        this.version = 1;
        if (signerInformationArray != null)
        {
            for (int i = 0; i < signerInformationArray.length; i++)
            {
                signerInfo.addElement(signerInformationArray[i]);
            }
        }
        this.contentInfo = content;
        // The default authenticated attribute is added here for the same reason as in the
        // single-signer constructor.
        authenticatedAttributes.addElement(new AuthenticatedAttribute());
    } // end constructor


    /**
     * Constructor
     * 
     * @param is - InputStream with encoded data to be used to populate member variables
     * @exception IOException - if an I/O error occurs reading from the stream
     * @exception EOFException - if this stream reaches the end before reading all the content information
     */
    public SignedContent(final InputStream is)
        throws IOException, EOFException
    {
        super();
        // Instance field initialisers run before this call, so decode sees empty signer and
        // attribute lists and a null signature and content info.
        decode(is);
    } // end constructor


///////////////////////////////////////////////////////////////////////////////////////////////
// PUBLIC METHODS
///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Populate a SignedContent from an InputStream
     * 
     * @param is - InputStream with encoded data to be used to populate this SignedContent
     * @return number of bytes that were read
     * @exception IOException thrown if an I/O error occurs reading from the stream
     */
    @Override
    public long decode(final InputStream is)
        throws IOException
    {
        TLSInputStream iStream = (is instanceof TLSInputStream) ? (TLSInputStream) is
                                                               : new TLSInputStream(is);
        long packageLength = 0L;
        version = iStream.readUInt8();
        packageLength += 1L;
        // An existing SignatureInfo is reused and decoded into rather than replaced. The same
        // holds for contentInfo below.
        if (signature == null)
        {
            signature = new SignatureInfo();
        }
        packageLength += signature.decode(iStream);
        int dataLength = iStream.readUInt16();
        // The declared list length is added, not the bytes actually read. The check after the loop
        // makes the two equal whenever decode returns.
        packageLength += 2 + dataLength; // 2 -> length field for SignerInfoList
        signerInfo.removeAllElements();
        while (dataLength > 0)
        {
            SignerInfo tempSignerInfo = new SignerInfo();
            // Each record's byte count is taken off the declared length. For example, a length of
            // 40 holding records of 25 and 15 bytes ends at exactly 0. If the second record were
            // 20 bytes, the result would be -5 and the check below would throw.
            dataLength -= tempSignerInfo.decode(iStream);
            signerInfo.addElement(tempSignerInfo);
        } // end while there are more signer info records
        // A negative remainder means the last record ran past the declared list length.
        if (dataLength != 0)
        {
            throw new IOException(WMLLogFacility.getString("WML_InvalidSignerInfoSize",
                                                           new Object[] { String.valueOf(dataLength) }));
        }
        if (contentInfo == null)
        {
            contentInfo = new ContentInfo();
        }
        packageLength += contentInfo.decode(iStream);
        // The attribute list has a one-byte length prefix, unlike the two-byte signer list prefix,
        // and is checked the same way.
        dataLength = iStream.readUInt8();
        packageLength += 1 + dataLength;
        authenticatedAttributes.removeAllElements();
        while (dataLength > 0)
        {
            AuthenticatedAttribute tempAuthAttributes = new AuthenticatedAttribute();
            dataLength -= tempAuthAttributes.decode(iStream);
            authenticatedAttributes.addElement(tempAuthAttributes);
        } // end while there are more authenticated attributes to decode
        if (dataLength != 0)
        {
            throw new IOException(WMLLogFacility.getString("WML_InvalidAuthAttributeSize",
                                                           new Object[] { String.valueOf(dataLength) }));
        }
        return packageLength;
    } // end method decode


    /**
     * Returns the authenticated attributes
     * 
     * @return the authenticated attributes
     */
    public java.util.Enumeration getAuthenticatedAttributes()
    {
        return authenticatedAttributes.elements();
    } // end method getAuthenticatedAttributes


    /**
     * Returns the content info
     * 
     * @return the content info
     */
    public ContentInfo getContentInfo()
    {
        return contentInfo;
    } // end method getContentInfo


    /**
     * Returns the signature
     * 
     * @return the signature bytes, or null if no signature info is set
     */
    public byte[] getSignature()
    {
        if (signature != null)
        {
            return signature.getSignature();
        }
        else
        {
            return null;
        }
    } // end method getSignature


    /**
     * Returns the signature algorithm
     * 
     * @return the signature algorithm, or -1 if no signature info is set
     */
    public int getSignatureAlgorithm()
    {
        if (signature != null)
        {
            return signature.getSignatureAlgorithm();
        }
        else
        {
            return -1;
        }
    } // end method getSignatureAlgorithm


    /**
     * Returns the signature info
     * 
     * @return the signature info
     */
    public SignatureInfo getSignatureInfo()
    {
        return signature;
    } // end method getSignatureInfo


    /**
     * Returns the signer infos
     * 
     * @return the signer infos
     */
    public java.util.Enumeration getSignerInfo()
    {
        return signerInfo.elements();
    } // end method getSignerInfo


    /**
     * Returns the version
     * 
     * @return the version
     */
    public int getVersion()
    {
        return version;
    } // end method getVersion


    /**
     * Encode a SignedContent to an OutputStream
     * 
     * @param os - output stream to encode SignedContent to
     * @return number of bytes written to OutputStream
     * @exception IOException - if an I/O error occurs writing to the stream
     */
    public long encode(final OutputStream os)
        throws IOException
    {
        TLSOutputStream oStream = (os instanceof TLSOutputStream) ? (TLSOutputStream) os
                                                                 : new TLSOutputStream(os);
        long contentLength = 0L;
        oStream.writeUInt8(version);
        contentLength += 1L;
        if (signature != null)
        {
            contentLength += signature.encode(oStream);
        }
        else
        {
            // The version byte has already been written when this throws, so the stream holds a
            // partial encoding.
            throw new IOException(WMLLogFacility.getString("WML_SignatureIsNull"));
        }
        int dataLength = 0;
        // This counts the two-byte signer list length prefix. The records themselves are counted
        // from their encode results below.
        contentLength += 2L;
        if (!signerInfo.isEmpty())
        {
            for (int i = 0; i < signerInfo.size(); i++)
            {
                // The prefix is the sum of size() over all records, so it must match the bytes
                // their encode methods write.
                dataLength += ((SignerInfo) signerInfo.elementAt(i)).size();
            }
            if (dataLength > 65536)
            {
                throw new IOException(WMLLogFacility.getString("WML_SignerInfoSizeViolation",
                                                               new Object[] { String.valueOf(dataLength) }));
            }
            oStream.writeUInt16(dataLength);
            for (int i = 0; i < signerInfo.size(); i++)
            {
                contentLength += ((SignerInfo) signerInfo.elementAt(i)).encode(oStream);
            }
        }
        else
        {
            // An empty signer list is still written, as a zero length prefix.
            oStream.writeUInt16(dataLength);
        } // end if signerInfo is empty
        if (contentInfo != null)
        {
            contentLength += contentInfo.encode(oStream);
        }
        else
        {
            // Output written before this point stays in the stream when this throws.
            throw new IOException(WMLLogFacility.getString("WML_ContentInfoIsNull"));
        }
        dataLength = 0;
        // This counts the one-byte attribute list length prefix. The attributes themselves are
        // counted from their encode results.
        contentLength += 1L;
        if (!authenticatedAttributes.isEmpty())
        {
            for (int i = 0; i < authenticatedAttributes.size(); i++)
            {
                dataLength += ((AuthenticatedAttribute) authenticatedAttributes.elementAt(i)).size();
            }
            if (dataLength > 256)
            {
                throw new IOException(WMLLogFacility.getString("WML_AuthAttributesSizeViolation",
                                                               new Object[] { String.valueOf(dataLength) }));
            }
            oStream.writeUInt8(dataLength);
            for (int i = 0; i < authenticatedAttributes.size(); i++)
            {
                contentLength += ((AuthenticatedAttribute) authenticatedAttributes.elementAt(i)).encode(oStream);
            }
        }
        else
        {
            // An empty attribute list is still written, as a zero length byte.
            oStream.writeUInt8(dataLength);
        } // end if authenticatedAttributes is empty
        return contentLength;
    } // end method encode


    /**
     * This function is a short-cut method. This method will create a package that follows 
     * PKCS7 signature requirements where the package was signed using the authenticated attributes.
     * This method uses the authenticated attributes to create a byte stream.
     * 
     * @return byte array of the encoded package
     * @exception IOException - if an I/O error occurs creating the byte stream
     */
    public byte[] getPKCS7AuthAttributes()
        throws IOException
    {
        if (contentInfo != null)
        {
            if ((authenticatedAttributes != null) && !authenticatedAttributes.isEmpty())
            {
                Attributes out = new Attributes();
                Attribute currentAttribute = null;
                AsnSetOfAny values = new AsnSetOfAny();
                // The ContentType attribute always names the PKCS #7 data content type, whatever
                // ContentInfo holds.
                values.addValue(new AsnObjectId("1.2.840.113549.1.7.1"));
                currentAttribute = new Attribute("ContentType", values);
                out.addValue(currentAttribute);
                // Only the first authenticated attribute is read, even when decode has filled the
                // list with several. Type 1 adds a SigningTime attribute; any other type adds a
                // RandomNonce built from the signer nonce.
                AuthenticatedAttribute auth = (AuthenticatedAttribute) authenticatedAttributes.firstElement();
                if (auth.getAttributeType() == 1)
                {
                    values = new AsnSetOfAny();
                    values.addValue(new Time(auth.getTime()));
                    currentAttribute = new Attribute("SigningTime", values);
                }
                else
                {
                    values = new AsnSetOfAny();
                    values.addValue(new AsnOctetString(auth.getSignerNonce()));
                    currentAttribute = new Attribute("RandomNonce", values);
                }
                out.addValue(currentAttribute);
                try
                {
                    values = new AsnSetOfAny();
                    // The MessageDigest attribute is taken over one of three sources, chosen here.
                    // With contentinfo.usage set to content_info, the whole encoded ContentInfo is
                    // digested. Otherwise the content's own data bytes are used if present, and
                    // failing that the bytes last given to setContent. The usage file must define
                    // contentinfo.usage, since its value is trimmed without a null check.
                    if (contentInfoUsage.getProperty(CONTENT_INFO_USAGE).trim().equalsIgnoreCase(USE_CONTENT_INFO))
                    {
                        tbsContent = ArrayUtils.encode(contentInfo);
                    }
                    else if (contentInfo.isContentPresent())
                    {
                        // The data bytes are decoded and re-encoded with the character set
                        // numbered by default.content.encoding, which must parse as an integer.
                        // The digest therefore covers the bytes that charset produces, which can
                        // differ from the stored bytes when they are not valid in it.
                        tbsContent = (new String(contentInfo.getDataContent(),
                                                 CharacterSets.getJavaConverterName(Integer.parseInt(contentInfoUsage.getProperty(DEFAULT_CONTENT_ENCODING)))).getBytes(CharacterSets.getJavaConverterName(Integer.parseInt(contentInfoUsage.getProperty(DEFAULT_CONTENT_ENCODING)))));
                    }
                    else if (tbsContent == null)
                    {
                        // This is reached only when ContentInfo holds no content and setContent
                        // was never called. The first two branches overwrite tbsContent, so a
                        // value given to setContent is used only while ContentInfo carries no
                        // content.
                        throw new IOException(WMLLogFacility.getString("WML_NoContentFound"));
                    }
                    // A NoSuchAlgorithmException from the SHA1 lookup is logged and rethrown as an
                    // IOException.
                    values.addValue(new AsnOctetString(SecurityUtils.getMessageDigest("SHA1").digest(tbsContent)));
                    currentAttribute = new Attribute("MessageDigest", values);
                    out.addValue(currentAttribute);
                }
                catch (NoSuchAlgorithmException e)
                {
                    StaticLog.write(WMLLogFacility.getFacility(), 2, e);
                    throw new IOException(e.toString());
                }
                return out.encode(2);
            }
            else
            {
                throw new IOException(WMLLogFacility.getString("WML_NoAuthAttributesPresent"));
            }
        }
        else
        {
            throw new IOException(WMLLogFacility.getString("WML_ContentInfoIsNull"));
        }
    } // end method getPKCS7AuthAttributes


    /**
     * Set the content data that the authenticated attributes refer to. It is used when
     * contentInfo holds no content of its own.
     * 
     * @param content - the content data it refers to
     */
    public void setContent(final byte[] content)
    {
        if (content == null)
        {
            throw new IllegalArgumentException(WMLLogFacility.getString("WML_NoContentFound"));
        }
        // The array reference is kept as given, so later changes to it change what gets digested.
        tbsContent = content;
    } // end method setContent


    /**
     * Sign using an initialized Signature object
     * 
     * @param sigObj - Signature object
     * @param pointSize - the point size used in the generation of the signature
     * @exception IOException - if signing fails
     */
    public void sign(final Signature sigObj, final int pointSize)
        throws IOException
    {
        try
        {
            // Signing and verify(Signature) both feed exactly the bytes from
            // getPKCS7AuthAttributes, not the content itself. Any change there alters what both
            // sides compute and must keep them identical.
            sigObj.update(getPKCS7AuthAttributes());
            if (signature == null)
            {
                signature = new SignatureInfo();
            }
            // ECDSA is recognised by a case-insensitive substring of the algorithm name. Only then
            // is pointSize used, to turn the ASN.1 signature into the raw form that gets stored.
            if (sigObj.getAlgorithm().toUpperCase().indexOf("ECDSA") >= 0)
            {
                generateECDSASignature(sigObj, pointSize);
            }
            else
            {
                // Non-ECDSA signatures are stored exactly as the Signature object produced them.
                signature.set(signature.getSignatureAlgorithm(sigObj.getAlgorithm()), sigObj.sign());
            }
        }
        catch (Exception e)
        {
            StaticLog.write(WMLLogFacility.getFacility(), 2, e);
            // Every failure, including an IOException from getPKCS7AuthAttributes, is rethrown as
            // a new IOException carrying only the original's toString text.
            throw new IOException(e.toString());
        }
    } // end method sign


    /**
     * Sign using the passed in algorithm and private key
     * 
     * @param algorithm - the algorithm used to sign
     * @param privateKey - the private key
     * @exception IOException - if signing fails
     */
    public void sign(final String algorithm, final PrivateKey privateKey)
        throws IOException
    {
        Signature sigObj = null;
        SecureRandom random = RandomManager.getInstance().getRandomInstance();
        try
        {
            sigObj = SecurityUtils.getSignature(algorithm);
            sigObj.initSign(privateKey, random);
            if (algorithm.toUpperCase().indexOf("ECDSA") >= 0)
            {
                sign(sigObj, DSAAsnSignature.getPointOrderSize(privateKey));
            }
            else
            {
                // 21 is read only on the ECDSA path of sign(Signature, int), which this branch is
                // meant to avoid.
                sign(sigObj, 21);
            }
        }
        catch (NoSuchAlgorithmException e)
        {
            StaticLog.write(WMLLogFacility.getFacility(), 2, e);
            throw new IOException(e.toString());
        }
        catch (InvalidKeyException e)
        {
            StaticLog.write(WMLLogFacility.getFacility(), 2, e);
            throw new IOException(e.toString());
        }
    } // end method sign


    /**
     * Get a String representation of this object
     * 
     * @param indentSize - the indent to prepend to each line beyond the left margin (Must be 0 or greater)
     * @return String representation of the object
     */
    public String toString(final int indentSize)
    {
        String indent1 = Indent.indent(indentSize);
        String indent2 = Indent.indent(indentSize + 2);
        String indent3 = Indent.indent((indentSize + 2) + 2);
        StringBuffer out = new StringBuffer();
        out.append(indent1).append("struct (SignedContent) {").append(nl);
        out.append(indent2).append("uint8 version (").append(version).append(")").append(nl);
        out.append(indent2).append("Signature signature (").append(nl);
        if (signature != null)
        {
            out.append(signature.toString(indentSize + 4));
        }
        out.append(indent2).append(")").append(nl);
        out.append(indent2).append("SignerInfo signer_infos<0..2^16-1> (").append(nl);
        if (!signerInfo.isEmpty())
        {
            for (int i = 0; i < signerInfo.size(); i++)
            {
                out.append(((SignerInfo) signerInfo.elementAt(i)).toString(indentSize + 4));
            }
        }
        out.append(indent2).append(")").append(nl);
        out.append(indent2).append("ContentInfo content_info (").append(nl);
        if (contentInfo != null)
        {
            out.append(contentInfo.toString(indentSize + 4));
        }
        out.append(indent2).append(")").append(nl);
        out.append(indent2).append("SignerInfo signer_infos<0..2^16-1> (").append(nl);
        if (!authenticatedAttributes.isEmpty())
        {
            for (int i = 0; i < authenticatedAttributes.size(); i++)
            {
                out.append(((AuthenticatedAttribute) authenticatedAttributes.elementAt(i)).toString(indentSize + 4));
            }
        }
        out.append(indent2).append(")").append(nl);
        out.append(indent1).append("}").append(nl);
        return out.toString();
    } // end method toString


    /**
     * Returns a friendly string representation of the object
     * @param indentSize - number of indent spaces to prepend to this method's output
     * @return friendly string representation
     */
    public String toFriendlyString(final int indentSize)
    {
        String prefix = com.pribenix.utils.Indent.indent(indentSize);

        StringBuffer buf = new StringBuffer();

        buf.append(prefix).append(VERSION).append(version).append(nl);
        buf.append(prefix).append(SIGNATURE);
        if (signature != null)
        {
            buf.append(nl).append(signature.toString(indentSize + 2));
        }
        else
        {
            buf.append(NULL_VALUE).append(nl);
        }

        buf.append(prefix).append(SIGNER_INFO);
        if (signerInfo.isEmpty())
        {
            buf.append(NULL_VALUE).append(nl);
        }
        else
        {
            buf.append(nl);
            for (int i = 0; i < signerInfo.size(); i++)
            {
                buf.append(((SignerInfo) signerInfo.elementAt(i)).toString(indentSize + 2));
            }
        }

        buf.append(prefix).append(CONTENT_INFO);
        if (contentInfo != null)
        {
            buf.append(nl).append(contentInfo.toString(indentSize + 2));
        }
        else
        {
            buf.append(NULL_VALUE).append(nl);
        }

        buf.append(prefix).append(AUTHENTICATED_ATTRIBUTES);
        if (authenticatedAttributes.isEmpty())
        {
            buf.append(NULL_VALUE).append(nl);
        }
        else
        {
            buf.append(nl);
            for (int i = 0; i < authenticatedAttributes.size(); i++)
            {
                buf.append(((AuthenticatedAttribute) authenticatedAttributes.elementAt(i)).toString(indentSize + 2));
            }
        }

        return buf.toString();
    }


    /**
     * Verify this signed package with the passed in key
     * 
     * @param key - the verification key
     * @return true if signature is valid
     * @exception IOException - if verification cannot be performed
     */
    public boolean verify(final PublicKey key)
        throws IOException
    {
        Signature sigObj = null;
        try
        {
            if (signature == null)
            {
                throw new IOException(WMLLogFacility.getString("WML_SignatureIsNull"));
            }
            // An algorithm value of 0 yields false without building a Signature object, not an
            // exception.
            if (signature.getSignatureAlgorithm() == 0)
            {
                return false;
            }
            sigObj = SecurityUtils.getSignature(signature.getSignatureAlgorithmName());
            sigObj.initVerify(key);
            return verify(sigObj);
        }
        catch (Exception e)
        {
            StaticLog.write(WMLLogFacility.getFacility(), 2, e);
            throw new IOException(e.toString());
        }
    } // end method verify


    /**
     * Verify using the initialized Signature object
     * 
     * @param sigObj - the initialized Signature Object
     * @return true if the signature is valid
     * @exception IOException - if verification cannot be performed
     */
    public boolean verify(final Signature sigObj)
        throws IOException
    {
        try
        {
            sigObj.update(getPKCS7AuthAttributes());
            // On verification ECDSA is recognised by the stored algorithm code 2, not by name. The
            // raw stored form is wrapped back into ASN.1 first, mirroring generateECDSASignature,
            // so the two tests must keep agreeing.
            if (signature.getSignatureAlgorithm() == 2)
            {
                return verifyECDSASignature(sigObj);
            }
            else
            {
                return sigObj.verify(signature.getSignature());
            }
        }
        catch (SignatureException e)
        {
            StaticLog.write(WMLLogFacility.getFacility(), 2, e);
            throw new IOException(e.toString());
        }
    } // end method verify


    /**
     * Verify this SignedContent by extracting the public key from the signer info
     * 
     * @return true if signature is valid
     * @exception IOException - if no supported signer info is present or verification fails
     */
    public boolean verify()
        throws IOException
    {
        try
        {
            if (signerInfo.isEmpty())
            {
                throw new IOException(WMLLogFacility.getString("WML_SignerInfoIsNull"));
            }
            java.util.Enumeration signers = signerInfo.elements();
            SignerInfo currentSigner = null;
            String exceptionMsg = "";
            while (signers.hasMoreElements())
            {
                currentSigner = (SignerInfo) signers.nextElement();
                // The first signer of type 2 or 3 settles the result, and later signers are never
                // tried, even if it returns false. Signers of unsupported types are skipped. Only
                // the last skipped signer's message reaches the exception at the end.
                switch (currentSigner.getSignerInfoType())
                {
                    case 2: // WTLS certificate
                        WTLSCertificate wtlsCert = new WTLSCertificate(new ByteArrayInputStream(currentSigner.getSignerInfo()));
                        if (wtlsCert != null)
                        {
                            return verify(wtlsCert.getPublicKey());
                        }
                        throw new IOException(WMLLogFacility.getString("WML_WtlsCertificateIsNull"));
                    case 3: // X.509 certificate
                        Certificate x509Cert = new Certificate();
                        x509Cert.decode(currentSigner.getSignerInfo(), 2);
                        return verify(x509Cert.getPublicKey());
                    default:
                        exceptionMsg = WMLLogFacility.getString("WML_SignerInfoTypeNotSupported",
                                                                new Object[] { new Integer(currentSigner.getSignerInfoType()) });
                        break;
                }
            }
            // This is reached when no signer has a supported type. exceptionMsg then holds the
            // message for the last unsupported signer.
            throw new IOException(exceptionMsg);
        }
        catch (java.security.NoSuchAlgorithmException e)
        {
            StaticLog.write(WMLLogFacility.getFacility(), 2, e);
            throw new IOException(e.toString());
        }
    } // end method verify


///////////////////////////////////////////////////////////////////////////////////////////////
// PRIVATE METHODS
///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Private function used to convert the signature from ASN encoding to raw format
     * 
     * @param sigToVerify - the initialized signature object
     * @param pointOrderSize - the point size used to generate the signature
     * @exception IOException - if signing fails
     */
    private void generateECDSASignature(final Signature sigToVerify, final int pointOrderSize)
        throws IOException
    {
        try
        {
            DSAAsnSignature asnSig = new DSAAsnSignature();
            byte[] tempSig = sigToVerify.sign();
            try
            {
                // If the produced signature does not decode as ASN.1, it is stored unchanged
                // instead of being converted.
                asnSig.decode(tempSig, 2);
                signature.set(signature.getSignatureAlgorithm(sigToVerify.getAlgorithm()),
                              DSAAsnSignature.getRawECDSASignature(tempSig, pointOrderSize));
            }
            catch (AsnException ae)
            {
                // Not ASN encoded, keep the signature as produced
                signature.set(signature.getSignatureAlgorithm(sigToVerify.getAlgorithm()), tempSig);
            }
        }
        catch (SignatureException e)
        {
            StaticLog.write(WMLLogFacility.getFacility(), 2, e);
            throw new IOException(e.toString());
        }
        catch (Exception e)
        {
            StaticLog.write(WMLLogFacility.getFacility(), 2, e);
            throw new IOException(e.toString());
        }
    } // end method generateECDSASignature


    /**
     * Private function used to convert the signature from raw format to ASN format
     * 
     * @param sigToVerify - the initialized signature object
     * @return true if the signature was valid
     * @exception IOException - if verification fails
     */
    private boolean verifyECDSASignature(final Signature sigToVerify)
        throws IOException
    {
        try
        {
            return sigToVerify.verify(DSAAsnSignature.getAsnECDSASignature(signature.getSignature()));
        }
        catch (SignatureException e)
        {
            StaticLog.write(WMLLogFacility.getFacility(), 2, e);
            throw new IOException(e.toString());
        }
        catch (AsnException e)
        {
            StaticLog.write(WMLLogFacility.getFacility(), 2, e);
            throw new IOException(e.toString());
        }
    } // end method verifyECDSASignature


///////////////////////////////////////////////////////////////////////////////////////////////
// CONSTANTS
///////////////////////////////////////////////////////////////////////////////////////////////

    // property file constants

    /** Use raw content */
    private static final String USE_RAW_CONTENT = "raw_content";

    /** Use content info */
    private static final String USE_CONTENT_INFO = "content_info";

    /** Property key selecting which content is digested */
    private static final String CONTENT_INFO_USAGE = "contentinfo.usage";

    /** Content default encoding */
    private static final String DEFAULT_CONTENT_ENCODING = "default.content.encoding";

        // END property file constants

///////////////////////////////////////////////////////////////////////////////////////////////
// INTERNAL SYMBOL TABLE
///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * VERSION
     * int
     */
    private int version = 1;

    /**
     * SIGNATURE
     * Signature
     */
    private SignatureInfo signature = null;

    /**
     * SIGNER_INFO
     * SignerInfo
     */
    private java.util.Vector signerInfo = new java.util.Vector(1, 1);

    /**
     * CONTENT_INFO
     * ContentInfo
     */
    private ContentInfo contentInfo = null;

    /**
     * AUTHENICATED_ATTRIBUTES
     * AuthenticatedAttributes
     */
    private java.util.Vector authenticatedAttributes = new java.util.Vector(1, 1);

    /** Content data digested into the authenticated attributes */
    private byte[] tbsContent = null;

/////////////////////////////////////////////////////////////////////////////////////////////
// STATIC VARIABLES
/////////////////////////////////////////////////////////////////////////////////////////////

    private static final String MAP_LOCATION = "pribenix.ContentInfoUsage";
    private static final String DEF_MAP_LOC = "com/pribenix/config/wml/ContentInfo.usage";
    private static java.util.Properties contentInfoUsage = new java.util.Properties();

    static
    {
        String tempLocation = DEF_MAP_LOC;
        try
        {
            // A system property may point to another usage file. A SecurityException keeps the
            // built-in location.
            tempLocation = SystemAccess.getSystemAccess().getProperty(MAP_LOCATION, DEF_MAP_LOC);
        }
        catch (SecurityException se)
        { /* keep the default location */
        }
        try
        {
            java.io.InputStream is = com.pribenix.utils.ApplicationUtils.getResource(tempLocation);
            // With no resource found, the properties stay empty, and the first
            // getPKCS7AuthAttributes call fails on the missing usage key.
            if (is == null)
            {
                StaticLog.write(WMLLogFacility.getFacility(), 2, "WML_ContentInfoUsageFileNotFound",
                                new Object[] { tempLocation });
            }
            else
            {
                contentInfoUsage.load(is);
                is.close();
            }
        }
        catch (Throwable t)
        {
            // Any failure while loading is only logged, so the class still loads with whatever
            // properties were read.
            StaticLog.write(WMLLogFacility.getFacility(), 2, "WML_ErrorReadingContentInfoUsageFile",
                            new Object[] { tempLocation });
            StaticLog.write(WMLLogFacility.getFacility(), 2, t);
        }
    } // end static

    private static final String nl = StringUtils.NL;
    private static final String NULL_VALUE = WMLLogFacility.getString("WML_Null");
    private static final String VERSION = WMLLogFacility.getString("WML_Version");
    private static final String SIGNATURE = WMLLogFacility.getString("WML_Signature");
    private static final String SIGNER_INFO = WMLLogFacility.getString("WML_SignerInfo");
    private static final String CONTENT_INFO = WMLLogFacility.getString("WML_ContentInfo");
    private static final String AUTHENTICATED_ATTRIBUTES = WMLLogFacility.getString("WML_AuthenticatedAttributes");

} // end class SignedContent
