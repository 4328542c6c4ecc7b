/*
 * Builds and reads a PKCS#7 enveloped-data sequence whose members sit at fixed indexes: 0 the
 * version, 1 the recipient infos, 2 the encrypted content info. The encrypting constructors pick
 * the cipher, let the inherited encryptContent return ciphertext and parameters, and store them.
 * Recipients are then added, each wrapping the inherited raw_enc_key for one certificate. Reading
 * finds the caller's RecipientInfo by issuer and serial number and unwraps the content key through
 * it, and getContent decrypts and rebuilds the inner content.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Name;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class EnvelopedData extends BaseEnvelopedData {

    public static final String VERSION = "Version";
    public static final String RECIPIENT_INFOS = "Recipient Infos";
    public static final String CONTENT_INFO = "Encrypted Content Info";

    /**
     * Member order fixes the indexes used by setValue and getValue throughout. The cache fields
     * below have no initializers, so the Class values stored while info is built are kept; adding
     * "= null" to them would reset them afterwards.
     */
    private static AsnMember[] info =
    {
	new AsnMember(EnvelopedData.asnIntegerClass == null ?
		      (EnvelopedData.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")) : EnvelopedData.asnIntegerClass,
		      VERSION, false),
	new AsnMember(EnvelopedData.recipientInfosClass == null ?
	(EnvelopedData.recipientInfosClass = loadClass("com.pribenix.pkcs.pkcs7.RecipientInfos")) : EnvelopedData.recipientInfosClass,
		      RECIPIENT_INFOS, false),
	new AsnMember(EnvelopedData.encryptedContentInfoClass == null ?
	(EnvelopedData.encryptedContentInfoClass = loadClass("com.pribenix.pkcs.pkcs7.EncryptedContentInfo")) : EnvelopedData.encryptedContentInfoClass,
		      CONTENT_INFO, false)
    };

    // class for loading
    static Class asnIntegerClass;
    static Class recipientInfosClass;
    static Class encryptedContentInfoClass;

    public EnvelopedData()
    {
	super(info);
    }

    /**
     * Wraps content that is already encrypted. This constructor generates no content key, so
     * recipients are added as ready RecipientInfo objects.
     */
    public EnvelopedData(String ctype, String encAlg, AlgorithmParameters encAlgParams,
			 byte[] encryptedCont)
    {
	super(info);
	setValue(0, new AsnInteger(0));
	setValue(1, new RecipientInfos());
	setValue(2, new EncryptedContentInfo(ctype, encAlg, encAlgParams, encryptedCont));
    }

    public void addRecipient(RecipientInfo recipient)
    {
	((RecipientInfos) getValue(1)).addValue(recipient);
    }

    public EnvelopedData(String encAlg, int keyLen, AlgorithmParameters encAlgParams, byte[] clearText)
	throws NoSuchAlgorithmException,
	InvalidAlgorithmParameterException,
	NoSuchPaddingException,
	IllegalBlockSizeException
    {
	 this(encAlg, encAlgParams, keyLen, "Data", new AsnOctetString(clearText));
    }

    /**
     * Here ctype goes to encryptContent, while the content type recorded in the encrypted content
     * info is fixed at "Data".
     */
    public EnvelopedData(String encAlg, String providerName, int keyLen,
			 String ctype, AlgorithmParameters encAlgParams, byte[] clearText)
	throws NoSuchAlgorithmException,
	NoSuchProviderException,
	InvalidAlgorithmParameterException,
	NoSuchPaddingException,
	IllegalBlockSizeException	
    {
	this(encAlg, providerName, encAlgParams,
	     keyLen, ctype, "Data", new AsnOctetString(clearText));
    }

    /**
     * The recorded content type is derived from clearText by findCT, which is also given
     * "ContentInfos".
     */
    public EnvelopedData(String encAlg, int keyLen, 
			 AlgorithmParameters encAlgParams, AsnObject clearText)
	throws NoSuchAlgorithmException,
	InvalidAlgorithmParameterException,
	NoSuchPaddingException,
	IllegalBlockSizeException
    {
	this(encAlg, encAlgParams, keyLen,
	     findCT(clearText, "ContentInfos"),
	     clearText);
    }

    public EnvelopedData(String encAlg, String providerName, int keyLen, 
			 String ctype, AlgorithmParameters encAlgParams, AsnObject clearText)
	throws NoSuchAlgorithmException,
	NoSuchProviderException,
	InvalidAlgorithmParameterException,
	NoSuchPaddingException,
	IllegalBlockSizeException
    {
	this(encAlg, providerName, encAlgParams,
	     keyLen, ctype, findCT(clearText, "ContentInfos"),
	     clearText);
    }

    /**
     * Shared by the constructors that take no provider: it sets version 0 and an empty recipient
     * set, then stores the encrypted content. A null encAlg falls back to DESede, which is also
     * the name recorded.
     */
    private EnvelopedData(String encAlg, AlgorithmParameters encAlgParams,
			  int keyLen, String ctype, AsnObject clearText)
	throws NoSuchAlgorithmException,
	InvalidAlgorithmParameterException,
	NoSuchPaddingException,
	IllegalBlockSizeException
    {
	super(info);
	setValue(0, new AsnInteger(0));
	setValue(1, new RecipientInfos());

	String algName;
	if (encAlg == null) {
	    algName = "DESede";
	} else {
	    algName = encAlg;
	}

	// ret[0] is the ciphertext and ret[1] the AlgorithmParameters, as the casts below require.
	Object[] ret = encryptContent(clearText, algName, encAlgParams, keyLen);
	setValue(2, new EncryptedContentInfo(ctype,
					     algName,
					     (AlgorithmParameters)ret[1],
					     (byte[])ret[0]));
    }

    /**
     * ctype is what encryptContent receives, while outerCTString is the type recorded in the
     * encrypted content info.
     */
    private EnvelopedData(String encAlg, String providerName, 
			  AlgorithmParameters encAlgParams,
			  int keyLen, String ctype, String outerCTString, AsnObject clearText)
	throws NoSuchAlgorithmException,
	NoSuchProviderException,
	InvalidAlgorithmParameterException,
	NoSuchPaddingException,
	IllegalBlockSizeException
    {
	super(info);
	setValue(0, new AsnInteger(0));
	setValue(1, new RecipientInfos());

	String algName;
	if (encAlg == null) {
	    algName = "DESede";
	} else {
	    algName = encAlg;
	}

	Object[] ret = encryptContent(clearText, algName, providerName, encAlgParams, keyLen, ctype);
	setValue(2, new EncryptedContentInfo(outerCTString,
					     algName,
					     (AlgorithmParameters)ret[1],
					     (byte[])ret[0]));
    }

    /**
     * An octet string contributes its raw value. Any other object contributes its encoding with
     * the outer tag and length header stripped, leaving only the contents octets.
     */
    protected byte[] getCipherFood(AsnObject clearText)
	throws IllegalArgumentException
    {
	byte[] bytes = null;

	if (clearText instanceof AsnOctetString) {
	    return ((AsnOctetString)clearText).getValue();
	}

	try {
	    bytes = clearText.encode(2);
	} catch (IOException e) {
	    PKCS7LogFacility.log(5, e);
	    throw new IllegalArgumentException(e.toString());
	}
	int offset = 0;

	// When the low five bits of the identifier octet are all ones, the tag number continues in
	// bytes with the high bit set, and the loop stops after consuming the last one, whose high bit
	// is clear.
	byte c = bytes[offset++];
	if ((c & 0x1f) == 0x1f) {
	    do { c = bytes[offset++];} while (c<0); // skip all tags
	}

	// A short-form length is this one byte; in long form its low seven bits count the length bytes
	// that follow. Example: for 30 82 01 00 the offset is 1 after the tag, 2 after 0x82, then 2 +
	// 2 = 4, so contents start at byte 4.
	c = bytes[offset++];
	if (c < 0) {
	    offset += bytes[offset-1] & 0x7f;
	} // skip length if more than one byte
	byte[] ret = new byte[bytes.length - offset];
	System.arraycopy(bytes, offset, ret, 0, ret.length);
	return ret;
    }

    //
    // util methods for outside
    //
    public void addRecipient(Certificate cert,
			     String keyEncAlg, AlgorithmParameters keyEncAlgParams)
	throws NoSuchAlgorithmException,
	NoSuchPaddingException,
	IllegalBlockSizeException,
	InvalidKeyException,
	InvalidAlgorithmParameterException
    {
	// Without the inherited plain content key there is nothing to wrap for this recipient, so no
	// entry is added and IllegalStateException is thrown.
	if (raw_enc_key == null) {
	    throw new IllegalStateException(PKCS7LogFacility.format("ED_NoEncKey"));
	}

	addRecipient(new RecipientInfo(cert, raw_enc_key, keyEncAlg, keyEncAlgParams));
    }

    public String getContentType()
    {
	return ((EncryptedContentInfo)getValue(2)).getContentType();
    }

    /**
     * Takes member 1 of each RecipientInfo in set order; an empty set gives an empty array.
     */
    public IssuerAndSerialNumber[] getRecipientList()
    {
	RecipientInfos rs = (RecipientInfos)getValue(1);
	IssuerAndSerialNumber[] ret = new IssuerAndSerialNumber[rs.size()];
	for (int i=0; i<ret.length; i++) {
	    ret[i] = (IssuerAndSerialNumber)(((RecipientInfo)(rs.getValue(i))).getValue(1));
	}

	return ret;
    }

    /**
     * The matching entry unwraps its key with myKey for the key algorithm recorded in the
     * encrypted content info; if no entry matches, IllegalArgumentException is raised.
     */
    public SecretKey getKey(Certificate myCert, 
			    PrivateKey myKey, String providerName)
	throws NoSuchAlgorithmException,
	NoSuchProviderException,
	NoSuchPaddingException,
	BadPaddingException,
	IllegalBlockSizeException,
	InvalidKeyException,
	IllegalArgumentException,
	InvalidAlgorithmParameterException
    {
	RecipientInfo recp = findRecipInfo(myCert);
	if (recp == null) {
	    throw new IllegalArgumentException(PKCS7LogFacility.format("ED_RecNotFound", myCert.toString()));
	}

	return recp.getKey(myKey, ((EncryptedContentInfo)getValue(2)).getKeyAlgorithm(), providerName);
    }

    public SecretKey getKey(Certificate[] rootCerts, 
			    Certificate myCert, 
			    PrivateKey myKey, String providerName)
	throws NoSuchAlgorithmException,
	NoSuchProviderException,
	NoSuchPaddingException,
	BadPaddingException,
	IllegalBlockSizeException,
	InvalidKeyException,
	IllegalArgumentException,
	InvalidAlgorithmParameterException,
	InvalidParameterSpecException
    {
	// ignore rootCerts
	return getKey(myCert, myKey, providerName);
    }

    /**
     * Member 1 of the TBSCertificate is taken as the serial. The first entry whose serial and
     * issuer both match is returned, or null if none does.
     */
    public RecipientInfo findRecipInfo(Certificate myCert)
    {
	Name issuer = myCert.getIssuerName();
	AsnInteger serial = (AsnInteger)(myCert.getTBSCertificate().getValue(1)); // shortcut

	RecipientInfos rs = (RecipientInfos)getValue(1);
	for (int i=0; i<rs.size(); i++) {
	    RecipientInfo r = ((RecipientInfo)(rs.getValue(i)));
	    AsnInteger s = (AsnInteger)(((IssuerAndSerialNumber)(r.getValue(1))).getValue(1));
	    if (s.equals(serial) && r.getIssuer().equals(issuer)) {
		return r;
	    }
	}
	return null;
    }

    public AsnObject getContent(SecretKey eKey, byte[] iv,
				String providerName)
	throws NoSuchAlgorithmException,
	NoSuchProviderException,
	NoSuchPaddingException,
	BadPaddingException,
	IllegalBlockSizeException,
	InvalidKeyException,
	IllegalArgumentException,
	InvalidAlgorithmParameterException
    {
	EncryptedContentInfo eci = (EncryptedContentInfo)getValue(2);
	byte[] data = decryptContent(eci, iv, eKey, providerName);

	// if content is special, convert here
	if (getContentType().equalsIgnoreCase("Data")) {
	    // Type "Data", in any letter case, comes back as an octet string of the plain bytes. Other
	    // types are rebuilt by genContent, and any failure there becomes IllegalArgumentException.
	    return new AsnOctetString(data);
	}

	try {
	    return genContent(getContentType(), data);
	} catch (Exception e) {
	    PKCS7LogFacility.log(5, e);
	    throw new IllegalArgumentException(e.toString());
	}
    }

    /**
     * A missing class becomes NoClassDefFoundError, so building info fails rather than holding a
     * null entry.
     */
    static Class loadClass(String str) {
	try {
	    return Class.forName(str);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
