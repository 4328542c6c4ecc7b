package com.pribenix.smime;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnSetOfAny;
import com.pribenix.cms.SigningTime;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkix.pkix1explicit.Attribute;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Time;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.activation.CommandMap;
import javax.activation.FileTypeMap;
import javax.activation.MailcapCommandMap;
import javax.activation.MimetypesFileTypeMap;
import javax.mail.Address;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimePart;

/**
 * An S/MIME message to be sent or retrieved
 * 
 */
public class SMIMEMessage extends MimeMessage {
	/*
	 * The following are options for what type of message this should become
	 */
	public static final int PLAIN = 0;
	public static final int ENCRYPTED = 1;
	public static final int SIGNED = 2;
	public static final int MP_SIGNED = 3;
	public static final int SIGN_THEN_ENCRYPT = 4;
	public static final int MPSIGN_THEN_ENCRYPT = 5;
	public static final int ENCRYPT_THEN_SIGN = 6;
	public static final int ENCRYPT_THEN_MPSIGN = 7;
	public static final int SIGN_ENCRYPT_THEN_MPSIGN = 8;
	public static final int SIGN_ENCRYPT_THEN_SIGN = 9;
	public static final int MPSIGN_ENCRYPT_THEN_MPSIGN = 10;
	public static final int MPSIGN_ENCRYPT_THEN_SIGN = 11;
	public static final int CMS_ENCRYPTED = 12;
	public static final int CMS_SIGNED = 13;
	public static final int CMS_MP_SIGNED = 14;
	public static final int CMS_SIGN_THEN_ENCRYPT = 15;
	public static final int CMS_MPSIGN_THEN_ENCRYPT = 16;
	public static final int CMS_ENCRYPT_THEN_SIGN = 17;
	public static final int CMS_ENCRYPT_THEN_MPSIGN = 18;
	public static final int CMS_SIGN_ENCRYPT_THEN_MPSIGN = 19;
	public static final int CMS_SIGN_ENCRYPT_THEN_SIGN = 20;
	public static final int CMS_MPSIGN_ENCRYPT_THEN_MPSIGN = 21;
	public static final int CMS_MPSIGN_ENCRYPT_THEN_SIGN = 22;

	/* The S/MIME security info */
	private SMIMESecurityContext info;

	/* The mode */
	private int mode = PLAIN;

	/* The signers (if any) */
	private Certificate signers[] = null;

	/* The content */
	protected Object msgContent = null;
	protected String msgType = null;

	/* Signatures verified? */
	private boolean sigs_verified = true;

	/* Content decrypted? */
	private boolean cont_decrypted = true;

	/* Error log */
	private Vector error_list = new Vector();

	/**
	 * Static initializer. Registers the S/MIME content handlers and file
	 * suffixes in the default maps.
	 */
	static {
		// Add the proper mapping
		CommandMap cMap = CommandMap.getDefaultCommandMap();
		// The mappings are added only when the default maps are of the standard mutable kinds. Any
		// other map is left untouched.
		if (cMap instanceof MailcapCommandMap) {
			MailcapCommandMap mcMap = (MailcapCommandMap) cMap;

			// These handlers let the activation framework turn S/MIME content types into this
			// package's objects when content is read. The legacy x-pkcs7 types map to the same
			// handlers.
			mcMap.addMailcap("multipart/signed; ; "
					+ "x-java-content-handler=com.pribenix.smime.multipart_signed");
			mcMap.addMailcap("application/pkcs7-signature; ; "
					+ "x-java-content-handler=com.pribenix.smime.application_pkcs7_signature");
			mcMap.addMailcap("application/x-pkcs7-signature; ; "
					+ "x-java-content-handler=com.pribenix.smime.application_pkcs7_signature");
			mcMap.addMailcap("application/pkcs7-mime; ; "
					+ "x-java-content-handler=com.pribenix.smime.application_pkcs7_mime");
			mcMap.addMailcap("application/x-pkcs7-mime; ; "
					+ "x-java-content-handler=com.pribenix.smime.application_pkcs7_mime");
			mcMap.addMailcap("message/rfc822; ; "
					+ "x-java-content-handler=com.pribenix.smime.message_rfc822");
		}
		// Add the file suffixes
		FileTypeMap ftMap = FileTypeMap.getDefaultFileTypeMap();
		if (ftMap instanceof MimetypesFileTypeMap) {
			MimetypesFileTypeMap mtMap = (MimetypesFileTypeMap) ftMap;

			// Registering these suffixes lets .p7s and .p7m attachments resolve to the S/MIME
			// types.
			mtMap.addMimeTypes("application/pkcs7-signature p7s");
			mtMap.addMimeTypes("application/pkcs7-mime p7m p7c");
		}
	}

	/********************************************************
	 * Basic MimeMessage methods *
	 ********************************************************/

	/**
	 * Create the message from a session
	 * 
	 * @param session
	 *            The session to use
	 * @param info
	 *            The S/MIME security info to use
	 */
	public SMIMEMessage(Session session, SMIMESecurityContext info) {
		super(session);
		this.info = info;
	}

	/**
	 * Create a message from a stream
	 * 
	 * @param session
	 *            The session to use
	 * @param info
	 *            The S/MIME security info to use
	 * @param in
	 *            The stream to read
	 * @exception IOException
	 *                if the stream is bad
	 * @exception MessagingException
	 *                if some other messaging error occurs
	 */
	public SMIMEMessage(Session session, SMIMESecurityContext info,
			InputStream in) throws IOException, MessagingException {
		super(session, in);
		this.info = info;

		/*
		 * Copy the message's headers to this message, if we can
		 */
		Object obj = super.getContent();
		// Headers are copied up only while both flags are still true. The flags start true and can
		// only be lowered, so a part whose signatures failed or whose content stayed encrypted
		// keeps its outer headers, and its raw content object is stored as is.
		if (sigs_verified && cont_decrypted && obj instanceof Part) {
			Part part = (Part) obj;
			Enumeration myEnum = part.getAllHeaders();
			Hashtable hdrs = new Hashtable();
			while (myEnum.hasMoreElements()) {
				Header hdr = (Header) myEnum.nextElement();

				String name = hdr.getName().toLowerCase();
				// Header names are compared in lower case. The first instance of a name replaces
				// any outer header of that name through setHeader, and later instances with the
				// same name are appended, so repeated headers such as Received keep every value.
				if (hdrs.containsKey(name)) // multiple instances
					addHeader(hdr.getName(), hdr.getValue());
				else {
					setHeader(hdr.getName(), hdr.getValue());
					hdrs.put(name, name);
				}
			}

			// The content is unwrapped one level only, to the inner part's own content. It is not
			// unwrapped recursively.
			obj = part.getContent();
		}

		/* Make a note of the content */
		msgContent = obj;
	}

	/**
	 * Set the mode under which this message will be written. The default is
	 * "plain", i.e., not signed not encrypted.
	 * 
	 * @param mode
	 *            The mode this message will be defined in
	 * @exception MessagingException
	 *                if the mode value is wrong
	 */
	public void setMode(int mode) throws MessagingException {
		// The mode is stored before it is validated. If the exception below is thrown, the
		// rejected mode still stays in effect.
		this.mode = mode;

		/*
		 * Make sure the mode is valid for receipts
		 */
		if (info.getReceiptMode() && mode != CMS_SIGNED
				&& mode != CMS_SIGN_ENCRYPT_THEN_MPSIGN
				&& mode != CMS_SIGN_ENCRYPT_THEN_SIGN)
			throw new MessagingException(SMIMELogFacility.getString(
					"SMIME_InvalidReceiptMode",
					new Object[] { new Integer(mode) }));
	}

	/**
	 * Set this message's content. This method doesn't actually define the
	 * message's content at this time; rather, it simply defines the
	 * information to use later on when writeTo is called.
	 * 
	 * @param mc
	 *            The content
	 * @exception MessagingException
	 *                if something is wrong with the content
	 */
	public void setContent(Multipart mc) throws MessagingException {
		setContent(mc, null);
	}

	/**
	 * Set this message's content. This method doesn't actually define the
	 * message's content at this time; rather, it simply defines the
	 * information to use later on when writeTo is called.
	 * 
	 * @param o
	 *            The object to use as the content
	 * @param type
	 *            The MIME type of the object
	 * @exception MessagingException
	 *                if something is wrong with the content
	 */
	public void setContent(Object o, String type) throws MessagingException {
		// Content is only recorded here. The signing and encryption layers are built later, in
		// writeTo, on every call, so changing the mode between writes is taken into account.
		msgContent = o;
		msgType = type;
	}

	/**
	 * Get the message content
	 * 
	 * @return Whatever the content is
	 */
	public Object getContent() {
		// This returns the stored content, not the data handler's content. After reading, that is
		// the inner content once headers have been copied up.
		return msgContent;
	}

	/********************************************************
	 * Additional methods to support S/MIME processing *
	 ********************************************************/

	/**
	 * Return the S/MIME security context
	 * 
	 * @return The security info
	 */
	public SMIMESecurityContext getSecurityInfo() {
		return info;
	}

	/**
	 * Add a signer to the message
	 * 
	 * @param signers
	 *            The certificates of the signers
	 */
	void addSigners(Certificate[] signers) {
		try {
			/*
			 * Do we have any yet?
			 */
			if (this.signers == null)
				this.signers = (Certificate[]) signers.clone();
			else {
				// Existing signers keep their order and the new ones are appended. For example, 2
				// existing signers plus 3 new ones give a length of 5, with the new signers copied
				// into indexes 2 to 4.
				int start = this.signers.length;
				this.signers = (Certificate[]) ArrayUtils.expand(this.signers,
						start + signers.length);
				System.arraycopy(signers, 0, this.signers, start,
						signers.length);
			}

		} catch (Throwable t) {
			// Any failure, for example a null argument or a bad cast in the array expansion, is
			// rethrown unchanged without being wrapped or declared.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Get the signers
	 * 
	 * @return The certificates of the signers
	 */
	public Certificate[] getSigners() {
		// The internal array itself is returned, and it is null when no signers were added.
		return signers;
	}

	/**
	 * Set the signatures verified flag
	 * 
	 * @param yes
	 *            Whether or not the signatures were verified
	 */
	void setSigsVerified(boolean yes) {
		// The flag only moves from true to false. Once one layer reports a failed check, a later
		// successful layer cannot hide that failure.
		if (sigs_verified == true) /*
								 * can only be set to false, not back to true
								 */
			sigs_verified = yes;
	}

	/**
	 * Have the signatures been verified?
	 * 
	 * @return Whether or no the signatures were verified
	 */
	public boolean signaturesVerified() {
		return sigs_verified;
	}

	/**
	 * Set the content decrypted flag
	 * 
	 * @param yes
	 *            Whether or not the content was decrypted
	 */
	void setContDecrypted(boolean yes) {
		// This works like the signature flag: one layer that fails to decrypt keeps the whole
		// message marked as not decrypted, even if a later layer succeeds.
		if (cont_decrypted == true) /*
									 * can only be set to false, not back to
									 * true
									 */
			cont_decrypted = yes;
	}

	/**
	 * Was the content decrypted
	 * 
	 * @return Whether or no the content was decrypted
	 */
	public boolean contentDecrypted() {
		return cont_decrypted;
	}

	/**
	 * Add an error message
	 * 
	 * @param msg
	 *            The error
	 */
	void addError(String msg) {
		error_list.addElement(msg);
	}

	/**
	 * Return the array of errors encountered in this message
	 */
	public String[] getErrors() {
		// The errors come back as a snapshot copy, so later errors do not show up in an array that
		// was already returned.
		String[] errors = new String[error_list.size()];
		error_list.copyInto(errors);
		return errors;
	}

	/********************************************************
	 * Implementation of the MimeMessage writeTo method *
	 ********************************************************/

	/**
	 * Write this S/MIME message to an output stream. This message goes through
	 * all the work to permutate itself and its content through all the S/MIME
	 * cycles.
	 * 
	 * @param out
	 *            The output stream to write to
	 * @param ignoreList
	 *            The headers not to write
	 * @exception IOException
	 *                If the stream is bad
	 * @exception MessagingException
	 *                if some processing error occurs
	 */
	public void writeTo(OutputStream out, String[] ignoreList)
			throws IOException, MessagingException {
		/*
		 * Sign and/or encrypt the content as the mode requires
		 */
		switch (mode) {
		// With PLAIN, the stored content and type are passed straight through.
		case PLAIN:
			/*
			 * If we're plain, ...the content must be a MimeMultipart or
			 * something that will write itself
			 */
			super.setContent(msgContent, msgType);
			break;

		case MP_SIGNED:
			/*
			 * If this is a multipart signed message, ...the content must be a
			 * MimeMultipart, which will then be signed
			 */
			super.setContent(mpSign(msgContent, msgType, PLAIN));
			break;

		case ENCRYPTED:
			/*
			 * If we're just encrypted, ...the content must be a MimeMultipart
			 * or something that will write itself, which will then be encrypted
			 */
			super.setContent(encrypt(msgContent, msgType, PLAIN),
					"application/pkcs7-mime");
			// The headers for the outermost layer are set on the message itself, after setContent,
			// because setType reads the Content-Type from the new content.
			setHeaders(this, ENCRYPTED, info.getReceiptMode());
			break;

		case SIGNED:
			/*
			 * If we're just signed, ...the content must be a MimeMultipart or
			 * something that will write itself, which will then be signed
			 */
			super.setContent(sign(msgContent, msgType, PLAIN),
					"application/pkcs7-mime");
			setHeaders(this, SIGNED, info.getReceiptMode());
			break;

		// The inner multipart/signed is encrypted with MP_SIGNED as its level, so no smime headers
		// are set on it. The outer message gets the enveloped headers.
		case MPSIGN_THEN_ENCRYPT:
			super.setContent(
					encrypt(mpSign(msgContent, msgType, PLAIN),
							"multipart/signed", MP_SIGNED), "application/pkcs7-mime");
			setHeaders(this, ENCRYPTED, info.getReceiptMode());
			break;

		// The outer layer is multipart/signed, so the message itself gets no smime-type headers.
		// The encrypted part inside carries the ENCRYPTED level.
		case ENCRYPT_THEN_MPSIGN:
			super.setContent(
					mpSign(encrypt(msgContent, msgType, PLAIN), "application/pkcs7-mime",
							ENCRYPTED));
			break;

		case CMS_MP_SIGNED:
			/*
			 * If this is a multipart signed message, ...the content must be a
			 * MimeMultipart, which will then be signed
			 */
			super.setContent(cmsMPSign(msgContent, msgType, PLAIN));
			break;

		case CMS_ENCRYPTED:
			/*
			 * If we're just encrypted, ...the content must be a MimeMultipart
			 * or something that will write itself, which will then be encrypted
			 */
			super.setContent(encrypt(msgContent, msgType, PLAIN),
					"application/pkcs7-mime");
			setHeaders(this, ENCRYPTED, info.getReceiptMode());
			break;

		case CMS_SIGNED:
			/*
			 * If we're just signed, ...the content must be a MimeMultipart or
			 * something that will write itself, which will then be signed
			 */
			super.setContent(cmsSign(msgContent, msgType, PLAIN),
					"application/pkcs7-mime");
			setHeaders(this, SIGNED, info.getReceiptMode());
			break;

		// The inner signed layer gets the signed-data headers through the SIGNED level, and the
		// outer message gets the enveloped-data headers.
		case SIGN_THEN_ENCRYPT:
			super.setContent(
					encrypt(sign(msgContent, msgType, PLAIN), "application/pkcs7-mime",
							SIGNED), "application/pkcs7-mime");
			setHeaders(this, ENCRYPTED, info.getReceiptMode());
			break;

		case CMS_MPSIGN_THEN_ENCRYPT:
			super.setContent(
					encrypt(cmsMPSign(msgContent, msgType, PLAIN),
							"multipart/signed", MP_SIGNED), "application/pkcs7-mime");
			setHeaders(this, ENCRYPTED, info.getReceiptMode());
			break;

		case CMS_ENCRYPT_THEN_SIGN:
			super.setContent(
					cmsSign(encrypt(msgContent, msgType, PLAIN),
							"application/pkcs7-mime", ENCRYPTED),
					"application/pkcs7-mime");
			// The outer layer is a CMS signature over the enveloped data, so the message is marked
			// as signed-data, or as signed-receipt in receipt mode.
			setHeaders(this, SIGNED, info.getReceiptMode());
			break;

		// The order is reversed from SIGN_THEN_ENCRYPT: encryption happens first, and the outer
		// signature covers the ciphertext.
		case ENCRYPT_THEN_SIGN:
			super.setContent(
					sign(encrypt(msgContent, msgType, PLAIN),
							"application/pkcs7-mime", ENCRYPTED),
					"application/pkcs7-mime");
			setHeaders(this, SIGNED, info.getReceiptMode());
			break;

		case CMS_SIGN_THEN_ENCRYPT:
			super.setContent(
					encrypt(cmsSign(msgContent, msgType, PLAIN), "application/pkcs7-mime",
							SIGNED), "application/pkcs7-mime");
			setHeaders(this, ENCRYPTED, info.getReceiptMode());
			break;

		case CMS_ENCRYPT_THEN_MPSIGN:
			super.setContent(
					cmsMPSign(encrypt(msgContent, msgType, PLAIN), "application/pkcs7-mime",
							ENCRYPTED));
			break;

		// Three layers are built from the inside out. Each call receives its inner layer's type
		// and level, so every part's headers match what it wraps.
		case MPSIGN_ENCRYPT_THEN_MPSIGN:
			super.setContent(mpSign(
					encrypt(mpSign(msgContent, msgType, PLAIN), "multipart/signed",
							MP_SIGNED), "application/pkcs7-mime", ENCRYPTED));
			break;
		case MPSIGN_ENCRYPT_THEN_SIGN:
			super.setContent(
					sign(encrypt(mpSign(msgContent, msgType, PLAIN),
							"multipart/signed", MP_SIGNED), "application/pkcs7-mime",
							ENCRYPTED), "application/pkcs7-mime");
			setHeaders(this, SIGNED, info.getReceiptMode());
			break;

		case SIGN_ENCRYPT_THEN_MPSIGN:
			super.setContent(mpSign(encrypt(
					sign(msgContent, msgType, PLAIN), "application/pkcs7-mime",
					SIGNED), "application/pkcs7-mime", ENCRYPTED));
			break;

		case SIGN_ENCRYPT_THEN_SIGN:
			super.setContent(
					sign(encrypt(sign(msgContent, msgType, PLAIN), "application/pkcs7-mime",
							SIGNED), "application/pkcs7-mime", ENCRYPTED),
					"application/pkcs7-mime");
			setHeaders(this, SIGNED, info.getReceiptMode());
			break;

		case CMS_MPSIGN_ENCRYPT_THEN_MPSIGN:
			super.setContent(cmsMPSign(encrypt(
					cmsMPSign(msgContent, msgType, PLAIN), "multipart/signed",
					MP_SIGNED), "application/pkcs7-mime", ENCRYPTED));
			break;

		case CMS_MPSIGN_ENCRYPT_THEN_SIGN:
			super.setContent(
					cmsSign(encrypt(cmsMPSign(msgContent, msgType, PLAIN),
							"multipart/signed", MP_SIGNED), "application/pkcs7-mime",
							ENCRYPTED), "application/pkcs7-mime");
			setHeaders(this, SIGNED, info.getReceiptMode());
			break;

		case CMS_SIGN_ENCRYPT_THEN_MPSIGN:
			super.setContent(cmsMPSign(
					encrypt(cmsSign(msgContent, msgType, PLAIN),
							"application/pkcs7-mime", SIGNED), "application/pkcs7-mime",
							ENCRYPTED));
			break;

		case CMS_SIGN_ENCRYPT_THEN_SIGN:
			super.setContent(
					cmsSign(encrypt(cmsSign(msgContent, msgType, PLAIN),
							"application/pkcs7-mime", SIGNED), "application/pkcs7-mime",
							ENCRYPTED), "application/pkcs7-mime");
			setHeaders(this, SIGNED, info.getReceiptMode());
			break;

		// An unknown mode stops the write before anything is saved or written.
		default:
			throw new MessagingException(SMIMELogFacility.getString(
					"SMIME_UnknownMode",
					new Object[] { new Integer(mode) }));
		}

		/* Save the changes */
		saveChanges();

		/* Now write out the complete message, and any headers */
		super.writeTo(out, ignoreList);
	}

	/**
	 * Set the headers for this "part". We use the MIME type parameter that is
	 * "proprietary" for S/MIME messages
	 * 
	 * @param part
	 *            The part into which we will set content (this may well be the
	 *            full message)
	 * @param type
	 *            One of ENCRYPTED, SIGNED
	 * @param receipt
	 *            Is this a receipt?
	 * @exception IOException
	 *                if the stream is bad
	 * @exception MessagingException
	 *                if some other messaging error occurs
	 */
	private final static void setHeaders(Object part, int type, boolean receipt)
			throws IOException, MessagingException {
		// Only SIGNED and ENCRYPTED produce headers. PLAIN and MP_SIGNED are passed as the level
		// for the innermost layers and make this a no-op.
		if (type != SIGNED && type != ENCRYPTED) /*
												 * only applies to one type of
												 * part
												 */
			return;

		/*
		 * Set some basic headers
		 */
		MimePart mpart = (MimePart) part;
		mpart.setDisposition("attachment");
		// Both signed and enveloped layers use the file name smime.p7m. The smime-type parameter
		// set below is what tells them apart.
		mpart.setFileName("smime.p7m");

		if (type == ENCRYPTED) {
			setType(mpart, "enveloped-data");
			mpart.setDescription("S/MIME Encrypted Message");
		} else if (type == SIGNED) {
			// The receipt flag changes the type only for signed layers. Encrypted layers are
			// always "enveloped-data".
			if (!receipt) {
				setType(mpart, "signed-data");
				mpart.setDescription("S/MIME Signed Message");
			} else {
				setType(mpart, "signed-receipt");
				mpart.setDescription("S/MIME Signed Receipt Message");
			}
		}
	}

	/**
	 * Set the S/MIME type parameter for this part
	 * 
	 * @param part
	 *            The part into which we will set content (this may well be the
	 *            full message)
	 * @param type
	 *            The TYPE Content-Type parameter to set
	 * @exception IOException
	 *                if the stream is bad
	 * @exception MessagingException
	 *                if some other messaging error occurs
	 */
	private static final void setType(Part part, String type)
			throws IOException, MessagingException {
		// The existing Content-Type comes from the data handler, and the smime-type parameter is
		// added to it. Content must therefore be set before this is called, or the type would be
		// missing.
		ContentType contentType = new ContentType(part.getDataHandler()
				.getContentType());
		contentType.setParameter("smime-type", type);
		part.setHeader("Content-Type", contentType.toString());
	}

	/**
	 * Sign the message as a multipart message
	 * 
	 * @param msgContent
	 *            The object to sign
	 * @param type
	 *            The type of the object
	 * @param level
	 *            The level this signature is at
	 * @exception MessagingException
	 *                if some messaging error occurs
	 */
	private final MPSignedContent mpSign(Object msgContent, String type, int level)
	throws IOException, MessagingException {
		/*
		 * Create the multipart signed object
		 */
		MPSignedContent mscon = setupMP(msgContent, type, level);

		/*
		 * Get the common set of capabilities supported by the recipients
		 */
		SMIMECapabilities capabilities = getCommonCapabilities(new Address[][] {
				getRecipients(Message.RecipientType.TO),
				getRecipients(Message.RecipientType.CC),
				getRecipients(Message.RecipientType.BCC) });

		/*
		 * Now get the types of signature in the intersection and for each,
		 * create a signature
		 */
		SMIMECapability algs[] = SMIMESecurityContext.getSignatureAlgs(capabilities);
		// The CA certificates are passed to every signature, presumably to be included in the
		// signed output.
		Certificate trusted[] = info.getCACerts();

		/*
		 * Now look through each sender and create a signature for each using
		 * the first matching algorithm and the first certificate
		 */
		Address senders[] = getFrom();
		// A message with no From addresses cannot be signed. Every From address gets its own
		// signature, and each one must have a key, or findKeyCertAndAlg throws.
		if (senders == null)
			throw new MessagingException(SMIMELogFacility
					.getString("SMIME_NoSendersFound"));

		try {
			for (int i = 0; i < senders.length; i++) {
				/*
				 * Now see if there is a signing key in common
				 */
				Object keyinfo[] = findKeyCertAndAlg(((InternetAddress) senders[i])
						.getAddress(), algs);

				/*
				 * Now set up the attributes for the data. We need copies because
				 * Attributes sorts itself when the add method is called and so
				 * the signature will be incorrect if anything is added after that
				 * point.
				 */
				Attributes signAttributes = new Attributes(info
						.getAttributes(((InternetAddress) senders[i]).getAddress(),
								true));
				// The capabilities attribute is added to every signer's signed attributes.
				signAttributes.addValue(info.getCapabilitiesAttribute());
				// A SigningTime supplied by the caller is kept. Otherwise the current time is
				// added, so each signer loop iteration may carry a slightly different time.
				if (signAttributes.findFirst("SigningTime") == null) { /*
				 * If the caller has supplied a
				 * SigningTime, go with that, otherwise
				 * add the current
				 */
					AsnSetOfAny stime = new AsnSetOfAny();
					stime.addValue(new Time(Calendar.getInstance()));
					signAttributes.addValue(new Attribute("SigningTime", stime));
				}
				Attributes unsignAttributes = new Attributes(info.getAttributes(
						((InternetAddress) senders[i]).getAddress(), false));

				/*
				 * Now sign the data
				 */
				mscon.sign((String) keyinfo[2], (PrivateKey) keyinfo[0],
						(Certificate) keyinfo[1], trusted, signAttributes,
						unsignAttributes, null);
			}

			/*
			 * Return the content
			 */
			return mscon;
		}

		catch (SignatureException e) {
			// Only SignatureException is translated here. Other failures from mscon.sign propagate
			// with their own types.
			StaticLog.write(SMIMELogFacility.getFacility(), 2, e);
			throw new MessagingException(SMIMELogFacility.getString(
					"SMIME_SignatureError", new Object[] { e }));
		}
	}

	/**
	 * Find a key and certificate and algorithm from an intersection of the key
	 * algorithms they support and the algoithms the sender supports
	 * 
	 * @param email
	 *            The email address whose key(s) we are seeking
	 * @param algs
	 *            The signature algorithms the sender supports.
	 * @return An array of 3 objects: the key (Key), certificate (Certificate),
	 *         and corresponding signature algorithm (String) name
	 * @exception MessagingException
	 *                if no match is found
	 */
	private final Object[] findKeyCertAndAlg(String email, SMIMECapability[] algs)
	throws MessagingException {
		// Algorithms are tried in the order given, and the first one for which the sender holds a
		// key wins. For example, with two algorithms, a key for only the second one makes the
		// second algorithm the choice.
		for (int i = 0; i < algs.length; i++) {
			/*
			 * Map the signature algorithm to the name of its private key
			 * algorithm
			 */
			String algName = AsnAlgorithmMap.getName("SignatureAlgorithms",
					"PrivateKeyAlgorithms", algs[i].getName());

			/*
			 * And see if there's a key for this one
			 */
			Object[] keyinfo = info.getSenderKeyAndCert(email, algName);
			// The result is rebuilt as an array of key, certificate and signature algorithm name.
			// Callers cast the elements at indexes 0, 1 and 2 in that order.
			if (keyinfo != null)
				return new Object[] { keyinfo[0], keyinfo[1], algs[i].getName() };
		}

		/*
		 * If we get here, we're out of luck
		 */
		throw new MessagingException(
				SMIMELogFacility.getString(
						"SMIME_NoKeyAndCertificate",
						new Object[] { email }));
	}

	/**
	 * Sign the message. This creates a PKCS#7 S/MIME message of type
	 * "signed-data"
	 * 
	 * @param msgContent
	 *            The object to sign
	 * @param type
	 *            The type of the object
	 * @param level
	 *            The level this signature is at
	 * @exception MessagingException
	 *                if some messaging error occurs
	 **/
	private final SignedContent sign(Object msgContent, String type, int level)
	throws IOException, MessagingException {
		/*
		 * Create the signed content object
		 */
		SignedContent scon = new SignedContent();
		// The content is set before setHeaders runs, because setType reads the Content-Type from
		// it.
		scon.setContent(msgContent, type);

		/*
		 * Set the info into the headers. The message headers are the headers of
		 * the signed part. Thus headers from an outer level can overwrite
		 * things specified in an inner level.
		 */
		setHeaders(scon, level, info.getReceiptMode());

		/*
		 * Get the common set of capabilities supported by the recipients
		 */
		SMIMECapabilities capabilities = getCommonCapabilities(new Address[][] {
				getRecipients(Message.RecipientType.TO),
				getRecipients(Message.RecipientType.CC),
				getRecipients(Message.RecipientType.BCC) });

		/*
		 * Now get the types of signature in the intersection and for each,
		 * create a signature
		 */
		SMIMECapability algs[] = SMIMESecurityContext.getSignatureAlgs(capabilities);
		Certificate trusted[] = info.getCACerts();

		/*
		 * Now look through each sender and create a signature for each using
		 * the first matching algorithm and the first certificate
		 */
		Address senders[] = getFrom();
		// Each From address adds one signature to the same SignedContent, so two senders give two
		// SignerInfos over the same content.
		if (senders == null)
			throw new MessagingException(SMIMELogFacility
					.getString("SMIME_NoSendersFound"));

		try {
			for (int i = 0; i < senders.length; i++) {
				/*
				 * Now see if there is a signing key in common
				 */
				Object keyinfo[] = findKeyCertAndAlg(((InternetAddress) senders[i])
						.getAddress(), algs);

				/*
				 * Now set up the attributes for the data. We need copies because
				 * Attributes sorts itself when the add method is called and so
				 * the signature will be incorrect if anything is added after
				 * that point.
				 */
				Attributes signAttributes = new Attributes(info
						.getAttributes(((InternetAddress) senders[i]).getAddress(),
								true));
				signAttributes.addValue(info.getCapabilitiesAttribute());
				if (signAttributes.findFirst("SigningTime") == null) { /*
				 * If the caller has supplied a
				 * SigningTime, go with that, otherwise
				 * add the current
				 */
					AsnSetOfAny stime = new AsnSetOfAny();
					stime.addValue(new Time(Calendar.getInstance()));
					signAttributes.addValue(new Attribute("SigningTime", stime));
				}
				Attributes unsignAttributes = new Attributes(info.getAttributes(
						((InternetAddress) senders[i]).getAddress(), false));

				/*
				 * Now sign the data
				 */
				scon.addSignature((String) keyinfo[2], (PrivateKey) keyinfo[0],
						(Certificate) keyinfo[1], trusted, signAttributes,
						unsignAttributes, null);

			}

			/*
			 * Return the content
			 */
			return scon;
		}

		catch (Exception e) {
			// Any exception, including a missing key or certificate, is logged and rewrapped as a
			// signature error here, so the original MessagingException text is nested inside it.
			StaticLog.write(SMIMELogFacility.getFacility(), 2, e);
			throw new MessagingException(SMIMELogFacility.getString(
					"SMIME_SignatureError", new Object[] { e }));
		}
	}

	/**
	 * Encrypt the message. This creates a PKCS#7 S/MIME message of type
	 * "enveloped-data"
	 * 
	 * @param obj
	 *            The object to encrypt
	 * @param type
	 *            The type of the object
	 * @param level
	 *            The level this encryption is at
	 * @exception MessagingException
	 *                if some messaging error occurs
	 **/
	private final EncryptedContent encrypt(Object obj, String type, int level)
	throws IOException, MessagingException {
		/*
		 * Create the encrypted content object
		 */
		EncryptedContent econ = new EncryptedContent();
		// As in sign, the content must be set before setHeaders, which reads the type.
		econ.setContent(obj, type);

		/*
		 * Set the info into the headers. The message headers are the headers of
		 * the encrypted part. Thus headers from an outer level can overwrite
		 * things specified in an inner level.
		 */
		setHeaders(econ, level, info.getReceiptMode());

		/*
		 * The recipients should not be using BCC
		 */
		if (getRecipients(Message.RecipientType.BCC) != null)
			throw new MessagingException(SMIMELogFacility
					.getString("SMIME_BCCUsersCannotBeUsed"));

		/*
		 * Get the recipients and the common set of capabilities they can all
		 * support
		 */
		Address recipients[][] = new Address[][] {
				getRecipients(Message.RecipientType.TO),
				getRecipients(Message.RecipientType.CC) };
		SMIMECapabilities capabilities = getCommonCapabilities(recipients);

		/*
		 * Now get the encryption algoritm we should use
		 */
		SMIMECapability alg = SMIMESecurityContext.getContentEncryptionAlg(capabilities);

		/*
		 * Now set up the content
		 */
		try {
			// The content is encrypted with one algorithm chosen from the capabilities common to
			// all TO and CC recipients, before any recipient is added.
			econ.encrypt(alg);
		} catch (Exception e) {
			StaticLog.write(SMIMELogFacility.getFacility(), 2, e);
			throw new MessagingException(SMIMELogFacility.getString(
					"SMIME_EncryptingError", new Object[] { e }));
		}

		/*
		 * For each recipient, go through the recipient addresses
		 */
		for (int j = 0; j < recipients.length; j++) {
			if (recipients[j] == null)
				continue;

			/*
			 * Look up the recipient and add them in (or try)
			 */
			for (int i = 0; i < recipients[j].length; i++) {
				/*
				 * Get the recipient's certs (if any)
				 */
				String email = ((InternetAddress) recipients[j][i]).getAddress();
				// Recipients are looked up by bare address, so display names play no part.
				Certificate certs[] = info.getRecipientCerts(email);

				// A recipient with no recipient certificate falls back to the first sender key
				// entry for that address. This lets the sender encrypt to itself, for example when
				// it is in CC.
				if (certs == null) { /*
				 * Maybe it's the local user... try them
				 */
					Object keys[][] = info.getSenderKeysAndCerts(email);
					if (keys != null)
						certs = new Certificate[] { (Certificate) keys[0][1] };
				}

				/*
				 * Without certificates the recipient can't be added
				 */
				if (certs == null)
					throw new MessagingException(SMIMELogFacility.getString(
							"SMIME_NoCertificate",
							new Object[] { recipients[j][i] }));

				/*
				 * Add the recipient using the first certificate
				 */
				try {
					// Only the first certificate is used. Extra certificates for the same address
					// are ignored.
					econ.addRecipient(certs[0]);
				} catch (Exception e) {
					StaticLog.write(SMIMELogFacility.getFacility(), 2, e);
					throw new MessagingException(SMIMELogFacility.getString(
							"SMIME_AddingRecipient",
							new Object[] { e }));
				}
			}
		}

		/*
		 * Return it
		 */
		return econ;
	}

	/**
	 * Multipart set up. CMS content is wrapped in a body part of its own
	 * before being placed in the multipart/signed object
	 */
	private final MPSignedContent setupMP(Object obj, String type, int level)
	throws IOException, MessagingException {
		/*
		 * Create the multipart signed object
		 */
		MPSignedContent mscon = new MPSignedContent();

		// CMS content such as signed or encrypted output is wrapped in its own body part with
		// smime headers, so the multipart/signed first part carries its own Content-Type. Other
		// content goes into the multipart directly.
		if (obj instanceof CMSContent) {
			MimeBodyPart part = new MimeBodyPart();
			// The part's content is set first so that setHeaders can read its type.
			part.setContent(obj, type);
			setHeaders(part, level, info.getReceiptMode());
			mscon.setContent(part);
		}

		/*
		 * Else it's something we can just pass in, and the message will sort it
		 * out
		 */
		else {
			mscon.setContent(obj, type);
		}

		/*
		 * Return it
		 */
		return mscon;

	}

	/**
	 * Create a CMS compatible multipart signed message object
	 * 
	 * @param obj
	 *            The object to sign
	 * @param type
	 *            The type of the object
	 * @param level
	 *            The level this signature is at
	 * @exception MessagingException
	 *                if some messaging error occurs
	 */
	private final MPSignedContent cmsMPSign(Object obj, String type, int level)
	throws IOException, MessagingException {
		/*
		 * Create the multipart signed object
		 */
		MPSignedContent mscon = setupMP(obj, type, level);

		/*
		 * Get the common set of capabilities supported by the recipients
		 */
		SMIMECapabilities capabilities = getCommonCapabilities(new Address[][] {
				getRecipients(Message.RecipientType.TO),
				getRecipients(Message.RecipientType.CC),
				getRecipients(Message.RecipientType.BCC) });

		/*
		 * Now get the types of signature in the intersection and for each,
		 * create a signature
		 */
		SMIMECapability algs[] = SMIMESecurityContext.getSignatureAlgs(capabilities);
		Certificate trusted[] = info.getCACerts();

		/*
		 * Now look through each sender and create a signature for each using
		 * the first matching algorithm and the first certificate
		 */
		Address senders[] = getFrom();
		// Same rule as in mpSign: every From address must be able to sign.
		if (senders == null)
			throw new MessagingException(SMIMELogFacility
					.getString("SMIME_NoSendersFound"));

		try {
			for (int i = 0; i < senders.length; i++) {
				/*
				 * Now see if there is a signing key in common
				 */
				Object keyinfo[] = findKeyCertAndAlg(((InternetAddress) senders[i])
						.getAddress(), algs);

				/*
				 * Now set up the attributes for the data. We need copies because
				 * Attributes sorts itself when the add method is called and so
				 * the signature will be incorrect if anything is added after that
				 * point.
				 */
				Attributes signAttributes = new Attributes(info
						.getAttributes(((InternetAddress) senders[i]).getAddress(),
								true));
				signAttributes.addValue(info.getCapabilitiesAttribute());
				// add a pref attribute with the encryption certificate
				Attribute encryptionKeyPref = info.getEncryptionKeyPrefAttribute();
				// The preference attribute is added before SigningTime is checked. Every
				// sign-attribute addition must happen before signing, because Attributes sorts
				// itself on add.
				if (encryptionKeyPref != null)
					signAttributes.addValue(encryptionKeyPref);

				if (signAttributes.findFirst("SigningTime") == null) { /*
				 * If the caller has supplied a
				 * SigningTime, go with that, otherwise
				 * add the current
				 */
					AsnSetOfAny stime = new AsnSetOfAny();
					// The CMS paths wrap the time in SigningTime, while the plain paths use Time
					// directly.
					stime.addValue(new SigningTime(Calendar.getInstance()));
					signAttributes.addValue(new Attribute("SigningTime", stime));
				}
				Attributes unsignAttributes = new Attributes(info.getAttributes(
						((InternetAddress) senders[i]).getAddress(), false));

				/*
				 * Now sign the data
				 */
				Certificate prefCert = info.getEncryptionKeyPrefCert();
				// When no preference certificate is configured, nothing extra is passed. When one
				// is configured but equals the signing certificate, null is passed instead, so the
				// preference is sent only when it names a different certificate.
				if (prefCert == null)
					mscon.sign((String) keyinfo[2], (PrivateKey) keyinfo[0],
							(Certificate) keyinfo[1], trusted, signAttributes,
							unsignAttributes, null);
				else
					mscon.sign((String) keyinfo[2], (PrivateKey) keyinfo[0],
							(Certificate) keyinfo[1], trusted, signAttributes,
							unsignAttributes, prefCert.equals((Certificate) keyinfo[1]) ? null
									: prefCert);
			}

			/*
			 * Return the content
			 */
			return mscon;
		}

		catch (SignatureException e) {
			// Only SignatureException is caught, matching mpSign.
			StaticLog.write(SMIMELogFacility.getFacility(), 2, e);
			throw new MessagingException(SMIMELogFacility.getString(
					"SMIME_SignatureError", new Object[] { e }));
		}
	}

	/**
	 * Create a CMS compatible signed message object
	 **/
	private final SignedContent cmsSign(Object data, String type, int level)
	throws IOException, MessagingException {
		/*
		 * Create the signed content object
		 */
		SignedContent scon = new SignedContent();
		scon.setContent(data, type);

		/*
		 * Set the info into the headers. The message headers are the headers of
		 * the signed part. Thus headers from an outer level can overwrite
		 * things specified in an inner level.
		 */
		setHeaders(scon, level, info.getReceiptMode());

		/*
		 * Get the common set of capabilities supported by the recipients
		 */
		SMIMECapabilities capabilities = getCommonCapabilities(new Address[][] {
				getRecipients(Message.RecipientType.TO),
				getRecipients(Message.RecipientType.CC),
				getRecipients(Message.RecipientType.BCC) });

		/*
		 * Now get the types of signature in the intersection and for each,
		 * create a signature
		 */
		SMIMECapability algs[] = SMIMESecurityContext.getSignatureAlgs(capabilities);
		Certificate trusted[] = info.getCACerts();

		/*
		 * Now look through each sender and create a signature for each using
		 * the first matching algorithm and the first certificate
		 */
		Address senders[] = getFrom();
		// Same rule as in sign: every From address must be able to sign.
		if (senders == null)
			throw new MessagingException(SMIMELogFacility
					.getString("SMIME_NoSendersFound"));

		try {
			for (int i = 0; i < senders.length; i++) {
				/*
				 * Now see if there is a signing key in common
				 */
				Object keyinfo[] = findKeyCertAndAlg(((InternetAddress) senders[i])
						.getAddress(), algs);

				/*
				 * Now set up the attributes for the data. We need copies because
				 * Attributes sorts itself when the add method is called and so
				 * the signature will be incorrect if anything is added after that
				 * point.
				 */
				Attributes signAttributes = new Attributes(info
						.getAttributes(((InternetAddress) senders[i]).getAddress(),
								true));
				signAttributes.addValue(info.getCapabilitiesAttribute());
				// add a pref attribute with the encryption certificate
				Attribute encryptionKeyPref = info.getEncryptionKeyPrefAttribute();
				if (encryptionKeyPref != null)
					signAttributes.addValue(encryptionKeyPref);

				if (signAttributes.findFirst("SigningTime") == null) { /*
				 * If the caller has supplied a
				 * SigningTime, go with that, otherwise
				 * add the current
				 */
					AsnSetOfAny stime = new AsnSetOfAny();
					stime.addValue(new SigningTime(Calendar.getInstance()));
					signAttributes.addValue(new Attribute("SigningTime", stime));
				}
				Attributes unsignAttributes = new Attributes(info.getAttributes(
						((InternetAddress) senders[i]).getAddress(), false));

				/*
				 * Now sign the data
				 */
				Certificate prefCert = info.getEncryptionKeyPrefCert();
				if (prefCert == null)
					scon.addSignature((String) keyinfo[2], (PrivateKey) keyinfo[0],
							(Certificate) keyinfo[1], trusted, signAttributes,
							unsignAttributes, null);
				else
					scon.addSignature((String) keyinfo[2], (PrivateKey) keyinfo[0],
							(Certificate) keyinfo[1], trusted, signAttributes,
							unsignAttributes,
							prefCert.equals((Certificate) keyinfo[1]) ? null : prefCert);
			}

			/*
			 * Return the content
			 */
			return scon;
		}

		catch (Exception e) {
			// Any failure is logged and reported as a signature error, as in sign.
			StaticLog.write(SMIMELogFacility.getFacility(), 2, e);
			throw new MessagingException(SMIMELogFacility.getString(
					"SMIME_SignatureError", new Object[] { e }));
		}
	}

	/**
	 * Get the common set of capabilities supported by the recipients
	 * 
	 * @param groups
	 *            The groups of addresses whose capabilities we're to examine
	 * @return The S/MIME capabilities
	 */
	private SMIMECapabilities getCommonCapabilities(Address[][] groups) {
		/*
		 * Get the common set of capabilities supported by the recipients
		 */
		SMIMECapabilities capabilities = null;
		// The groups are folded one after another. Each call narrows the previous result, and null
		// is passed in as the starting value for the first non-null group.
		String[] recips;

		/*
		 * Go through the address groups, building up the list of recipients
		 */
		for (int i = 0; i < groups.length; i++) {
			// A null group, meaning no addresses of that type, is skipped. If every group is null,
			// null is returned.
			if (groups[i] == null)
				continue;

			/*
			 * Build up the recipient list for this group
			 */
			recips = new String[groups[i].length];
			// The addresses are cast to InternetAddress. A different Address type would raise
			// ClassCastException here.
			for (int j = 0; j < recips.length; j++)
				recips[j] = ((InternetAddress) groups[i][j]).getAddress();

			/*
			 * And update the capabilities
			 */
			capabilities = info.getCommonCapabilities(recips, capabilities);
		}

		// The result is null when the message has no recipients at all.
		return capabilities;
	}

	/**
	 * Rethrow a throwable unchanged without having to declare it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original throwable leaves as is. The return
		// type exists only so callers can write throw.
		throw (T) thrown;
	}
}
