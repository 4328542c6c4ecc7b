package com.pribenix.cms;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnDecodeListener;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectFactory;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.io.CipherInputSSLIO;
import com.pribenix.io.InputSSLIO;
import com.pribenix.io.OutputSSLIO;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkcs.pkcs7.BaseEnvelopedData;
import com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber;
import com.pribenix.pkix.CertUtils;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

/**
 * Implementation of a EnvelopedData object.
 */
public class EnvelopedData extends BaseEnvelopedData  {
    /** asn.1 name ("Version") */
    public static final String VERSION = "Version";
    /** asn.1 name ("Originator Info") */
    public static final String ORIGINATOR = "Originator Info";
    /** asn.1 name ("Recipient Infos") */
    public static final String RECIPIENT_INFOS = "Recipient Infos";
    /** asn.1 name ("Encrypted Content Info") */
    public static final String CONTENT_INFO = "Encrypted Content Info";
    /** asn.1 name ("Unprotected Attributes") */
    public static final String UNPROT_ATTRS = "Unprotected Attributes";

    /** The tag of the originatorInfo after changing the implicit tagging */
    public static final AsnTag originatorTag = new AsnTag(0L, false);
    /** The tag of the unprotectedAttrs after changing the implicit tagging */
    public static final AsnTag unprotAttrTag = new AsnTag(1L, false);

    /** The data output stream, used if streaming output. */
    private OutputSSLIO dataOut = null;

    /* Fields needed to get the streamed secret. */
    private Certificate cert;
    private PrivateKey prvKey;
    private String provider;

    /** The index to store the version when using getValue() */
    public static final int FIELD_VERSION = 0;
    /** The index to store the originator Info when using getValue() */
    public static final int FIELD_ORIGINFO = 1;
    /** The index to store the recipient infos when using getValue() */
    public static final int FIELD_RECPINFOS = 2;
    /** The index to store the content info when using getValue() */
    public static final int FIELD_ECI = 3;
    /** The index to store the unprotected attributes when using getValue() */
    public static final int FIELD_IGNATTR = 4;

    /** The meta info of this class. */
    private AsnMember[] info = {
	new AsnMember(asnIntegerClass == null ? (asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")) : asnIntegerClass, 
		      VERSION, false),
	new AsnMember(originatorInfoClass == null ? (originatorInfoClass = loadClass("com.pribenix.cms.OriginatorInfo")) : originatorInfoClass, 
		      ORIGINATOR, originatorTag, true),
	new AsnMember(recipientInfosClass == null ? (recipientInfosClass = loadClass("com.pribenix.cms.RecipientInfos")) : recipientInfosClass, 
		      RECIPIENT_INFOS, false),
	new AsnMember(encryptedContentInfoClass == null ? (encryptedContentInfoClass = loadClass("com.pribenix.cms.EncryptedContentInfo")) : encryptedContentInfoClass, 
		      CONTENT_INFO, false),
	new AsnMember(ignorableAttributesClass == null ? (ignorableAttributesClass = loadClass("com.pribenix.cms.IgnorableAttributes")) : ignorableAttributesClass,
		      UNPROT_ATTRS, unprotAttrTag, true)
    };

    /* lookupAlgType return values. */
    private static final int ENCR = 1;
    private static final int AGREE = 2;

    /** The key encryption algorithm for secret keys */
    private String keyEncryptionAlgorithm = "AESWrap-256";

    /** Provider of default encryption algorithm */
    private final static String KEY_ENC_PROV = "Certicom";
    /** The default encryption algorithm use for encrypting the encryption key */
    private final static String DEFAULT_KEY_ENCRYPTION_ALGORITHM = "AESWrap-256";

    /** The key encryption algorithm provider for secret keys */
    private String keyEncryptionAlgorithmProvider = KEY_ENC_PROV;
    /** Empty constructor, needed for using the objects get and set methods */
    public EnvelopedData() {
	// No content and no version are set, so these fields stay empty until decoding or setValue
	// fills them. getVersion and addRecipient need the version and recipient list to be present.
	super(null);
	setInfo(info);
    }

    /** This constructor is used for streaming output */
    public EnvelopedData(OutputSSLIO out) {
	super(null);
	dataOut = out;
	// Switches only the encrypted-content member to a factory that builds streamed
	// EncryptedContentInfo objects writing to dataOut. This must happen before setInfo so the
	// member table handed to the base class already carries the streaming factory.
	info[FIELD_ECI].setFactory(new StreamedECIFactory());
	setInfo(info);
    }

    /**
     * This constructor assembles the ContentInfo for later encoding. Since this is
     * an EnvelopedData the content itself must already be encrypted.
     *
     * @param contentType An
     * @param encContent an OctetString holding the encrypted  conent.
     */
    public EnvelopedData(final String contentType, final String keyEncryptAlg, 
			 final AlgorithmParameters kp, final byte[] encContent) {
	super(null);
	setInfo(info);
	// The content arrives already encrypted, so no content key is held. Because of that, every
	// addRecipient overload except the RecipientInfo one throws IllegalStateException on such an
	// object.
	setValue(FIELD_VERSION, new AsnInteger(0));
	setValue(FIELD_RECPINFOS, new RecipientInfos());
	setValue(FIELD_ECI, new EncryptedContentInfo(contentType, keyEncryptAlg, kp, encContent));
    }

    /**
      * This constructor assembles the ContentInfo for later encoding. Since this is
      * an EnvelopedData the content itself must already be encrypted.
      *
      * @param contentType An
      * @param encContent an InputSSLIO that will produce the encrypted
      *                   content when read.
      */
    public EnvelopedData(final String contentType, final String keyEncryptAlg, 
			 final AlgorithmParameters kp, final InputSSLIO encContent) {
	super(null);
	setInfo(info);
	setValue(FIELD_VERSION, new AsnInteger(0));
	setValue(FIELD_RECPINFOS, new RecipientInfos());
	setValue(FIELD_ECI, new EncryptedContentInfo(contentType, keyEncryptAlg, kp, encContent));
    }

    /**
      * Adds the specified recipient info to this EnvelopedData.
      *
      * @param ri the recipient
      */
    public void addRecipient(final RecipientInfo ri) {
	RecipientInfos ris = (RecipientInfos)getValue(FIELD_RECPINFOS);
	ris.addValue(ri);

	// a recipient with a version above 0 raises the version to 2
	if (getVersion() == 2) return;
	// Member 0 of the recipient's chosen structure holds its version. Any value above 0 raises
	// this EnvelopedData to version 2. The check above keeps version 2 from being set again once
	// it is reached, and a version is never lowered.
	if (((AsnInteger)((AsnSequence)(ri.getChoice())).getValue(0)).getInt() > 0 )
	    setValue(FIELD_VERSION, new AsnInteger(2));
    }

    /** This constructor assembles the ContentInfo for later encoding. It implicitly encrypts the data
     @param contentAlg the algorithm of the content encryption; null if the default is to be used
     @param keyLength length of the encryption key (bits)
     @param prms parameters of the content encryption; null if default values are to be used
     @param data the content to be encrypted
     */
    public EnvelopedData(final String contentAlg, final int keyLength, final AlgorithmParameters prms, 
			 final byte[] data)
	throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, 
	       NoSuchPaddingException, IllegalBlockSizeException {
	// A byte array is always typed "Data" and wrapped in an octet string, so only its value bytes
	// are encrypted.
	this(contentAlg, keyLength, prms, "Data", new com.pribenix.asn.AsnOctetString(data));
    }

    /** This constructor assembles the ContentInfo for later encoding. It implicitly encrypts the 
        contents read from the InputSSLIO.
    */
    public EnvelopedData(final String contentAlg, final int keyLength, 
			 final AlgorithmParameters prms, final InputSSLIO input)
	throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, NoSuchPaddingException, 
	       IllegalBlockSizeException {
	this(contentAlg, keyLength, prms, "Data", input, null, null);
    }

    /** This constructor assembles the ContentInfo for later encoding. It implicitly encrypts the 
        contents read from the InputSSLIO.
    */
    public EnvelopedData(final String contentAlg, final int keyLength, 
			 final AlgorithmParameters prms, final InputSSLIO input, final String contentType)
	throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, NoSuchPaddingException, 
	       IllegalBlockSizeException {
	this(contentAlg, keyLength, prms, contentType, input, null, null);
    }

    /** This constructor assembles the ContentInfo for later encoding. It implicitly encrypts the contents
     @param contentAlg the algorithm of the content encryption; null if the default is to be used
     @param keyLength length of the encryption key (bits)
     @param prms parameters of the content encryption; null if default values are to be used
     @param args the content to be encrypted (must be an AsnObject)
     */
    public EnvelopedData(final String contentAlg, final int keyLength, 
			 final AlgorithmParameters prms, final AsnObject args)
	throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, 
	       NoSuchPaddingException, IllegalBlockSizeException {
	// The content type is looked up from the ASN.1 type of args in the "CMSContentInfos" table.
	this(contentAlg, keyLength, prms, findCT(args, "CMSContentInfos"), args);
    }

    /** This constructor assembles the ContentInfo for later encoding. It implicitly encrypts the contents
     @param contentAlg the algorithm of the content encryption; null if the default is to be used
     @param keyLength length of the encryption key (bits)
     @param prms parameters of the content encryption; null if default values are to be used
     @param contentType asn.1 type of the content (i.e. "Data")
     @param content the content to be encrypted (must be an AsnObject)
     */
    private EnvelopedData(final String contentAlg, final int keyLength, final AlgorithmParameters prms,
			  final String contentType, final AsnObject content)
        throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, 
	       NoSuchPaddingException, IllegalBlockSizeException {
	this(contentAlg, keyLength, prms, contentType, content, null, null);
    }

    /** This constructor assembles the ContentInfo for later encoding. It implicitly encrypts the contents
     @param contentAlg the algorithm of the content encryption; null if the default is to be used
     @param keyLength length of the encryption key (bits)
     @param prms parameters of the content encryption; null if default values are to be used
     @param contentType asn.1 type of the content (i.e. "Data")
     @param content the content to be encrypted (must be an AsnObject)
     @param origInfo optional information on the originator (certs and/or CRLs)
     @param attribs optional unprotectedAttrs
     */
    private EnvelopedData(final String contentAlg, final int keyLength, final AlgorithmParameters prms,
 			  final String contentType, final AsnObject content,
			  final OriginatorInfo origInfo, final Attributes attribs)
	throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, 
	       NoSuchPaddingException, IllegalBlockSizeException {
	super(null);
	setInfo(info);
	// Version 0 applies only when there is neither originator info nor unprotected attributes;
	// either one forces version 2. Recipients added later can still raise it through addRecipient.
	setValue(FIELD_VERSION, new AsnInteger(origInfo == null && attribs == null ? 0 : 2));

	// set the static fields
	if (origInfo != null) setValue(FIELD_ORIGINFO, origInfo);
	setValue(FIELD_RECPINFOS, new RecipientInfos());

	// encrypt the content
	String alg = AsnIdentifierMap.getName("ContentEncryptionAlgorithms",
					      (contentAlg == null) ? "AES-256/CBC/PKCS5Padding" : contentAlg);
	// encryptContent returns a pair: index 0 holds the ciphertext bytes and index 1 the
	// AlgorithmParameters actually used. For example, the IV a CBC cipher generates when prms is
	// null ends up in index 1, so it is written into the EncryptedContentInfo.
	Object []data = encryptContent(content, alg, prms, keyLength);
	setValue(FIELD_ECI, new EncryptedContentInfo(contentType, alg, (AlgorithmParameters)data[1], (byte[])data[0]));
	if (attribs != null) setValue(FIELD_IGNATTR, attribs);
    }

    /** This constructor assembles the ContentInfo for later encoding. It implicitly encrypts the contents
     @param contentAlg the algorithm of the content encryption; null if the default is to be used
     @param keyLength length of the encryption key (bits)
     @param prms parameters of the content encryption; null if default values are to be used
     @param contentType asn.1 type of the content (i.e. "Data")
     @param content the content to be encrypted (as a InputSSLIO)
     @param origInfo optional information on the originator (certs and/or CRLs)
     @param attribs optional unprotectedAttrs
     */
    private EnvelopedData(final String contentAlg, final int keyLength, final AlgorithmParameters prms,
			  final String contentType, final InputSSLIO content,
			  final OriginatorInfo origInfo, final Attributes attribs)
	throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, 
	       NoSuchPaddingException, IllegalBlockSizeException {
	super(null);
	setInfo(info);
	setValue(FIELD_VERSION, new AsnInteger(origInfo == null && attribs == null ? 0 : 2));

	// set the static fields
	if (origInfo != null) setValue(FIELD_ORIGINFO, origInfo);
	setValue(FIELD_RECPINFOS, new RecipientInfos());

	// get the encryption algorithm
	String algName = (contentAlg == null) ? "AES-256/CBC/PKCS5Padding" : contentAlg;
	String alg = AsnIdentifierMap.getName("ContentEncryptionAlgorithms", algName);
	// Fails early with the name the caller gave, or the default, when the identifier map has no
	// entry, before any cipher is created.
	if (alg == null) throw new NoSuchAlgorithmException("Can not find the algorithm: "+algName);

	// initialize the cipher
	Cipher outCipher = initCipherEncrypt(alg, prms, keyLength);

	// produce the ECI
	CipherInputSSLIO in = new CipherInputSSLIO(outCipher, content);
	// The content is not encrypted here. The CipherInputSSLIO encrypts lazily as the ECI reads it
	// during encoding, so the input stream must remain readable until then.
	setValue(FIELD_ECI, new EncryptedContentInfo(contentType, alg, outCipher.getParameters(), 
						     in));
	if (attribs != null) setValue(FIELD_IGNATTR, attribs);
    }


    /** Return the data field of the payload.
     @param args the payload
     @return a byte [] with the encoded payload.
     */
    protected byte[] getCipherFood(final AsnObject args) throws IllegalArgumentException {
	if (args instanceof AsnOctetString) 
	    return ((AsnOctetString)args).getValue();

	try {
	    // Any content that is not an octet string is encoded as a whole and the encoding is
	    // encrypted. An octet string contributes only its value bytes, without its tag and length.
	    return args.encode(2);
	} catch (AsnException e) { 
	    StaticLog.write(CMSLogFacility.getFacility(), 2, e);
	    // Encoding failures are logged and turned into an unchecked exception, so callers see only
	    // the message text.
	    throw new IllegalArgumentException(e.toString()); 
	}
    }

    /** 
      * Adds recipient info, providing the certificate of the recipient
      * and indicating a key encryption algorithm and its parameters.
      *
      * @param usrCert the recipient's certificate
      * @param keyEncryptAlg the key encryption algorithm
      * @param kp the key encryption algorithm parameters
      */
    public void addRecipient(final Certificate usrCert, final String keyEncryptAlg, final AlgorithmParameters kp) 
	throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, InvalidKeyException,
	       InvalidAlgorithmParameterException {
	// A recipient can only be added once a content-encryption key exists, which the encrypting
	// constructors set up. Objects built from already encrypted content or by the empty
	// constructor fail here.
	if (enc_key == null) throw new IllegalStateException(CMSLogFacility.getString("ED_NoEncKey"));

	// construct a kte
	String alg  = keyEncryptAlg;
	// With no key encryption algorithm given, one is chosen from the public key algorithm in the
	// recipient certificate.
	if (alg == null)
	    alg = AsnAlgorithmMap.getName("PublicKeyAlgorithms", "KeyEncryptionAlgorithms",
					  usrCert.getPublicKeyAlg());

	// The algorithm decides the recipient form. A cipher-capable algorithm yields key transport,
	// which wraps the raw key bytes. A key-agreement algorithm yields key agreement, which uses
	// the configured key-wrap algorithm and provider. A -1 length and null originator parameters
	// leave those choices to KeyAgreeRecipientInfo.
	switch(lookupAlgType(alg)) {
	case ENCR:     
	    try {
		addRecipient(new RecipientInfo(new KeyTransRecipientInfo(usrCert, false, raw_enc_key, alg, kp)));
	    }
	    catch (AsnException e) { 
		StaticLog.write(CMSLogFacility.getFacility(), 2, e);
		// ASN errors while building a key transport recipient are treated as unrecoverable and
		// raised as an Error rather than a checked exception.
		throw new Error(e.toString()); 
	    }
	    
	    break;
	case AGREE:
	    try {
		addRecipient(new RecipientInfo(new KeyAgreeRecipientInfo(usrCert, enc_key, 
									 alg, null, null, 
									 getKeyEncryptionAlgorithm(), getKeyEncryptionAlgorithmProvider(), null, -1)));
	    }
	    catch (InvalidParameterSpecException e) { 
		StaticLog.write(CMSLogFacility.getFacility(), 2, e);
		throw new InvalidKeyException(e.toString());
	    } catch (InvalidKeySpecException e) { 
		StaticLog.write(CMSLogFacility.getFacility(), 2, e);
		throw new InvalidKeyException(e.toString());
	    } catch (NoSuchProviderException e) { 
		StaticLog.write(CMSLogFacility.getFacility(), 2, e);
		throw new Error(e.toString());
	    } catch (ShortBufferException e) { 
		StaticLog.write(CMSLogFacility.getFacility(), 2, e);
		throw new Error(e.toString());
	    }

	    break;
	// lookupAlgType returns ENCR or AGREE or throws, so this branch cannot be reached with the
	// constants as they stand. If it ever is, the second call to lookupAlgType repeats the lookup.
	default: throw new Error(CMSLogFacility.getString("ED_InvAlgType", 
							  new Object[]{alg, new Integer(lookupAlgType(alg))}));
	}
    }

    /** 
     * Returns an int value indicating whether the given algorithm
     * refers to an algorithm for key encryption in the public key cryptography
     * or for the negotiation of a key agreement.
     * @param alg The algorithm to use.
     * @return ENCR if the algorithm is the same as an algorithm to use for normal public key encryption.
     * or AGREE if the algorithm is used for key agreement.
     * @exception IllegalArgumentException if the algorithms is not found.
     */
    private static final int lookupAlgType(final String alg) {
	// A cipher is tried first, so an algorithm that both a cipher and a key agreement accept is
	// treated as ENCR. A missing algorithm is only logged at this step, so the key-agreement check
	// still runs.
	try {
	    if (SecurityUtils.getCipher(alg) != null) return ENCR;
	} catch (NoSuchAlgorithmException e) {
	    StaticLog.write(CMSLogFacility.getFacility(), 6, e);
	}

	try {
	    if (SecurityUtils.getKeyAgreement(alg) != null) return AGREE;
	} catch (NoSuchAlgorithmException e) {
	    StaticLog.write(CMSLogFacility.getFacility(), 6, e);
	}

	// Reached when neither a Cipher nor a KeyAgreement is available for the name.
	throw new IllegalArgumentException(CMSLogFacility.getString("ED_UnknownAlgType", new Object[]{alg}));
    }

    /**
     * Adds recipient info consisting of an originator public key algorithm and its parameters, the
     * specific originator public key value, a key-agreement algorithm for deriving the key-encryption key,
     * and the same content-encryption key encrypted by the key-encryption key created using the 
     * originator public key value.
     *
     * @param usrCert the recipient's certificate
     * @param keyAgreeAlg a different key agreement algoritm to use if the standard CMS algorithms
     *                  are not being used (if not proper CMS object would not be able to decrypt
     *                  this value).
     * @param origKeyAlg the originator private key algoritm
     * @param origKeyParams the originator private key parameters
     * @param keyEncryptAlg the key encryption algorithm
     * @param keyEncryptProv the key encryption algorithm provider
     * @param kp the key encryption algorithm parameters
     * @param keyEncryptKeyLength the length of the key-encryption key
     */
    public void addRecipient(final Certificate usrCert, 
			     final String keyAgreeAlg, final String origKeyAlg, final AlgorithmParameterSpec origKeyParams,
			     final String keyEncryptAlg, final String keyEncryptProv, final AlgorithmParameters kp,
			     final int keyEncryptKeyLength) 
	throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, 
	       IllegalBlockSizeException, InvalidKeyException, InvalidAlgorithmParameterException, 
	       InvalidKeySpecException, InvalidParameterSpecException, ShortBufferException {
	// Key agreement needs the existing content-encryption key, which is then wrapped under a
	// derived key-encryption key.
	if (enc_key == null) throw new IllegalStateException(CMSLogFacility.getString("ED_NoEncKey"));

	addRecipient(new RecipientInfo(new KeyAgreeRecipientInfo(usrCert, enc_key,
								 keyAgreeAlg, 
								 origKeyAlg, origKeyParams, 
								 keyEncryptAlg, keyEncryptProv,
								 kp, keyEncryptKeyLength)));
    }

    /**
     * Adds recipient info consisting of an originator public key algorithm and its parameters, the
     * specific key identifier and linked certificate of the originator, a key-agreement algorithm and 
     * its parameters for deriving the key-encryption key, and the same content-encryption key encrypted 
     * by the key-encryption key created using the originator public key value.
     *
     * @param recipientCert the recipient's certificate
     * @param origCert the orgiantor certificate
     * @param keyAgreeAlg a different key agreement algoritm to use if the standard CMS algorithms
     *                  are not being used (if not proper CMS object would not be able to decrypt
     *                  this value).
     * @param origKeyAlg the originator private key algoritm
     * @param origKeyParams the originator private key parameters
     * @param keyEncryptAlg the key encryption algorithm
     * @param keyEncryptProv the key encryption algorithm provider
     * @param kp the key encryption algorithm parameters
     * @param keyEncryptKeyLength the length of the key-encryption key
     */
    public void addRecipient(final PrivateKey origKey, 
			     final Certificate recipientCert, final Certificate origCert, 
			     final String keyAgreeAlg, final String origKeyAlg, final AlgorithmParameterSpec origKeyParams,
			     final String keyEncryptAlg, final String keyEncryptProv, final AlgorithmParameters kp,
			     final int keyEncryptKeyLength) 
	throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, 
	       IllegalBlockSizeException, InvalidKeyException,
	       InvalidAlgorithmParameterException, 
	       InvalidParameterSpecException, ShortBufferException {
	// This variant uses the given originator private key and certificate instead of generating an
	// ephemeral originator key.
	if (enc_key == null) throw new IllegalStateException(CMSLogFacility.getString("ED_NoEncKey"));
	addRecipient(new RecipientInfo(new KeyAgreeRecipientInfo(origKey, recipientCert, origCert, 
								 enc_key, keyAgreeAlg, origKeyAlg, origKeyParams,
								 keyEncryptAlg, keyEncryptProv, kp, keyEncryptKeyLength)));
    }

    /**
      * Adds a recipient info with the specified key identifier KEKId,
      * encrypted using the specified key-encryption key.
      *
      * @param keyEncryptionKey The esisting key used to encrypt the random
      *                         symmetric key.
      * @param KEKId The key identifier.
      * @param keyEncryptAlg The key encryption algorithm
      * @param keyEncryptProv The key encryption algorithm provider
      * @param kp The key encryption algorithm parameters.
      */
    public void addRecipient(final SecretKey keyEncryptionKey, 
			     final KEKIdentifier KEKId, 
			     final String keyEncryptAlg, final String keyEncryptProv,
			     final AlgorithmParameters kp) 
	throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, IllegalBlockSizeException, InvalidKeyException,
	       InvalidAlgorithmParameterException{
	// The content-encryption key is wrapped directly with the supplied secret key. The recipient
	// is found again through KEKId by findKEKRecipInfo.
	if (enc_key == null) throw new IllegalStateException(CMSLogFacility.getString("ED_NoEncKey"));
	addRecipient(new RecipientInfo(new KEKRecipientInfo(keyEncryptionKey, KEKId, enc_key, keyEncryptAlg, 
							    keyEncryptProv, kp)));
    }

    /**
     * Returns the version number for this EnvelopedData
     * @return the version number
     */
    public int getVersion() { 
	return ((AsnInteger)getValue(FIELD_VERSION)).getInt(); 
    }

    /**
     * Returns the OriginatorInfo, which is the optional originator
     * certificate and CRL sequences included in this type.
     * @return The originators certificates and CRLs.
     */
    public OriginatorInfo getOriginatorInfo() { return (OriginatorInfo)getValue(FIELD_ORIGINFO); }

    /**
     * Returns the content type of the encrypted data.
     * @return The content type (i.e. "Data")
     */
    public String getContentType() { return ((EncryptedContentInfo)getValue(FIELD_ECI)).getContentType(); }

    /**
     * Returns the secret key, looking for a KeyTransRecipientInfo with the key id of the certificate.
     * If no match is found, then the KeyAgreeRecipientInfos will be tried (if any).
     * @param cert The Certificate of the recipient
     * @param prvKey The private key of the recipient.
     * @param prv The provider for the key decryption algorithms.
     * @return The shared secret key.
     * @exception NoSuchAlgorithmException if one of the algorithms is not present in this system.
     * @exception NoSuchProviderException if the specified provider is not present in this system.
     * @exception NoSuchPaddingException if one of the algorithms needs padding and none is present.
     * @exception BadPaddingException if padding is incorrect.
     * @exception IllegalBlockSizeException if block lengths are wrong.
     * @exception InvalidKeyException if any of the keys provided is not a valid key.
     * @exception IllegalArgumentException if the certificate is not supported in this RecipientInfo.
     * @exception InvalidAlgorithmParameterException if the passed originator parameters cannot be used.
     * @exception InvalidParameterSpecException if the parameters of the encryption is incorrect.
     * @exception ShortBufferException if any buffer is to short to hold the result.
     */
    public SecretKey getKey(final Certificate cert, final PrivateKey prvKey, final String prv) 
	throws NoSuchAlgorithmException, NoSuchProviderException,
	       NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException,
	       InvalidKeyException, IllegalArgumentException, 
	       InvalidAlgorithmParameterException,
	       InvalidParameterSpecException,
	       ShortBufferException
    { return getKey(null, cert, prvKey, prv); }
    
    /**
     * Returns the secret key, looking for a KeyTransRecipientInfo with the key id of the certificate.
     * If no match is found, then the KeyAgreeRecipientInfos will be tried (if any).
     * @param cs A set of Certificate to be used if the orginator certificate is missing.
     * @param cert The Certificate of the recipient
     * @param prvKey The private key of the recipient.
     * @param prv The provider for the key decryption algorithms.
     * @return The shared secret key.
     * @exception NoSuchAlgorithmException if one of the algorithms is not present in this system.
     * @exception NoSuchProviderException if the specified provider is not present in this system.
     * @exception NoSuchPaddingException if one of the algorithms needs padding and none is present.
     * @exception BadPaddingException if padding is incorrect.
     * @exception IllegalBlockSizeException if block lengths are wrong.
     * @exception InvalidKeyException if any of the keys provided is not a valid key.
     * @exception IllegalArgumentException if the certificate is not supported in this RecipientInfo.
     * @exception InvalidAlgorithmParameterException if the passed originator parameters cannot be used.
     * @exception InvalidParameterSpecException if the parameters of the encryption is incorrect.
     * @exception ShortBufferException if any buffer is to short to hold the result.
     */
    public SecretKey getKey(final Certificate[] cs, final Certificate cert, final PrivateKey prvKey, final String prv) 
	throws NoSuchAlgorithmException, NoSuchProviderException,
	       NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException,
	       InvalidKeyException, IllegalArgumentException, 
	       InvalidAlgorithmParameterException,
	       InvalidParameterSpecException,
	       ShortBufferException
    { return getKey(cs, cert, prvKey, prv, (EncryptedContentInfo)getValue(FIELD_ECI)); }

    /**
     * Returns the secret key, looking for a KeyTransRecipientInfo with the key id of the certificate.
     * If no match is found, then the KeyAgreeRecipientInfos will be tried (if any).
     * @param cs A set of Certificate to be used if the orginator certificate is missing.
     * @param cert The Certificate of the recipient
     * @param prvKey The private key of the recipient.
     * @param prv The provider for the key decryption algorithms.
     * @param eci The EncryptedContentInfo for which we are getting a key.
     * @return The shared secret key.
     * @exception NoSuchAlgorithmException if one of the algorithms is not present in this system.
     * @exception NoSuchProviderException if the specified provider is not present in this system.
     * @exception NoSuchPaddingException if one of the algorithms needs padding and none is present.
     * @exception BadPaddingException if padding is incorrect.
     * @exception IllegalBlockSizeException if block lengths are wrong.
     * @exception InvalidKeyException if any of the keys provided is not a valid key.
     * @exception IllegalArgumentException if the certificate is not supported in this RecipientInfo.
     * @exception InvalidAlgorithmParameterException if the passed originator parameters cannot be used.
     * @exception InvalidParameterSpecException if the parameters of the encryption is incorrect.
     * @exception ShortBufferException if any buffer is to short to hold the result.
     */
    public SecretKey getKey(final Certificate[] cs, final Certificate cert, final PrivateKey prvKey, final String prv,
			    final EncryptedContentInfo eci) 
	throws NoSuchAlgorithmException, NoSuchProviderException,
	       NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException,
	       InvalidKeyException, IllegalArgumentException, 
	       InvalidAlgorithmParameterException,
	       InvalidParameterSpecException,
	       ShortBufferException
    {
	// Member 1 of the TBSCertificate is read as the serial number. Both the issuer/serial pair and
	// the subject key id are computed so that a recipient identified either way can match.
	IssuerAndSerialNumber isn = new IssuerAndSerialNumber(cert.getIssuerName(), 
							      ((AsnInteger)cert.getTBSCertificate().getValue(1)).getBigInteger());
	byte [] sKeyId = CertUtils.getKeyId(cert);
	// The content algorithm is mapped to a secret key algorithm so that the unwrapped key bytes
	// become a SecretKey of the right type.
	String  keyAlg = AsnAlgorithmMap.getName("ContentEncryptionAlgorithms", "SecretKeyAlgorithms", eci.getAlgorithm());

	// check the kte if the certificate matches.
	RecipientInfos ris = (RecipientInfos)getValue(FIELD_RECPINFOS);
	// Recipients are checked in stored order, and the first key transport or key agreement entry
	// that matches this certificate wins. KEK recipients are skipped here and are reached through
	// the SecretKey overload instead.
	for (int i = 0; i < ris.size(); i++) {
	    KeyTransRecipientInfo ktri = ((RecipientInfo)ris.getValue(i)).getKeyTransRecipInfo();
	    if ((ktri != null) &&
		ktri.getRecipId().matches(isn, sKeyId)) {
		return ktri.getKey(prvKey, keyAlg, prv);
	    }

	    KeyAgreeRecipientInfo kari = ((RecipientInfo)ris.getValue(i)).getKeyAgreeRecipInfo();
	    RecipientEncryptedKey rek;
	    if ((kari != null) && ((rek = kari.getEncKeys().findRecipKey(isn, sKeyId)) != null)) {
		CertificateSet originatorCerts = null;
		// Certificates carried in the originator info take precedence. The caller's cs array is
		// used only when no originator certificates exist, to resolve the originator public key.
		if (getOriginatorInfo() != null) originatorCerts = getOriginatorInfo().getCerts();
		return kari.getKey(prvKey, cert.getPublicKey(), rek, null, prv, keyAlg,
				   (originatorCerts == null) ? cs : originatorCerts.getPubKeyCerts());
	    }
	}

	// Only thrown when no recipient matches. Any unwrap error from a matching entry propagates
	// instead, and other entries are not tried.
	throw new IllegalArgumentException(CMSLogFacility.getString("ED_RecNotFound", 
								    new Object[]{cert.toFriendlyString(4)}));
    }

    /**
      * For KEK recipient get the key from the associated KEKRecipientInfo a key identifier and the key to encrypt it.
      *
      * @param keyEncryptionKey the key decrypting the key
      * @param keyId Key id of the kek (to match one of the KEKRecipientInfos).
      * @param prv The provider for the Cipher use to decrypt the key.
      * @return the SecretKey
      */
    public SecretKey getKey(final SecretKey keyEncryptionKey, final byte [] keyId, final String prv)
	throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException,
	       InvalidKeyException, InvalidAlgorithmParameterException {
	String alg = AsnAlgorithmMap.getName("ContentEncryptionAlgorithms", "SecretKeyAlgorithms",
					     ((EncryptedContentInfo)getValue(FIELD_ECI)).getAlgorithm());

	// find the right recipient info
	KEKRecipientInfo kri = findKEKRecipInfo(keyId);
	// The key id must exactly match the KEK identifier bytes; the hex form of the id appears in
	// the exception message.
	if (kri == null)
	    throw new IllegalArgumentException(CMSLogFacility.getString("ED_KEKRecNotFound", 
									new Object[]{ArrayUtils.toHex(keyId, ':')}));
	return kri.getKey(keyEncryptionKey, prv, alg);
    }

    /**
     * Find the KeyTransRecipInfo structure matching the given Issuer and SerialNumber in this EnveloepedData.
     * @param cert The Certificate specifing Issuer and SerialNumber to match.
     * @return The KeyTransRecipientInfo or null if not found.
     */
    public KeyTransRecipientInfo findKTRecipInfo(final Certificate cert) {
	IssuerAndSerialNumber isn = new IssuerAndSerialNumber(cert.getIssuerName(), 
							      ((AsnInteger)cert.getTBSCertificate().getValue(1)).getBigInteger());
	byte [] sKeyId = CertUtils.getKeyId(cert);

	// check the kte if the certificate matches.
	RecipientInfos ris = (RecipientInfos)getValue(FIELD_RECPINFOS);
	for (int i = 0; i < ris.size(); i++) {
	    KeyTransRecipientInfo ktri = ((RecipientInfo)ris.getValue(i)).getKeyTransRecipInfo();
	    if ((ktri != null) &&
		ktri.getRecipId().matches(isn, sKeyId)) {
		return ktri;
	    }
	}
	return null;
    }

    /**
     * Find the KeyAgreeRecipInfo structure matching the given Issuer and SerialNumber in this EnvelopedData.
     * @param cert The Certificate specifing Issuer and SerialNumber to match.
     * @return The KeyAgreeRecipientInfo or null if not found.
     */
    public KeyAgreeRecipientInfo findKARecipInfo(final Certificate cert) {
	IssuerAndSerialNumber isn = new IssuerAndSerialNumber(cert.getIssuerName(), 
							      ((AsnInteger)cert.getTBSCertificate().getValue(1)).getBigInteger());
	byte [] sKeyId = CertUtils.getKeyId(cert);

	// check the kari if the certificate matches.
	RecipientInfos ris = (RecipientInfos)getValue(FIELD_RECPINFOS);
	for (int i = 0; i < ris.size(); i++) {
	    KeyAgreeRecipientInfo kari = ((RecipientInfo)ris.getValue(i)).getKeyAgreeRecipInfo();
	    if ((kari != null) && kari.getEncKeys().findRecipKey(isn, sKeyId) != null)
		return kari;
	}

	return null;
    }

    /**
      * Find the RecipientInfo for a KEK recipient with the matching key id.
      *
      * @param keyId Key id of the kek (to match one of the KEKRecipientInfos).
      * @return the KEKRecipientInfor or null if no match was found
      */
    public KEKRecipientInfo findKEKRecipInfo(final byte [] keyId) {
	RecipientInfos ris = (RecipientInfos)getValue(FIELD_RECPINFOS);
	for (int i = 0; i < ris.size(); i++) {
	    KEKRecipientInfo rec = ((RecipientInfo)ris.getValue(i)).getKEKRecipInfo();
	    if ((rec != null) &&
		(ArrayUtils.areEqual(rec.getKEKId().getKeyId(),
				     keyId)))
		return rec;
	}
	return null;
    }

    /**
     * Retreives the encrypted content as AsnObject, decrypting it with the
     * provided secret key.
     * If the contentType is "Data" the content will be returned as an AsnOctetString,
     * else the content will be decoded and returned as AsnObject.
     * @param prv The provider to use for the content encryption.
     * @exception IllegalArgumentException If the decrypted content cannot be decoded.
     */
    public AsnObject getContent(final SecretKey sKey, final byte [] iv, final String prv) 
	throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, 
	       BadPaddingException, IllegalBlockSizeException, InvalidKeyException, IllegalArgumentException,
	       InvalidAlgorithmParameterException { 

	byte [] res = decryptContent((EncryptedContentInfo)getValue(FIELD_ECI), iv, sKey, prv);

	// return it
	if (getContentType().equalsIgnoreCase("Data")) 
	    return new AsnOctetString(res);
	
	try {
	    return genContent(getContentType(), res);
	} catch (Exception e) {
	    StaticLog.write(CMSLogFacility.getFacility(), 5, e);
	    throw new IllegalArgumentException(e.toString());
	}
    }  

    /**
     * Retreives the encrypted content as byte array, decrypting it with the
     * provided secret key. If the content is is not equal to "Data" 
     * the getContent should be used.
     * @param prv The provider to use for the content encryption.
     * @exception IllegalStateException If the content type is not "Data".
     */
    public byte [] getData(final SecretKey sKey, final String prv)
	throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, 
	       BadPaddingException, IllegalBlockSizeException, InvalidKeyException, IllegalArgumentException,
	       InvalidAlgorithmParameterException { 

	if (!getContentType().equalsIgnoreCase("Data"))
	    throw new IllegalStateException(CMSLogFacility.getString("ED_CTNotData", new Object[]{getContentType()}));

	// No IV is passed here, so decryptContent has to take the parameters from the stored
	// EncryptedContentInfo.
	return decryptContent((EncryptedContentInfo)getValue(FIELD_ECI), null, sKey, prv);
    }  

    /**
     * Enables the streaming mode.
     * @param cert The certificate of the recipient.
     * @param prvKey The private key to use in decoding the input.
     * @param prv The provider for the encryption algorithms.
     */
    public void setPrivateKey(final Certificate cert, final PrivateKey prvKey, final String prv) { 
	this.cert = cert; 
	this.prvKey = prvKey; 
	provider = prv; 
    }

    /**
     * Enables the streaming mode.
     * @param dataOut The OutputSSLIO to use in decoding the output.
     */
    public void setOutputStream(final OutputSSLIO dataOut) {
	this.dataOut = dataOut; 
	// The factory is set on the member table already registered with the base class, so this call
	// turns on streaming after construction. The member table is per instance, so other
	// EnvelopedData objects are not affected.
	getMemberInfo()[FIELD_ECI].setFactory(new StreamedECIFactory());
    }

    /** Returns the key encryption algorithm for secret keys */
    public String getKeyEncryptionAlgorithm() { return keyEncryptionAlgorithm; }
    /** Set the key encryption algorithm for secret keys */
    public void setKeyEncryptionAlgorithm(final String alg) { keyEncryptionAlgorithm = alg; }

    /** Returns the key encryption algorithm provider for secret keys */
    public String getKeyEncryptionAlgorithmProvider() { return keyEncryptionAlgorithmProvider; }
    /** Set the key encryption algorithm provider for secret keys */
    public void setKeyEncryptionAlgorithmProvider(final String p) { keyEncryptionAlgorithmProvider = p; }

    /** Streamed ECI's. */
    private class StreamedECIFactory implements AsnObjectFactory {
	public AsnObject createObject() throws AsnException {
	    EncryptedContentInfo eci = new EncryptedContentInfo(dataOut);
	    // The listener fires while member 1 of the EncryptedContentInfo is decoded. That is early
	    // enough to recover the content key from the recipient infos and give it to the ECI before
	    // the streamed ciphertext has to be decrypted.
	    eci.addListener(EncryptedContentInfo.FIELD_ALGID, END_DEC, new ECIListener());
	    return eci;
	}
    }

    /** Listener for EncryptedContentInfo creation. */
    private class ECIListener implements AsnDecodeListener {
	public void handle(final int id, final AsnObject old, final AsnObject aso) throws AsnException {
	    EncryptedContentInfo eci = (EncryptedContentInfo)old;
	    // Streaming decryption needs the recipient certificate and private key from setPrivateKey
	    // before decoding reaches the encrypted content. Without them no key can be found, so
	    // decoding stops here with an AsnException.
	    if (cert == null || prvKey == null)
		throw new AsnException("Must have certificate and private key set before starting to decode EncryptedContentInfo!");
	    
	    // produce a key and set it in the EncryptedContentInfo.
	    SecretKey key;
	    try { 
		// Passing the ECI under decode instead of reading FIELD_ECI matters here, because that
		// member may not be stored in this object yet. A null certificate set makes key agreement
		// fall back to the originator certificates, if any.
		key = getKey(null, cert, prvKey, provider, eci);
	    } catch (GeneralSecurityException e) {
		// The handler may only throw AsnException, so every security failure is rethrown as one.
		// Only the message survives; the original cause is not attached.
		throw new AsnException(e.getMessage());
	    }
	    eci.setSecretKey(key);
	}
    }

    /**
     * A missing class is turned into NoClassDefFoundError, so a failed lookup fails construction
     * instead of leaving a member with a null class.
     */
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    /**
     * These are filled lazily on first use by the member table initialiser and then cached for all
     * instances. Unsynchronised races only cause a repeat lookup of the same class.
     */
    static Class asnIntegerClass;
    static Class originatorInfoClass;
    static Class recipientInfosClass;
    static Class encryptedContentInfoClass;
    static Class ignorableAttributesClass;
}
