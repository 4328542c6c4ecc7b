/*
 * Runs two CA servers in this JVM on loopback: one answers immediately, the other defers with a
 * poll time of 5. Both are driven through PKIConnection with CMP messages for certification and
 * confirmation, key update, revocation, polling and protocol errors. Setup makes one end-entity
 * RSA key pair shared by every test. The helpers cr and certify build a certification request and
 * check the reply against the CA certificate read once from the first server. Within a test, sends
 * pass false as the close flag until the last one, which passes true and gets the CLOSE flag back.
 * Raw sockets and small fake servers cover framing errors and fallback to protocol version 0.
 */
package com.pribenix.protocols.pkix.tcp;

import static org.junit.Assert.*;

import com.pribenix.pkix.CertificateConfirmMessage;
import com.pribenix.pkix.CertificateRequestMessage;
import com.pribenix.pkix.CertificateResponse;
import com.pribenix.pkix.CertificationReplyMessage;
import com.pribenix.pkix.CertificationRequestMessage;
import com.pribenix.pkix.ConfirmMessage;
import com.pribenix.pkix.ErrorMessage;
import com.pribenix.pkix.GeneralRequestMessage;
import com.pribenix.pkix.KeyUpdateReplyMessage;
import com.pribenix.pkix.KeyUpdateRequestMessage;
import com.pribenix.pkix.Message;
import com.pribenix.pkix.RevocationDetail;
import com.pribenix.pkix.RevocationRequestMessage;
import com.pribenix.pkix.RevocationResponseMessage;
import com.pribenix.pkix.cmp.PKIMessage;
import com.pribenix.pkix.cmp.PKIStatusInfo;
import com.pribenix.pkix.crmf.CertId;
import com.pribenix.pkix.crmf.CertRequest;
import com.pribenix.pkix.crmf.CertTemplate;
import com.pribenix.pkix.crmf.Controls;
import com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Extension;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.pkix.pkix1implicit.BasicConstraints;
import com.pribenix.protocols.pkix.ConnClosedException;
import com.pribenix.protocols.pkix.PKIData;
import com.pribenix.protocols.pkix.PKIErrorMessageResponse;
import com.pribenix.protocols.pkix.PKIFinalMessageResponse;
import com.pribenix.protocols.pkix.PKIMessageRequest;
import com.pribenix.protocols.pkix.PKIPollRequest;
import com.pribenix.protocols.pkix.PKIPollResponse;
import com.pribenix.protocols.pkix.PKIResponse;
import com.pribenix.server.pkix.PKIServer;
import com.pribenix.server.pkix.ServerHandler;
import com.pribenix.utils.EnvSetup;
import com.pribenix.utils.Parameters;
import com.pribenix.utils.URI;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The PKI line protocol over TCP, against the stand-in CA on loopback. */
public class PKIConnectionTest {
	/**
	 * The end-entity key pair; it is both the key to be certified and the key that protects
	 * requests.
	 */
	static KeyPair ee;
	/**
	 * Both servers run on daemon threads started by start and are stopped in tearDown.
	 */
	static PKIServer ca, deferringCa;
	/**
	 * Read once from the first server's handler; certify checks replies and issued certificates
	 * against it, so it fits ca only, not deferringCa.
	 */
	static Certificate caCert;

	@BeforeClass
	public static void setUp() throws Exception {
		EnvSetup.setup();
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		ee = kpg.generateKeyPair();
		// Default parameters: this server answers requests directly.
		ca = start(new Parameters());
		caCert = ((ServerHandler)ca.getHandler()).getCACertificate();
		Parameters p = new Parameters();
		// With DEFER set, the second server first answers with a poll response;
		// pollingWhenDeferred expects the time 5 back from it.
		p.setIntProperty(ServerHandler.DEFER, 5);
		deferringCa = start(p);
	}

	static PKIServer start(Parameters p) throws Exception {
		// The port given as 0 is read back through getPort by connect, so no test hard-codes a
		// port.
		PKIServer s = new PKIServer(0, p);
		Thread t = new Thread(s);
		// Daemon threads do not keep the JVM alive if stop is not reached.
		t.setDaemon(true);
		t.start();
		return s;
	}

	@AfterClass
	public static void tearDown() throws Exception {
		ca.stop();
		deferringCa.stop();
		EnvSetup.cleanup();
	}

	static PKIConnection connect(PKIServer s) throws Exception {
		// The tcp scheme yields a PKIConnection; errorPaths shows that another scheme throws
		// IOException.
		return (PKIConnection)PKIConnection.getConnection(new URI("tcp://127.0.0.1:" + s.getPort()));
	}

	static final Name SUBJECT = name("CN=End Entity,O=Pribenix");

	static Name name(String dn) {
		// Wraps the checked exception so the name can be built in a static field initializer.
		try { return new Name(new RDNSequence(dn)); } catch (Exception e) { throw new IllegalStateException(e); }
	}

	/** A cr for SUBJECT and the ee key, protected by the ee key. */
	static CertificationRequestMessage cr() throws Exception {
		CertificateRequestMessage req = new CertificateRequestMessage(0);
		req.setSubjectName(SUBJECT);
		req.setPublicKey(ee.getPublic());
		// One extension is requested; certify asserts the issued certificate carries exactly one
		// extension, so adding another here breaks that count.
		req.addCertificateExtension(new Extension("Basic Constraint", false, new BasicConstraints(false)));
		// The inner request is signed with the ee private key before it is added, and the whole
		// message is then signed again with the same key.
		req.sign("SHA256withRSA", ee.getPrivate());
		CertificationRequestMessage cr = new CertificationRequestMessage();
		cr.addRequest(req);
		// A fresh transaction identifier for each call; certify checks that the reply echoes it.
		cr.setTransactionIdentifier();
		cr.sign("SHA256withRSA", null, ee.getPrivate());
		return cr;
	}

	static Message reply(PKIResponse rsp) {
		// Only final responses carry a message; a poll or error response fails this cast.
		return Message.getInstance(((PKIFinalMessageResponse)rsp).getMessage());
	}

	/** Sends a cr and returns the certificate, checked against the CA certificate. */
	static Certificate certify(PKIConnection conn, boolean close) throws Exception {
		CertificationRequestMessage cr = cr();
		// The close argument comes from the caller, so tests can keep the connection open for
		// follow-up sends.
		CertificationReplyMessage rep = (CertificationReplyMessage)reply(conn.send(new PKIMessageRequest(cr.getMessage()), close));
		assertTrue(rep.integrity(caCert.getPublicKey()));
		// The CA must return the request's sender nonce as recipient nonce, which binds the reply
		// to this request.
		assertArrayEquals(cr.getSenderNonce(), rep.getRecipientNonce());
		assertArrayEquals(cr.getTransactionIdentifier(), rep.getTransactionIdentifier());
		assertEquals(caCert, rep.getCACertificate(0));
		CertificateResponse r = rep.getCertificateResponse(0);
		assertEquals(PKIStatusInfo.STATUS_GRANTED, r.getStatus());
		Certificate cert = r.getCertificate();
		assertTrue(cert.verify(caCert.getPublicKey()));
		assertEquals(SUBJECT, cert.getSubjectName());
		assertEquals(ee.getPublic(), cert.getPublicKey());
		// Exactly one extension: the Basic Constraint requested in cr.
		assertEquals(1, cert.getExtensions().size());
		return cert;
	}

	@Test
	public void certificationRequestAndConfirmation() throws Exception {
		PKIConnection conn = connect(ca);
		Certificate cert = certify(conn, false);
		CertificateConfirmMessage conf = new CertificateConfirmMessage();
		// Accepts the certificate at response index 0, the same index certify read it from.
		conf.acceptCertificate(0, cert);
		conf.addCertificate(cert);
		conf.sign("SHA256withRSA", null, ee.getPrivate());
		// The last message on this connection, so close is true and the server reflects it as the
		// CLOSE flag.
		PKIResponse rsp = conn.send(new PKIMessageRequest(conf.getMessage()), true);
		assertTrue(reply(rsp) instanceof ConfirmMessage);
		assertEquals(PKIData.CLOSE, rsp.getFlags());
	}

	@Test
	public void keyUpdateWithOldCertId() throws Exception {
		PKIConnection conn = connect(ca);
		Certificate old = certify(conn, false);
		KeyPair fresh = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		CertificateRequestMessage req = new CertificateRequestMessage(0);
		req.setSubjectName(SUBJECT);
		req.setPublicKey(fresh.getPublic());
		Controls controls = new Controls();
		// The controls carry a CertId of the old certificate and go into slot 2 of the first
		// CertRequest before req.sign is called.
		controls.addValue(new AttributeTypeAndValue("oldCertID", new CertId(old)));
		((CertRequest)req.getRequestMessage().getValue(0)).setValue(2, controls);
		// The new request is signed with the fresh key, while the message protection below uses
		// the old ee key, whose certificate is attached.
		req.sign("SHA256withRSA", fresh.getPrivate());
		KeyUpdateRequestMessage kur = new KeyUpdateRequestMessage();
		kur.addRequest(req);
		kur.addCertificate(old);
		kur.sign("SHA256withRSA", null, ee.getPrivate());
		KeyUpdateReplyMessage rep = (KeyUpdateReplyMessage)reply(conn.send(new PKIMessageRequest(kur.getMessage()), true));
		// The new certificate must carry the fresh public key, not the old one.
		assertEquals(fresh.getPublic(), rep.getCertificateResponse(0).getCertificate().getPublicKey());
	}

	static RevocationRequestMessage rr(Certificate cert) throws Exception {
		RevocationDetail d = new RevocationDetail();
		d.setCertificateTemplate(new CertTemplate());
		d.setCertificateSerialNumber(cert.getSerialNumber());
		d.setIssuerName(cert.getIssuerName());
		RevocationRequestMessage rr = new RevocationRequestMessage();
		rr.addRevocation(d);
		rr.addCertificate(cert);
		// Protected with the ee key, and the certificate being revoked is attached to the message.
		rr.sign("SHA256withRSA", null, ee.getPrivate());
		return rr;
	}

	@Test
	public void revocationOverOneConnection() throws Exception {
		PKIConnection conn = connect(ca);
		Certificate cert = certify(conn, false);
		PKIResponse rsp = conn.send(new PKIMessageRequest(rr(cert).getMessage()), false);
		// Flags 0, because close was false; the connection stays open for the second request.
		assertEquals(0, rsp.getFlags());
		assertEquals(PKIStatusInfo.STATUS_GRANTED, ((RevocationResponseMessage)reply(rsp)).getStatus(0).getStatusCode());
		// revoked already
		rsp = conn.send(new PKIMessageRequest(rr(cert).getMessage()), true);
		assertEquals(PKIData.CLOSE, rsp.getFlags());
		assertEquals(PKIStatusInfo.STATUS_REJECTED, ((RevocationResponseMessage)reply(rsp)).getStatus(0).getStatusCode());
	}

	@Test
	public void versionZeroClientAndBadVersionOrType() throws Exception {
		// The property takes effect when the connection is made, so it is cleared in finally right
		// after connect; later tests then see the default protocol.
		System.setProperty(PKIConnection.USE_OLD_PROT, "true");
		PKIConnection conn;
		try { conn = connect(ca); } finally { System.clearProperty(PKIConnection.USE_OLD_PROT); }
		// An empty general request is rejected, and the answer comes in version 0 on this
		// connection.
		PKIResponse rsp = conn.send(new PKIMessageRequest(new GeneralRequestMessage().getMessage()), false);
		assertEquals(0, rsp.getVersion());
		assertEquals(PKIStatusInfo.STATUS_REJECTED, ((ErrorMessage)reply(rsp)).getStatus());
		// The same version-0 connection can still complete a full certification.
		certify(conn, false);

		// Frames are written by hand as a four-byte big-endian length followed by that many bytes.
		// Each frame breaks one rule and gets one error, and the connection stays open until the
		// oversize frame.
		try (Socket s = new Socket("127.0.0.1", ca.getPort())) {
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			DataInputStream in = new DataInputStream(s.getInputStream());
			out.write(new byte[] { 0, 0, 0, 3, 11, 0, 0 });          // version 11
			assertEquals(PKIErrorMessageResponse.VERSION_NOT_SUPP, error(in).getErrorType());
			out.write(new byte[] { 0, 0, 0, 3, 10, 0, 9 });          // type 9
			assertEquals(PKIErrorMessageResponse.INV_MESSAGE_TYPE, error(in).getErrorType());
			out.write(new byte[] { 0, 0, 0, 4, 10, 0, 3, 0 });       // a response type as request
			assertEquals(PKIErrorMessageResponse.INV_MESSAGE_TYPE, error(in).getErrorType());
			out.write(new byte[] { 0, 0, 0, 5, 10, 0, 0, 0x30, 5 }); // truncated PKIMessage
			assertEquals(PKIErrorMessageResponse.GEN_CLIENT_ERROR, error(in).getErrorType());
			out.write(new byte[] { 0, 0, 0, 3, 10, 0, 2 });          // poll request without reference
			assertEquals(PKIErrorMessageResponse.GEN_CLIENT_ERROR, error(in).getErrorType());
			// The length prefix 0x7f000000 is 2130706432 bytes. The server answers without reading
			// that much and then closes, so the next read returns -1 for end of stream.
			out.write(new byte[] { 0x7f, 0, 0, 0, 10, 0, 0 });       // oversize: answered, then closed
			PKIErrorMessageResponse err = error(in);
			assertEquals(PKIErrorMessageResponse.GEN_CLIENT_ERROR, err.getErrorType());
			assertEquals(PKIData.CLOSE, err.getFlags());
			assertEquals(-1, in.read());
		}
	}

	static PKIErrorMessageResponse error(DataInputStream in) throws IOException {
		// Reads one frame from the raw stream and casts it, so any other response type fails the
		// test.
		return (PKIErrorMessageResponse)PKIData.getData(in, -1, true);
	}

	@Test
	public void pollingWhenDeferred() throws Exception {
		PKIConnection conn = connect(deferringCa);
		PKIPollResponse poll = (PKIPollResponse)conn.send(new PKIMessageRequest(cr().getMessage()), false);
		// The poll time is the DEFER value set in setUp.
		assertEquals(5, poll.getTime());
		// Polling with the returned reference hands over the final reply on the same connection.
		PKIResponse rsp = conn.send(new PKIPollRequest(poll.getReference()), false);
		CertificationReplyMessage rep = (CertificationReplyMessage)reply(rsp);
		// Checked against the deferring server's own CA certificate, not caCert from the first
		// server.
		assertTrue(rep.getCertificateResponse(0).getCertificate().verify(
			((ServerHandler)deferringCa.getHandler()).getCACertificate().getPublicKey()));
		// handed over once only
		PKIErrorMessageResponse err = (PKIErrorMessageResponse)conn.send(new PKIPollRequest(poll.getReference()), true);
		assertEquals(PKIErrorMessageResponse.INVALID_POLL_ID, err.getErrorType());
	}

	@Test
	public void errorPaths() throws Exception {
		try { PKIConnection.getConnection(new URI("smtp://127.0.0.1:25")); fail(); } catch (IOException e) { }

		// protection by a key other than the requested one
		CertificationRequestMessage cr = cr();
		// Re-signing with an unrelated key makes the protection disagree with the requested key,
		// which the CA reports as bad integrity.
		cr.sign("SHA256withRSA", null, otherKey());
		ErrorMessage err = (ErrorMessage)reply(connect(ca).send(new PKIMessageRequest(cr.getMessage()), true));
		assertTrue(err.getFailure().get(PKIStatusInfo.FAILURE_BAD_INTEGRITY));

		// a peer that speaks only version 0 answers a version 10 request with an error; the client resends at 0
		try (ServerSocket old = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			// The first byte of each of the two frames the fake peer receives; written by its
			// thread and read only after join.
			int[] first = new int[2];
			Thread t = new Thread(() -> {
				try {
					// Two connections are expected: the first attempt and the version-0 resend.
					for (int i = 0; i < 2; i++) try (Socket s = old.accept()) {
						DataInputStream in = new DataInputStream(s.getInputStream());
						byte[] frame = new byte[in.readInt()];
						in.readFully(frame);
						first[i] = frame[0];
						// Every answer is the same three-byte frame, which the client reads as a
						// version-0 error carrying the text no.
						new DataOutputStream(s.getOutputStream()).write(new byte[] { 0, 0, 0, 3, 6, 'n', 'o' });
					}
				} catch (IOException e) { }
			});
			t.start();
			PKIResponse rsp = PKIConnection.getConnection(new URI("tcp://127.0.0.1:" + old.getLocalPort()))
				.send(new PKIMessageRequest(cr.getMessage()), false);
			// join waits at most 5000 ms before the array is read.
			t.join(5000);
			assertEquals(0, rsp.getVersion());
			assertEquals("no", ((PKIErrorMessageResponse)rsp).getErrorString());
			// The first frame starts with the supported version byte and the resend starts with
			// the message-request type, so a version-0 frame has no version byte in front.
			assertArrayEquals(new int[] { PKIData.SUPP_VERSION, PKIData.MESSAGE_REQ }, first);
		}

		// the peer closes without answering
		try (ServerSocket mute = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			// Accepts once and closes without writing, so the client meets end of stream where the
			// reply should be.
			Thread t = new Thread(() -> { try { mute.accept().close(); } catch (IOException e) { } });
			t.start();
			// That end of stream must surface as ConnClosedException.
			try { PKIConnection.getConnection(new URI("tcp://127.0.0.1:" + mute.getLocalPort())).send(new PKIMessageRequest(cr.getMessage()), false); fail(); }
			catch (ConnClosedException e) { }
		}
	}

	static java.security.PrivateKey otherKey() throws Exception {
		// A new key pair unrelated to ee, used only to break the message protection.
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		return kpg.generateKeyPair().getPrivate();
	}
}
