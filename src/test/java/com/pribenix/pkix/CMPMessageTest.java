/*
 * Exercises the CMP message classes by building each message kind, protecting it by signature or
 * password MAC where the test needs it, and passing it through roundTrip, which encodes the
 * PKIMessage and decodes it back. Each test then checks the rebuilt object. setUp fills the static
 * key pairs and CA certificate once before any test, so every test depends on it having run, and
 * tearDown pairs EnvSetup.setup with cleanup. The helpers keys, name, cert, keyId and roundTrip
 * are also used by CertChainEvaluatorTest. The tests cover requests and their proof of possession,
 * replies with plain and encrypted certificates, error messages, revocation, confirmation,
 * polling, nesting, general info, WAP messages and refused inputs.
 */
package com.pribenix.pkix;

import static org.junit.Assert.*;

import com.pribenix.asn.AsnBoolean;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnUTF8String;
import com.pribenix.pkcs.pkcs10.CertificationRequest;
import com.pribenix.pkcs.pkcs10.CertificationRequestInfo;
import com.pribenix.pkix.cmp.CertRequestInfos;
import com.pribenix.pkix.cmp.GeneralRequestInfos;
import com.pribenix.pkix.cmp.KeyRecRepContent;
import com.pribenix.pkix.cmp.NameValuePair;
import com.pribenix.pkix.cmp.PKIMessage;
import com.pribenix.pkix.cmp.PKIStatusInfo;
import com.pribenix.pkix.cmp.WAPClientCertReqMessage;
import com.pribenix.pkix.cmp.WAPServerCertReqMessage;
import com.pribenix.pkix.crmf.CertTemplate;
import com.pribenix.pkix.crmf.OptionalValidity;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Extension;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.pkix.pkix1explicit.TBSCertificate;
import com.pribenix.pkix.pkix1explicit.Validity;
import com.pribenix.pkix.pkix1explicit.Version;
import com.pribenix.pkix.pkix1implicit.AuthorityKeyIdentifier;
import com.pribenix.pkix.pkix1implicit.BasicConstraints;
import com.pribenix.pkix.pkix1implicit.GeneralName;
import com.pribenix.utils.Bits;
import com.pribenix.utils.EnvSetup;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** CMP messages: requests, replies, revocation, confirmation, polling, nested, general and WAP messages. */
public class CMPMessageTest {
	/**
	 * The single MAC secret for all password-based protection here; errorPaths shows that an empty
	 * secret is refused with IllegalArgumentException, so this value must stay non-empty.
	 */
	static final byte[] PW = "secret".getBytes();
	/**
	 * caKeys signs the CA certificate, the replies and the outer nested message; eeKeys is the
	 * end-entity key that requests carry and that encrypted certificates are opened with.
	 */
	static KeyPair caKeys, eeKeys;
	/**
	 * Self-signed CA certificate that each reply adds to its CA certificate list and that the
	 * round trip must return unchanged.
	 */
	static Certificate caCert;

	@BeforeClass
	public static void setUp() throws Exception {
		// Must run before any key or certificate is made; tearDown undoes it with cleanup.
		EnvSetup.setup();
		caKeys = keys();
		eeKeys = keys();
		// Subject and issuer are the same name and both key arguments are caKeys, so the
		// certificate is self-signed; true adds a critical BasicConstraints with cA set.
		caCert = cert("CN=CMP CA,O=Pribenix", 1, caKeys, "CN=CMP CA,O=Pribenix", caKeys, true, null);
	}

	@AfterClass
	public static void tearDown() { EnvSetup.cleanup(); }

	/**
	 * Generates a new RSA pair on each call, so every caller gets keys distinct from the others.
	 */
	static KeyPair keys() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		return kpg.generateKeyPair();
	}

	/**
	 * Parses dn through RDNSequence; CertificateTest shows malformed names throw
	 * IllegalArgumentException there.
	 */
	static Name name(String dn) throws Exception { return new Name(new RDNSequence(dn)); }

	/** A certificate of subject/kp issued by issuer/signer, with key identifiers; ca null gives no BasicConstraints, validity null one year from now. */
	static Certificate cert(String subject, int serial, KeyPair kp, String issuer, KeyPair signer, Boolean ca, Validity validity) throws Exception {
		// Turns the JDK's X.509 encoding of the public key into the library's
		// SubjectPublicKeyInfo; the same 2 is passed wherever the tests decode or encode DER.
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
		spki.decode(kp.getPublic().getEncoded(), 2);
		Extensions exts = new Extensions();
		// The subject key id comes from kp and the authority key id from signer. An issued
		// certificate's authority id therefore equals its issuer's subject id, and in a
		// self-signed certificate the two ids are equal.
		exts.addValue(new Extension("Subject Key Identifier", false, new AsnOctetString(keyId(kp))));
		exts.addValue(new Extension("Authority Key Identifier", false, new AuthorityKeyIdentifier(keyId(signer))));
		// With ca null no BasicConstraints is added; otherwise it is critical and carries the
		// given cA flag.
		if (ca != null) exts.addValue(new Extension("Basic Constraint", true, new BasicConstraints(ca.booleanValue())));
		// Version(2) is the v3 encoding, which CertificateTest confirms through the JDK's
		// getVersion.
		Certificate c = new Certificate(new TBSCertificate(new Version(2), new AsnInteger(BigInteger.valueOf(serial)), null,
			name(issuer), validity != null ? validity : new Validity(1), name(subject), spki, null, null, exts));
		// Signs, then re-decodes from DER into a fresh object, so the returned certificate is the
		// form a decoder produces; the tests compare it with assertEquals against certificates
		// taken from decoded messages.
		c.sign("SHA256withRSA", null, signer.getPrivate());
		Certificate d = new Certificate();
		d.decode(c.encode(2), 2);
		return d;
	}

	/**
	 * Takes the first 20 bytes of the key's X.509 encoding as its identifier; Arrays.copyOf would
	 * zero-pad an encoding shorter than 20 bytes.
	 */
	static byte[] keyId(KeyPair kp) { return java.util.Arrays.copyOf(kp.getPublic().getEncoded(), 20); }

	/**
	 * Message.getInstance chooses the Message subclass from the decoded body, which is why the
	 * tests can assert that the class is the same after the trip.
	 */
	static Message roundTrip(Message m) throws Exception {
		PKIMessage back = new PKIMessage();
		back.decode(m.getMessage().encode(2), 2);
		return Message.getInstance(back);
	}

	/**
	 * id becomes the certReqId. The request is signed last with eeKeys as proof of possession,
	 * after every field is set, so verify covers the subject, key, validity and one extension.
	 */
	static CertificateRequestMessage request(int id) throws Exception {
		CertificateRequestMessage req = new CertificateRequestMessage(id);
		req.setSubjectName(name("CN=End Entity,O=Pribenix"));
		req.setPublicKey(eeKeys.getPublic());
		req.setValidity(new OptionalValidity(2));
		req.addCertificateExtension(new Extension("Basic Constraint", false, new BasicConstraints(false)));
		// errorPaths shows that signing a request with none of these fields set throws
		// MessageException.
		req.sign("SHA256withRSA", eeKeys.getPrivate());
		return req;
	}

	@Test
	public void requestsProtectedBySignatureAndPasswordMac() throws Exception {
		// PKCS#10 request for PKCS10RequestMessage, signed by eeKeys so the check after the round
		// trip can verify it with eeKeys' public key.
		CertificationRequest p10 = new CertificationRequest(new CertificationRequestInfo(new RDNSequence("CN=P10,O=Pribenix"), spki(eeKeys), null));
		p10.sign("SHA256withRSA", null, eeKeys.getPrivate());
		Message[] msgs = { new InitializationRequestMessage(), new CertificationRequestMessage(), new KeyUpdateRequestMessage(),
			new CrossCertificationRequestMessage(), new PKCS10RequestMessage(p10) };
		// i is also the certReqId of the request added, so getCertReqId is checked against i; for
		// example, the KeyUpdateRequestMessage at index 2 carries request 2.
		for (int i = 0; i < msgs.length; i++) {
			Message m = msgs[i];
			if (m instanceof CertificateRequestMessages) ((CertificateRequestMessages)m).addRequest(request(i));
			m.setSender(new GeneralName(GeneralName.tagDirectory, name("CN=End Entity,O=Pribenix")));
			// Set before signing so the transaction id is covered by the protection and can be
			// compared byte for byte after the trip.
			m.setTransactionIdentifier();
			m.sign("SHA256withRSA", null, eeKeys.getPrivate());
			Message back = roundTrip(m);
			assertEquals(m.getClass(), back.getClass());
			assertEquals(Message.INTEGRITY_SIGNATURE, back.getIntegrityType());
			assertTrue(back.integrity(eeKeys.getPublic()));
			assertArrayEquals(m.getTransactionIdentifier(), back.getTransactionIdentifier());
			if (back instanceof CertificateRequestMessages) {
				CertificateRequestMessage req = ((CertificateRequestMessages)back).getRequest(0);
				assertEquals(i, req.getCertReqId());
				assertEquals(eeKeys.getPublic(), req.getPublicKey());
				assertEquals(name("CN=End Entity,O=Pribenix"), req.getSubjectName());
				assertNotNull(req.getValidity());
				// Only the single BasicConstraints extension added in request is expected back.
				assertEquals(1, req.getExtensions().size());
				assertTrue(req.verify());
			}
			else assertTrue(((PKCS10RequestMessage)back).getRequest().verify(eeKeys.getPublic()));
			// integrity judges the message as it stands: free text added to the decoded copy makes
			// the signature check fail.
			back.addFreeText("changed");
			assertFalse(back.integrity(eeKeys.getPublic()));

			// Signing the same original with a byte-array secret switches it to MAC protection, as
			// getIntegrityType shows after the trip.
			m.sign(PW, null, null);
			back = roundTrip(m);
			assertEquals(Message.INTEGRITY_MAC, back.getIntegrityType());
			assertTrue(back.integrity(PW));
			assertFalse(back.integrity("other".getBytes()));
			// A new sender nonce changes the protected header, so the MAC no longer matches even
			// with the right secret.
			back.setSenderNonce();
			assertFalse(back.integrity(PW));
		}
		// parameters naming hmac-sha1 (1.3.6.1.5.5.8.1.2), as openssl's and Bouncy Castle's do
		msgs[0].sign(PW, "SHA1", "HMAC-SHA1");
		// Explicit SHA1 and HMAC-SHA1 parameters must still give a MAC that checks with PW after
		// decoding.
		assertTrue(roundTrip(msgs[0]).integrity(PW));
		// another key in the template breaks the proof of possession
		CertificateRequestMessage req = request(9);
		req.setPublicKey(caKeys.getPublic());
		// The proof of possession was made with eeKeys, so once the template holds caKeys' public
		// key it fails.
		assertFalse(req.verify());
	}

	/**
	 * Same conversion as the first step of cert, kept separate for the PKCS#10 requests.
	 */
	static SubjectPublicKeyInfo spki(KeyPair kp) throws Exception {
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
		spki.decode(kp.getPublic().getEncoded(), 2);
		return spki;
	}

	@Test
	public void repliesWithPlainAndEncryptedCertificateAndErrors() throws Exception {
		// Leaf certificate for eeKeys with serial 7, issued under caKeys; the null ca argument
		// leaves out BasicConstraints.
		Certificate issued = cert("CN=End Entity,O=Pribenix", 7, eeKeys, "CN=CMP CA,O=Pribenix", caKeys, null, null);
		CertificateReplyMessage[] replies = { new InitializationReplyMessage(), new CertificationReplyMessage(), new KeyUpdateReplyMessage(),
			new CrossCertificationReplyMessage(), new WAPServerReplyMessage(), new WAPClientReplyMessage() };
		// Each reply gets two responses: id 0 with the certificate in plain, and id 1 granted with
		// modifications and encrypted.
		for (int i = 0; i < replies.length; i++) {
			CertificateReplyMessage rep = replies[i];
			CertificateResponse plain = new CertificateResponse(0);
			plain.setStatus(PKIStatusInfo.STATUS_GRANTED);
			plain.setCertificate(issued);
			rep.addCertificateResponse(plain);
			CertificateResponse enc = new CertificateResponse(1);
			enc.setStatus(PKIStatusInfo.STATUS_GRANTED_MODS);
			enc.addStatusMessage("validity shortened");
			// Even indexes use DESede and odd ones AES-256; for example, i = 1, the
			// CertificationReplyMessage, uses AES-256. The certificate is later opened with
			// eeKeys' private key, which pairs with the public key inside issued.
			enc.setEncryptedCertificate(issued, 0, i % 2 == 0 ? "DESede" : "AES-256", null);
			rep.addCertificateResponse(enc);
			rep.addCACertificate(caCert);
			rep.sign("SHA256withRSA", null, caKeys.getPrivate());
			CertificateReplyMessage back = (CertificateReplyMessage)roundTrip(rep);
			assertEquals(rep.getClass(), back.getClass());
			assertTrue(back.integrity(caKeys.getPublic()));
			assertEquals(2, back.countCertificateResponse());
			// The granted response must decode with status 0.
			assertEquals(0, back.getCertificateResponse(0).getStatus());
			assertEquals(issued, back.getCertificateResponse(0).getCertificate());
			CertificateResponse r = back.getCertificateResponse(1);
			assertEquals(1, r.getResponseId());
			assertEquals("validity shortened", r.getStatusMessage(0));
			assertEquals(CertificateResponse.ENCRYPTED_CERTIFICATE, r.getCertificateType());
			assertEquals(issued, r.getEncryptedCertificate(eeKeys.getPrivate()));
			assertEquals(caCert, back.getCACertificate(0));
		}
		// Index 0 used DESede. caKeys' private key cannot open it, and getCertificate on a
		// response of the encrypted type throws instead of returning null.
		CertificateResponse r = ((CertificateReplyMessage)roundTrip(replies[0])).getCertificateResponse(1);
		try { r.getEncryptedCertificate(caKeys.getPrivate()); fail(); } catch (MessageException e) { }
		try { r.getCertificate(); fail(); } catch (MessageException e) { }

		// Only a failure bit and text are given, yet the decoded message reports STATUS_REJECTED.
		ErrorMessage err = new ErrorMessage(new int[] { PKIStatusInfo.FAILURE_TXID_IN_USE }, "transaction id in use");
		err.setVendorCode(42);
		err.addErrorDetail("try another");
		ErrorMessage eback = (ErrorMessage)roundTrip(err);
		assertEquals(PKIStatusInfo.STATUS_REJECTED, eback.getStatus());
		assertTrue(eback.isTXIdInUse());
		assertEquals(42, eback.getVendorCode());
		assertEquals("try another", eback.getErrorDetail(0));
		// A PKIException is built from the decoded ErrorMsgContent; its status 2 is the rejected
		// status, and its text keeps the free text.
		PKIException pe = new PKIException((com.pribenix.pkix.cmp.ErrorMsgContent)eback.getBody().getChoice());
		assertEquals(2, pe.getStatus());
		assertTrue(pe.isFailure(PKIStatusInfo.FAILURE_TXID_IN_USE));
		assertTrue(pe.toString().contains("transaction id in use"));
	}

	@Test
	public void revocationConfirmPollingNestedGeneralAndWAP() throws Exception {
		Certificate issued = cert("CN=End Entity,O=Pribenix", 7, eeKeys, "CN=CMP CA,O=Pribenix", caKeys, null, null);
		RevocationRequestMessage rr = new RevocationRequestMessage();
		RevocationDetail detail = new RevocationDetail();
		// Identifies the certificate to revoke by the one-byte serial 7, which matches the serial
		// given to cert for issued, and by its issuer name.
		detail.setCertificateTemplate(new CertTemplate());
		detail.setCertificateSerialNumber(new byte[] { 7 });
		detail.setIssuerName(issued.getIssuerName());
		rr.addRevocation(detail);
		RevocationRequestMessage rrBack = (RevocationRequestMessage)roundTrip(rr);
		assertArrayEquals(new byte[] { 7 }, rrBack.getRevocation(0).getCertificateSerialNumber());
		assertEquals(issued.getIssuerName(), rrBack.getRevocation(0).getIssuerName());

		RevocationResponseMessage rp = new RevocationResponseMessage();
		// Makes the response answer the decoded request; the check below shows that the request's
		// sender nonce becomes the response's recipient nonce.
		rp.setHeader(rrBack);
		rp.addStatus(new RevocationStatus(PKIStatusInfo.STATUS_GRANTED, "revoked", null));
		RevocationResponseMessage rpBack = (RevocationResponseMessage)roundTrip(rp);
		assertEquals(0, rpBack.getStatus(0).getStatusCode());
		assertArrayEquals(rr.getSenderNonce(), rpBack.getRecipientNonce());
		// a key recovery reply with its status alone, as on failure
		KeyRecRepContent krp = new KeyRecRepContent();
		// Only the status slot is set, as in a failed recovery, and it must decode back on its
		// own.
		krp.setValue(0, new PKIStatusInfo(PKIStatusInfo.STATUS_REJECTED, "no key", null));
		KeyRecRepContent krpBack = new KeyRecRepContent();
		krpBack.decode(krp.encode(2), 2);
		assertEquals(PKIStatusInfo.STATUS_REJECTED, ((PKIStatusInfo)krpBack.getValue(0)).getStatus());

		CertificateConfirmMessage conf = new CertificateConfirmMessage();
		// Accepts id 0 and rejects id 1 with a bad-template failure bit. The decoded rejection has
		// status 2, and the certificate hash equals SHA-256 over issued's DER.
		conf.acceptCertificate(0, issued);
		conf.rejectCertificate(1, issued, "wrong name", new Bits(new int[] { PKIStatusInfo.FAILURE_BAD_CERT_TEMPLATE }));
		CertificateConfirmMessage confBack = (CertificateConfirmMessage)roundTrip(conf);
		assertEquals(2, confBack.getStatusSize());
		assertEquals(1, confBack.getRequestId(1));
		assertEquals(2, confBack.getCertificateStatus(1));
		assertArrayEquals(java.security.MessageDigest.getInstance("SHA-256").digest(issued.encode(2)), confBack.getCertHash(0));
		assertTrue(roundTrip(new ConfirmMessage()) instanceof ConfirmMessage);

		assertTrue(roundTrip(new PollRequestMessage()) instanceof PollRequestMessage);
		// 60 is the check-after time that must decode unchanged.
		PollResponseMessage poll = new PollResponseMessage(60);
		poll.addReason("queued");
		PollResponseMessage pollBack = (PollResponseMessage)roundTrip(poll);
		assertEquals(60, pollBack.getCheckAfterTime());
		assertEquals("queued", pollBack.getReason(0));
		// Polling id 5 must survive the trip on both the transport request and the response, and
		// the response's check-after of 30 must as well.
		assertEquals(5, ((TransportPollRequestMessage)roundTrip(new TransportPollRequestMessage(5))).getPollingId());
		TransportPollResponseMessage tpoll = (TransportPollResponseMessage)roundTrip(new TransportPollResponseMessage(5, 30));
		assertEquals(5, tpoll.getPollingId());
		assertEquals(30, tpoll.getCheckAfterTime());
		assertTrue(roundTrip(new NoResponseMessage()) instanceof NoResponseMessage);

		// The inner request is MAC-protected before wrapping and the outer message is signed by
		// caKeys. After the trip each protection is checked on its own, with its own key.
		rr.sign(PW, null, null);
		NestedMessage nested = new NestedMessage(rr.getMessage());
		nested.sign("SHA256withRSA", null, caKeys.getPrivate());
		NestedMessage nestedBack = (NestedMessage)roundTrip(nested);
		assertTrue(nestedBack.integrity(caKeys.getPublic()));
		Message inner = Message.getInstance(nestedBack.getNestedMessage());
		assertTrue(inner instanceof RevocationRequestMessage);
		assertTrue(inner.integrity(PW));

		GeneralRequestMessage genm = new GeneralRequestMessage();
		genm.addInfo(new TypeAndValueMessage("General Request Info", new GeneralRequestInfos(new NameValuePair(new AsnUTF8String("User Password"), new AsnUTF8String("pw")))));
		// Implicit Confirm carries no value, so null is passed and the decoded count must still be
		// 2.
		genm.addInfo(new TypeAndValueMessage("Implicit Confirm", null));
		// The internal mark survives the encode and decode.
		genm.setGeneratedInternally();
		GeneralRequestMessage genmBack = (GeneralRequestMessage)roundTrip(genm);
		assertEquals(2, genmBack.countInfo());
		assertEquals("pw", ((GeneralRequestInfos)genmBack.getInfo(0).getValue()).getCertRequestInfoValue("User Password"));
		assertTrue(genmBack.wasGeneratedInternally());
		PKIMessage relayed = genmBack.getMessage();
		// ensureNotInternal changes the decoded PKIMessage itself, so a Message made from it
		// afterwards reports false.
		Message.ensureNotInternal(relayed);
		assertFalse(Message.getInstance(relayed).wasGeneratedInternally());
		GeneralReplyMessage genp = new GeneralReplyMessage();
		genp.addInfo(new TypeAndValueMessage("Confirm Wait Time", new com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime()));
		// Only the info type is compared after the trip; the time value is not.
		assertEquals(genp.getInfo(0).getInfoType(), ((GeneralReplyMessage)roundTrip(genp)).getInfo(0).getInfoType());

		CertificationRequest p10 = new CertificationRequest(new CertificationRequestInfo(new RDNSequence("CN=wap.example,O=Pribenix"), spki(eeKeys), null));
		p10.sign("SHA256withRSA", null, eeKeys.getPrivate());
		// One name/value pair shared by both WAP request kinds; the client request must return its
		// value, "true".
		CertRequestInfos infos = new CertRequestInfos(new NameValuePair(new AsnUTF8String("Return Certificate URL"), new AsnUTF8String("true")));
		WAPServerRequestMessage wapS = (WAPServerRequestMessage)roundTrip(new WAPServerRequestMessage(new WAPServerCertReqMessage(p10, infos)));
		assertTrue(wapS.getRequest().getPKCS10Request().verify(eeKeys.getPublic()));
		WAPClientRequestMessage wapC = (WAPClientRequestMessage)roundTrip(new WAPClientRequestMessage(new WAPClientCertReqMessage(infos)));
		assertEquals("true", wapC.getRequest().getCertRequestInfos().getCertRequestInfo(0).getValue().getValue());
		assertTrue(roundTrip(new WTLSRegUserRequestMessage()) instanceof WTLSRegUserRequestMessage);
	}

	@Test
	public void errorPaths() throws Exception {
		InitializationRequestMessage ir = new InitializationRequestMessage();
		// Checking a password MAC before any protection is set throws MessageException rather than
		// returning false.
		try { ir.integrity(PW); fail(); } catch (MessageException e) { }
		// An empty secret is refused with IllegalArgumentException.
		try { ir.sign(new byte[0], null, null); fail(); } catch (IllegalArgumentException e) { }
		try { new CertificateRequestMessage(1).sign("SHA256withRSA", eeKeys.getPrivate()); fail(); } catch (MessageException e) { }
		ir.sign(PW, null, null);
		// After MAC protection, a check with a public key throws instead of returning false.
		try { ir.integrity(eeKeys.getPublic()); fail(); } catch (MessageException e) { }
		// A body of another message kind is refused.
		try { ir.setBody(new ConfirmMessage().getBody()); fail(); } catch (IllegalArgumentException e) { }
		byte[] der = ir.getMessage().encode(2);
		PKIMessage cut = new PKIMessage();
		// DER cut short by 5 bytes must fail to decode with IOException.
		try { cut.decode(java.util.Arrays.copyOf(der, der.length - 5), 2); fail(); } catch (java.io.IOException e) { }
		// Index 0 of an empty CA certificate list throws IllegalArgumentException.
		try { new CertificationReplyMessage().getCACertificate(0); fail(); } catch (IllegalArgumentException e) { }
	}
}
