/*
 * Builds S/MIME messages in every signing and encryption mode for two parties, each with a
 * self-signed RSA certificate created once per class. Each message is checked by plain JavaMail
 * parsing and by SMIMEMessage reading through the receiver's security context. A new pair of
 * contexts is built for each test: the sender's holds her key, her certificate and the recipient's
 * certificate, while the receiver's holds only his own key and certificate. Further tests cover
 * nested messages, tampering, capability-driven cipher choice, ESS attributes and signed receipts.
 * Receipt mode is static state in SMIMESecurityContext and is reset after every test.
 */
package com.pribenix.smime;

import static org.junit.Assert.*;

import com.pribenix.asn.AsnAny;
import com.pribenix.asn.AsnIA5String;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.asn.AsnSetOfAny;
import com.pribenix.asn.AsnUTF8String;
import com.pribenix.cms.ContentInfo;
import com.pribenix.cms.EncryptedContentInfo;
import com.pribenix.cms.EnvelopedData;
import com.pribenix.cms.SignedData;
import com.pribenix.cms.SignerInfo;
import com.pribenix.cms.SignerInfos;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkix.pkix1explicit.Attribute;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Extension;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.pkix.pkix1explicit.TBSCertificate;
import com.pribenix.pkix.pkix1explicit.Validity;
import com.pribenix.pkix.pkix1explicit.Version;
import com.pribenix.pkix.pkix1implicit.BasicConstraints;
import com.pribenix.pkix.pkix1implicit.GeneralName;
import com.pribenix.pkix.pkix1implicit.GeneralNames;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Properties;

import javax.mail.Message.RecipientType;
import javax.mail.MessageContext;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import com.pribenix.utils.EnvSetup;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** S/MIME compose, read, capabilities and receipts, with keys and certificates made in the run. */
public class SMIMETest {
	/**
	 * TEXT must appear verbatim in a composed multipart message, because the tampering test
	 * replaces it in the raw string.
	 */
	static final String TEXT = "Hello Bob", ALICE = "alice@example.com", BOB = "bob@example.com";
	static final Session session = Session.getInstance(new Properties());
	static KeyPair aliceKeys, bobKeys;
	static Certificate aliceCert, bobCert;
	/**
	 * JUnit creates a new instance for each test method, so capabilities, CA certificates and
	 * attributes added in one test do not leak into another.
	 */
	SMIMESecurityContext aliceCtx = new SMIMESecurityContext(), bobCtx = new SMIMESecurityContext();

	@BeforeClass
	public static void keys() throws Exception {
		EnvSetup.setup();
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		aliceKeys = kpg.generateKeyPair();
		bobKeys = kpg.generateKeyPair();
		aliceCert = cert(aliceKeys, "Alice", ALICE, 1);
		bobCert = cert(bobKeys, "Bob", BOB, 2);
	}

	/** A self-signed certificate with the e-mail address in the subject. */
	static Certificate cert(KeyPair kp, String cn, String email, int serial) throws Exception {
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
		spki.decode(kp.getPublic().getEncoded(), 2);
		// The certificates carry no extensions, so the E attribute in the subject is the only
		// place the address appears.
		Name name = new Name(new RDNSequence("CN=" + cn + ",E=" + email));
		// Each person gets a distinct serial, and issuer and subject are the same name.
		Certificate c = new Certificate(new TBSCertificate(new Version(2), new AsnInteger(BigInteger.valueOf(serial)), null,
			name, new Validity(1), name, spki, null, null, null));
		c.sign("SHA256withRSA", null, kp.getPrivate());
		return c;
	}

	@AfterClass
	public static void tearDown() {
		EnvSetup.cleanup();
	}

	public SMIMETest() {
		// Alice can sign and encrypt to Bob; Bob can sign and decrypt but has no recipient
		// certificate until a test adds one.
		aliceCtx.addSenderKeyAndCert(aliceKeys.getPrivate(), aliceCert);
		aliceCtx.addRecipientCert(bobCert);
		bobCtx.addSenderKeyAndCert(bobKeys.getPrivate(), bobCert);
	}

	@After
	public void receiptsOff() {
		// Both fields are static, so a receipt set in one test would otherwise change every later
		// composition.
		SMIMESecurityContext.receiptMode = false;
		SMIMESecurityContext.receiptContent = null;
	}

	static byte[] write(SMIMEMessage m) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		m.writeTo(out);
		return out.toByteArray();
	}

	byte[] compose(SMIMESecurityContext ctx, String from, String to, int mode) throws Exception {
		SMIMEMessage m = new SMIMEMessage(session, ctx);
		m.setFrom(new InternetAddress(from));
		m.setRecipient(RecipientType.TO, new InternetAddress(to));
		m.setSubject("S/MIME test");
		m.setContent(TEXT, "text/plain");
		m.setMode(mode);
		return write(m);
	}

	static MimeMessage plain(byte[] msg) throws Exception {
		return new MimeMessage(session, new ByteArrayInputStream(msg));
	}

	static ContentInfo contentInfo(MimeMessage m) throws Exception {
		ContentInfo ci = new ContentInfo();
		ci.decode(m.getInputStream(), 2);
		return ci;
	}

	static SMIMEMessage read(SMIMESecurityContext ctx, byte[] msg) throws Exception {
		// Reading through a context verifies signatures, and decrypts where the context holds the
		// key.
		return new SMIMEMessage(session, ctx, new ByteArrayInputStream(msg));
	}

	/** The first SignerInfo of an opaque-signed message. */
	static SignerInfo signerInfo(byte[] msg) throws Exception {
		SignedData sd = (SignedData)contentInfo(plain(msg)).getContent();
		// Slot 5 of SignedData holds the signer infos.
		return (SignerInfo)((SignerInfos)sd.getValue(5)).getValue(0);
	}

	/**
	 * MODES and OUTER are parallel arrays: OUTER[i] is the outer smime-type, or multipart for the
	 * detached-signature modes.
	 */
	static final int[] MODES = {SMIMEMessage.SIGNED, SMIMEMessage.MP_SIGNED, SMIMEMessage.ENCRYPTED,
		SMIMEMessage.SIGN_THEN_ENCRYPT, SMIMEMessage.ENCRYPT_THEN_SIGN, SMIMEMessage.CMS_SIGNED,
		SMIMEMessage.CMS_MP_SIGNED, SMIMEMessage.CMS_ENCRYPTED, SMIMEMessage.CMS_SIGN_THEN_ENCRYPT};
	static final String[] OUTER = {"signed-data", "multipart", "enveloped-data", "enveloped-data", "signed-data",
		"signed-data", "multipart", "enveloped-data", "enveloped-data"};

	@Test
	public void composeParsesWithPlainJavaMail() throws Exception {
		// With SHA256withRSA first in her capabilities, the multipart check expects micalg
		// sha-256.
		aliceCtx.insertCapability(0, new SMIMECapability("SHA256withRSA", null));
		for (int i = 0; i < MODES.length; i++) {
			MimeMessage m = plain(compose(aliceCtx, ALICE, BOB, MODES[i]));
			assertEquals(ALICE, ((InternetAddress)m.getFrom()[0]).getAddress());
			// Detached signatures keep the text readable as the first body part, with the
			// signature attached as smime.p7s.
			if (OUTER[i].equals("multipart")) {
				assertTrue(m.isMimeType("multipart/signed"));
				assertEquals("sha-256", new ContentType(m.getContentType()).getParameter("micalg"));
				MimeMultipart mp = new MimeMultipart(m.getDataHandler().getDataSource());
				assertEquals(2, mp.getCount());
				assertTrue(mp.getBodyPart(0).isMimeType("text/plain"));
				assertTrue(mp.getBodyPart(1).isMimeType("application/x-pkcs7-signature"));
				assertEquals("smime.p7s", mp.getBodyPart(1).getFileName());
			} else {
				assertTrue(m.isMimeType("application/pkcs7-mime"));
				assertTrue(m.getContentType(), m.getContentType().contains("smime-type=" + OUTER[i]));
				assertEquals("smime.p7m", m.getFileName());
				// The outer CMS content type must agree with the smime-type parameter.
				assertEquals(OUTER[i].equals("signed-data") ? "SignedData" : "EnvelopedData", contentInfo(m).getContentType());
			}
		}
	}

	@Test
	public void readVerifiesAndDecrypts() throws Exception {
		for (int i = 0; i < MODES.length; i++) {
			SMIMEMessage m = read(bobCtx, compose(aliceCtx, ALICE, BOB, MODES[i]));
			Object content = m.getContent();
			// Where reading leaves the content enveloped, contentDecrypted is false, and the
			// content is opened here with Bob's key and certificate.
			if (content instanceof EnvelopedData) {
				assertFalse(m.contentDecrypted());
				content = new EncryptedContent((EnvelopedData)content, new MessageContext(m)).getContent(bobKeys.getPrivate(), bobCert);
			}
			assertEquals("mode " + MODES[i], TEXT, content);
			// Asserted for every mode, including those that only encrypt, so it is also true when
			// there is nothing to verify.
			assertTrue(m.signaturesVerified());
			// The encrypt-only modes have no signer to compare.
			if (MODES[i] != SMIMEMessage.ENCRYPTED && MODES[i] != SMIMEMessage.CMS_ENCRYPTED)
				assertEquals(aliceCert, m.getSigners()[0]);
		}
		// A message/rfc822 body is read as an SMIMEMessage of its own.
		MimeMessage inner = new MimeMessage(session);
		inner.setSubject("inner");
		inner.setText(TEXT);
		SMIMEMessage m = new SMIMEMessage(session, aliceCtx);
		m.setFrom(new InternetAddress(ALICE));
		m.setRecipient(RecipientType.TO, new InternetAddress(BOB));
		// A message/rfc822 content reads back as a message, so subject and text come from the
		// inner one.
		m.setContent(inner, "message/rfc822");
		m.setMode(SMIMEMessage.SIGNED);
		m = read(bobCtx, write(m));
		assertEquals("inner", m.getSubject());
		assertEquals(TEXT, m.getContent());
	}

	@Test
	public void nestedMultipartSignedVerifies() throws Exception {
		SMIMEMessage m = new SMIMEMessage(session, aliceCtx);
		m.setFrom(new InternetAddress(ALICE));
		m.setRecipient(RecipientType.TO, new InternetAddress(BOB));
		// The inner message is already multipart/signed, and the outer one signs it again in the
		// same mode.
		m.setContent(plain(compose(aliceCtx, ALICE, BOB, SMIMEMessage.MP_SIGNED)), "message/rfc822");
		m.setMode(SMIMEMessage.MP_SIGNED);
		m = read(bobCtx, write(m));
		assertEquals(TEXT, m.getContent());
		assertTrue(m.signaturesVerified());
	}

	@Test
	public void carriedCACertIsNotTrusted() throws Exception {
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
		spki.decode(aliceKeys.getPublic().getEncoded(), 2);
		Extensions exts = new Extensions();
		// A CA certificate made from Alice's own key is added to her context and is carried in the
		// signed message.
		exts.addValue(new Extension("Basic Constraint", true, new BasicConstraints(true)));
		Name name = new Name(new RDNSequence("CN=Alice CA"));
		Certificate ca = new Certificate(new TBSCertificate(new Version(2), new AsnInteger(BigInteger.valueOf(3)), null,
			name, new Validity(1), name, spki, null, null, exts));
		ca.sign("SHA256withRSA", null, aliceKeys.getPrivate());
		aliceCtx.addCACert(ca);
		SMIMEMessage m = read(bobCtx, compose(aliceCtx, ALICE, BOB, SMIMEMessage.MP_SIGNED));
		assertEquals(TEXT, m.getContent());
		// Bob's context gains no CA certificate from a received message, so a carried certificate
		// is not taken as a CA.
		assertEquals(0, bobCtx.getCACerts().length);
	}

	@Test
	public void alteredBodyFailsVerification() throws Exception {
		// US-ASCII keeps the bytes one-to-one with the string, so the replacement changes only the
		// text part.
		String msg = new String(compose(aliceCtx, ALICE, BOB, SMIMEMessage.MP_SIGNED), "US-ASCII");
		SMIMEMessage m = read(bobCtx, msg.replace(TEXT, "Hello Eve").getBytes("US-ASCII"));
		assertFalse(m.signaturesVerified());
		// A failed verification is reported through getErrors, not by an exception.
		assertTrue(m.getErrors().length > 0);
	}

	@Test
	public void capabilitiesChooseCipherAndKeyPreference() throws Exception {
		// Address lookup ignores case and returns the very same key object.
		assertSame(aliceKeys.getPrivate(), aliceCtx.getSenderKeyAndCert("Alice@Example.com", "RSA")[0]);
		assertEquals(bobCert, aliceCtx.getRecipientCerts(BOB)[0]);
		// Bob declares AES-192 only: the common set picks it as the content cipher.
		SMIMECapabilities bobCaps = new SMIMECapabilities();
		bobCaps.addValue(new SMIMECapability("AES-192", null));
		aliceCtx.setRecipientCapabilities(BOB, bobCaps);
		// The common capabilities of the listed recipients decide the content cipher.
		assertEquals("AES-192", SMIMESecurityContext.getContentEncryptionAlg(aliceCtx.getCommonCapabilities(new String[] {BOB}, null)).getName());
		EnvelopedData env = (EnvelopedData)read(bobCtx, compose(aliceCtx, ALICE, BOB, SMIMEMessage.CMS_ENCRYPTED)).getContent();
		// The composed message really uses AES-192 in CBC mode with PKCS#5 padding.
		assertEquals("AES-192/CBC/PKCS5Padding", ((EncryptedContentInfo)env.getValue(EnvelopedData.FIELD_ECI)).getAlgorithm());

		// Alice names her encryption certificate; Bob reads it and her capabilities from the signature.
		aliceCtx.setEncryptionKeyPreference(aliceCert);
		byte[] msg = compose(aliceCtx, ALICE, BOB, SMIMEMessage.CMS_SIGNED);
		assertTrue(read(bobCtx, msg).signaturesVerified());
		Attributes attrs = signerInfo(msg).getAuthAttributes();
		SMIMEEncryptionKeyPreference pref = (SMIMEEncryptionKeyPreference)attrs.findFirst("SmimeEncryptionKeyPreference").getValue(0);
		assertTrue(pref.isCertId());
		assertEquals(aliceCert.getIssuerName(), pref.getCertId().getIssuer());
		// Reading the signed message gives Bob's context Alice's certificate as a recipient
		// certificate.
		assertEquals(aliceCert, bobCtx.getRecipientCerts(ALICE)[0]);
		// Alice's default capabilities, read from her signature, lead Bob's context to DESede.
		assertEquals("DESede", SMIMESecurityContext.getContentEncryptionAlg(bobCtx.getCommonCapabilities(new String[] {ALICE}, null)).getName());
	}

	/**
	 * Wraps one value in a SET OF, the shape of an attribute's values.
	 */
	static AsnSetOfAny set(AsnObject value) {
		AsnSetOfAny s = new AsnSetOfAny();
		s.addValue(value);
		return s;
	}

	@Test
	public void receiptAndEssAttributes() throws Exception {
		// ESS security label: an Attribute encodes and decodes back into the smime classes.
		SecurityCategories cats = new SecurityCategories();
		// The category type is looked up by name in the SecurityCategory table, and its value is a
		// bare integer.
		cats.addValue(new SecurityCategory((AsnObjectId)AsnIdentifierMap.getObjectIdentifier(SecurityCategory.TABLE,
			"Enumerated Permissive Attributes"), new AsnAny(new AsnInteger(5))));
		Attribute attr = new Attribute("SecurityLabel", set(new ESSSecurityLabel(new AsnObjectId("1.2.3.4"),
			ESSSecurityLabel.CONFIDENTIAL, new ESSPrivacyMark(new AsnUTF8String("internal")), cats)));
		Attribute back = new Attribute();
		// The attribute encodes and decodes back into the ESS label class, not into a generic
		// value.
		back.decode(attr.encode(2), 2);
		// Slot 1 of Attribute holds the value set.
		ESSSecurityLabel label = (ESSSecurityLabel)((AsnSetOf)back.getValue(1)).getValue(0);
		assertEquals(ESSSecurityLabel.CONFIDENTIAL, label.getClassification());
		assertEquals("internal", label.getPrivacyMark());
		assertEquals(new AsnAny(new AsnInteger(5)), ((SecurityCategory)label.getSecurityCategories().getValue(0)).getValue());

		// Alice asks for a receipt and names her signing certificate.
		ReceiptsTo to = new ReceiptsTo();
		to.addReceiptList(new GeneralNames[] {new GeneralNames(new GeneralName(GeneralName.tagRFC822, new AsnIA5String(ALICE)))});
		// The content identifier is the single byte 7, which the receipt must echo later.
		ReceiptRequest request = new ReceiptRequest(new ContentIdentifier(new byte[] {7}, null), new ReceiptsFrom(0), to);
		SigningCerts certs = new SigningCerts();
		certs.addValue(new ESSCertID(aliceCert, new SigningIssuerSerial(aliceCert)));
		// Three signed attributes are attached for signing with Alice's certificate.
		aliceCtx.addAttributes(new Attribute[] {attr, new Attribute("ReceiptRequest", set(request)),
			new Attribute("SigningCertificate", set(new SigningCertificate(certs, null)))}, aliceCert, true);
		byte[] msg = compose(aliceCtx, ALICE, BOB, SMIMEMessage.CMS_SIGNED);
		assertTrue(read(bobCtx, msg).signaturesVerified());
		SignerInfo si = signerInfo(msg);
		Attributes attrs = si.getAuthAttributes();
		SigningCertificate sc = (SigningCertificate)attrs.findFirst("SigningCertificate").getValue(0);
		// The hash in the signing-certificate attribute is the same with or without the
		// issuer-serial part.
		assertArrayEquals(new ESSCertID(aliceCert, null).getHashBytes(), sc.getCertIds()[0].getHashBytes());
		assertEquals(ALICE, ((AsnIA5String)((ReceiptRequest)attrs.findFirst("ReceiptRequest").getValue(0))
			.getReceiptsTo()[0].getName(0).getChoice()).getValue());

		// Bob's signed receipt names Alice's content identifier and signature.
		Receipt receipt = new Receipt(si);
		bobCtx.addRecipientCert(aliceCert);
		// Setting receipt content turns on static receipt mode, which the After method turns off
		// again.
		bobCtx.setReceiptContent(receipt);
		SMIMEMessage reply = new SMIMEMessage(session, bobCtx);
		try {
			// In receipt mode only CMS_SIGNED is allowed; SIGNED throws MessagingException.
			reply.setMode(SMIMEMessage.SIGNED);
			fail("a receipt is CMS signed only");
		} catch (MessagingException expected) {
		}
		reply.setFrom(new InternetAddress(BOB));
		reply.setRecipient(RecipientType.TO, new InternetAddress(ALICE));
		// The text is not what gets signed: the outer SignedData carries the Receipt as its
		// content, as the checks below show.
		reply.setContent(TEXT, "text/plain");
		reply.setMode(SMIMEMessage.CMS_SIGNED);
		byte[] sent = write(reply);
		MimeMessage m = plain(sent);
		assertTrue(m.getContentType().contains("smime-type=signed-receipt"));
		SignedData sd = (SignedData)contentInfo(m).getContent();
		assertEquals("Receipt", sd.getContentType());
		Receipt r = (Receipt)sd.getContent();
		assertEquals(request.getContentIdentifier(), r.getContentIdentifier());
		assertArrayEquals(si.getSignature(), r.getSignatureValue().getValue());
		// Bob's certificate alone verifies the receipt signature.
		assertTrue(sd.verifySignatures(new Certificate[] {bobCert}, null));

		// A signed receipt reads back as the Receipt, whether made here or by openssl cms -sign_receipt.
		assertEquals(request.getContentIdentifier(), ((Receipt)read(aliceCtx, sent).getContent()).getContentIdentifier());
		// The stored receipt is read with an empty context, so verification relies only on what
		// the message carries.
		try (InputStream in = getClass().getResourceAsStream("openssl-receipt.eml")) {
			SMIMEMessage o = new SMIMEMessage(session, new SMIMESecurityContext(), in);
			assertTrue(o.getContent() instanceof Receipt);
			assertTrue(o.signaturesVerified());
		}

		// A null receipt ends receipt mode, whichever context sets it.
		new SMIMESecurityContext().setReceiptContent((byte[])null);
		assertTrue(plain(compose(bobCtx, BOB, ALICE, SMIMEMessage.CMS_SIGNED)).getContentType().contains("smime-type=signed-data"));
	}

	@Test
	public void errorPaths() throws Exception {
		SMIMEMessage m = new SMIMEMessage(session, aliceCtx);
		m.setFrom(new InternetAddress(ALICE));
		// A Bcc recipient is refused when encrypting, and the error comes at write, not at
		// setRecipient.
		m.setRecipient(RecipientType.BCC, new InternetAddress(BOB));
		m.setContent(TEXT, "text/plain");
		m.setMode(SMIMEMessage.ENCRYPTED);
		try {
			write(m);
			fail("Bcc refused when encrypting");
		} catch (MessagingException expected) {
		}
		try {
			// No key for that sender address gives MessagingException.
			compose(aliceCtx, "carol@example.com", BOB, SMIMEMessage.SIGNED);
			fail("no key for the sender");
		} catch (MessagingException expected) {
		}
		try {
			// No certificate for that recipient address gives MessagingException.
			compose(bobCtx, BOB, "carol@example.com", SMIMEMessage.ENCRYPTED);
			fail("no certificate for the recipient");
		} catch (MessagingException expected) {
		}
	}
}
