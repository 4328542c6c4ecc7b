/*
 * Tests an OCSP client against two local responders, one signing with the CA key and one with a
 * delegated key whose certificate carries OCSPSigning. setUp creates all keys, the certificates
 * and both servers once, and every test shares them. Serials 10 and 11 are listed in the status
 * map as good and revoked, while serial 12 is left out so it comes back unknown. A client call
 * sequence goes createRequest, sendRequest, processOCSPResponse, then validateOCSPResponse, and
 * statuses are read per certificate afterwards. Further tests check a recorded openssl response
 * and cases that must fail: a nonce mismatch, a wrong content type and a RETRY status.
 */
package com.pribenix.pkix.ocsp;

import static org.junit.Assert.*;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnObject;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Extension;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.pkix.pkix1explicit.TBSCertificate;
import com.pribenix.pkix.pkix1explicit.Validity;
import com.pribenix.pkix.pkix1explicit.Version;
import com.pribenix.pkix.pkix1implicit.AccessDescription;
import com.pribenix.pkix.pkix1implicit.AuthorityInfoAccessSyntax;
import com.pribenix.pkix.pkix1implicit.CRLReason;
import com.pribenix.pkix.pkix1implicit.GeneralName;
import com.pribenix.pkix.pkix1implicit.KeyPurposeIds;
import com.pribenix.server.ocsp.OCSPServer;
import com.pribenix.utils.EnvSetup;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** OCSPClient against the stand-in responder on loopback, signed by the CA and by a delegated responder; CA and certificates made in the run. */
public class OCSPClientTest {
	static final String CA = "CN=OCSP CA,O=Pribenix";
	static KeyPair caKeys, rspKeys, userKeys;
	static Certificate ca, rsp, requestor, good, revoked, unknown;
	static HttpServer caServer, rspServer;
	/**
	 * Raw map from certificate serial (BigInteger) to a CertStatus tag; both servers and the byKey
	 * responder answer from it.
	 */
	static Map status = new HashMap();

	@BeforeClass
	public static void setUp() throws Exception {
		EnvSetup.setup();
		caKeys = keys(); rspKeys = keys(); userKeys = keys();
		// Serial 1, self-signed under the CA key; cert always writes CA as the issuer name.
		ca = cert(CA, 1, caKeys, caKeys, null);
		// The Extended Key Usage extension with OCSPSigning is what lets this certificate sign
		// responses on the CA's behalf.
		rsp = cert("CN=OCSP Responder,O=Pribenix", 2, rspKeys, caKeys,
			new Extension("Extended Key Usage", false, new KeyPurposeIds(new String[] { "OCSPSigning" })));
		requestor = cert("CN=Requestor,O=Pribenix", 3, userKeys, caKeys, null);
		status.put(BigInteger.valueOf(10), CertStatus.tagGood);
		status.put(BigInteger.valueOf(11), CertStatus.tagRevokedInfo);
		// Port 0 lets the system pick a free port; url reads the port actually bound.
		caServer = OCSPServer.start(0, ca, caKeys.getPrivate(), status);
		rspServer = OCSPServer.start(0, rsp, rspKeys.getPrivate(), status);
		AccessDescription ad = new AccessDescription();
		// The AIA entry points at the CA server, so a client with no URL set reaches it through
		// the certificate.
		ad.setValue(0, AsnIdentifierMap.getObjectIdentifier("OCSP", "OCSPAccessMethod"));
		ad.setValue(1, new GeneralName("URI: " + url(caServer)));
		AuthorityInfoAccessSyntax aia = new AuthorityInfoAccessSyntax();
		aia.addValue(ad);
		Extension aiaExt = new Extension("Authority Information Access", false, aia);
		// Serials 10, 11 and 12 match the status map: good, revoked and absent.
		good = cert("CN=Good,O=Pribenix", 10, userKeys, caKeys, aiaExt);
		revoked = cert("CN=Revoked,O=Pribenix", 11, userKeys, caKeys, aiaExt);
		unknown = cert("CN=Unknown,O=Pribenix", 12, userKeys, caKeys, aiaExt);
	}

	@AfterClass
	public static void tearDown() {
		caServer.stop(0); rspServer.stop(0);
		EnvSetup.cleanup();
	}

	static KeyPair keys() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		return kpg.generateKeyPair();
	}

	static Certificate cert(String subject, int serial, KeyPair kp, KeyPair signer, Extension ext) throws Exception {
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
		spki.decode(kp.getPublic().getEncoded(), 2);
		Extensions exts = new Extensions();
		if (ext != null) exts.addValue(ext);
		// The issuer name is always CA whatever key signs, so a self-signed certificate made here
		// still names the CA as issuer.
		Certificate c = new Certificate(new TBSCertificate(new Version(2), new AsnInteger(BigInteger.valueOf(serial)), null,
			new Name(new RDNSequence(CA)), new Validity(1), new Name(new RDNSequence(subject)), spki, null, null, exts));
		c.sign("SHA256withRSA", null, signer.getPrivate());
		Certificate d = new Certificate();
		// Returns a Certificate decoded from the signed DER, not the object that was signed.
		d.decode(c.encode(2), 2);
		return d;
	}

	static String url(HttpServer s) { return "http://127.0.0.1:" + s.getAddress().getPort() + "/"; }

	static OCSPClient client(Certificate... certs) {
		OCSPClient c = new OCSPClient();
		c.setCaCerts(new Certificates(new Certificate[] { ca }));
		c.setClientCertList(new Certificates(certs));
		// Allows slack when the client checks response times.
		c.setTimeTolerance(5);
		return c;
	}

	/** Job 1 and the CA as responder: a signed request to the given URL, then an unsigned one through the AIA URL. */
	@Test
	public void caResponder() throws Exception {
		OCSPClient c = client(good, revoked);
		c.setResponderCert(ca);
		c.setRequestorKeyAndCert(requestor, userKeys.getPrivate());
		c.setUrl(url(caServer));
		OCSPRequest req = c.createRequest();
		// The request was signed with the requestor key, so the matching public key must verify
		// it.
		assertTrue(req.verify(userKeys.getPublic()));
		c.processOCSPResponse(req, c.sendRequest(req));
		assertTrue(c.validateOCSPResponse());
		assertEquals(OCSPClient.GOOD, c.getCertStatus(good));
		assertEquals(OCSPClient.REVOKED, c.getCertStatus(revoked));
		assertNotNull(c.getRevocationTime(revoked));

		// No URL is set this time, so sendRequest must take the URL from the certificates' AIA,
		// and the request is unsigned.
		c = client(unknown, good);
		c.setResponderCert(ca);
		req = c.createRequest();
		c.processOCSPResponse(req, c.sendRequest(req));
		assertTrue(c.validateOCSPResponse());
		assertEquals(OCSPClient.UNKNOWN, c.getCertStatus(unknown));
		assertEquals(OCSPClient.GOOD, c.getCertStatus(good));
	}

	/** Job 2: the delegated responder's certificate comes in the response and is found by name. */
	@Test
	public void delegatedResponder() throws Exception {
		// No responder certificate is set; the client must take the delegated certificate from the
		// response.
		OCSPClient c = client(good, revoked);
		c.setUrl(url(rspServer));
		OCSPRequest req = c.createRequest();
		c.processOCSPResponse(req, c.sendRequest(req));
		assertTrue(c.validateOCSPResponse());
		// The responder certificate from the response is kept as the first untrusted certificate.
		assertEquals(rsp, c.getCertStore().getUntrustedCerts().getValue(0));
		assertEquals(OCSPClient.REVOKED, c.getCertStatus(revoked));
		// identified by key; a certificate of the CA without OCSPSigning is refused
		assertTrue(byKey(rsp, rspKeys.getPrivate()));
		// The requestor certificate lacks OCSPSigning, so a response signed with its key fails
		// validation.
		assertFalse(byKey(requestor, userKeys.getPrivate()));
		// nor is a certificate with the CA's name and OCSPSigning that the CA did not sign
		KeyPair own = keys();
		// This certificate has the CA's name and OCSPSigning but is signed by its own key, so the
		// chain to the CA fails.
		assertFalse(byKey(cert("CN=Own Responder,O=Pribenix", 4, own, own,
			new Extension("Extended Key Usage", false, new KeyPurposeIds(new String[] { "OCSPSigning" }))), own.getPrivate()));
	}

	/** A response for good signed with key, its responder id the key of signer, which it carries. */
	static boolean byKey(Certificate signer, PrivateKey key) throws Exception {
		OCSPClient c = client(good);
		OCSPRequest req = c.createRequest();
		OCSPResponder r = new OCSPResponder(new Certificates(new Certificate[] { ca }), key, status,
			new Certificates(new Certificate[] { signer }), "SHA256withRSA");
		// The response is built in-process rather than over HTTP, with signer as the certificate
		// it carries.
		c.processOCSPResponse(req, r.createResponse(req, signer, null));
		return c.validateOCSPResponse();
	}

	/** openssl ocsp -index answering for a certificate revoked with reason keyCompromise. */
	@Test
	public void opensslResponseWithReason() throws Exception {
		Certificate osslCa = (Certificate)load("openssl-ca.der", new Certificate());
		Certificate osslRevoked = (Certificate)load("openssl-revoked.der", new Certificate());
		OCSPClient c = new OCSPClient();
		c.setCaCerts(new Certificates(new Certificate[] { osslCa }));
		c.setResponderCert(osslCa);
		// The recorded response is processed with a null request, so nonce checking is turned off.
		c.setNonce(false);
		c.processOCSPResponse(null, (OCSPResponse)load("openssl-response.der", new OCSPResponse()));
		assertEquals(CRLReason.REASON_KEY_COMPROMISE, c.getRevocationReason(osslRevoked).getValue());
	}

	static AsnObject load(String name, AsnObject o) throws Exception {
		try (InputStream in = OCSPClientTest.class.getResourceAsStream(name)) {
			o.decode(in.readAllBytes(), 2);
		}
		return o;
	}

	/** Job 3: nonce mismatch, wrong content type, unsuccessful status. */
	@Test
	public void errors() throws Exception {
		OCSPClient c = client(good);
		c.setUrl(url(rspServer));
		// Each createRequest makes its own nonce, so the answer to second does not match first.
		OCSPRequest first = c.createRequest(), second = c.createRequest();
		OCSPResponse answer = c.sendRequest(second);
		try {
			c.processOCSPResponse(first, answer);
			fail();
		} catch (RuntimeException e) {
			assertEquals(OCSPLogFacility.getString("OCSP_NonceNotMatched"), e.getMessage());
		}
		// checking turned off holds for a request with a nonce; a request without one leaves it on for the next
		c.setNonce(false);
		c.processOCSPResponse(first, answer);
		c.setNonce(true);
		OCSPRequest plain = c.createRequest();
		((Extensions)((TBSRequest)plain.getValue(0)).getValue(3)).deleteValue(0);
		c.processOCSPResponse(plain, c.sendRequest(plain));
		try {
			c.processOCSPResponse(first, answer);
			fail();
		} catch (RuntimeException e) {
			assertEquals(OCSPLogFacility.getString("OCSP_NonceNotMatched"), e.getMessage());
		}

		HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		html.createContext("/", ex -> {
			ex.getResponseHeaders().set("Content-Type", "text/html");
			// Declares a 2-byte body, matching the "<>" written next.
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("<>".getBytes());
			ex.close();
		});
		html.start();
		c.setUrl(url(html));
		try {
			c.sendRequest(second);
			fail();
		} catch (IOException e) {
			// sendRequest checks the reply's Content-Type and reports it in the IOException
			// message.
			assertTrue(e.getMessage().contains("text/html"));
		} finally {
			html.stop(0);
		}

		OCSPResponse later = new OCSPResponse();
		// A response holding only a RETRY status and no response bytes.
		later.setValue(0, new OCSPResponseStatus(OCSPResponseStatus.RETRY));
		OCSPResponse back = new OCSPResponse();
		// Round-trips through DER so the client sees a decoded response.
		back.decode(later.encode(2), 2);
		try {
			c.processOCSPResponse(second, back);
			fail();
		} catch (RuntimeException e) {
			assertEquals(OCSPLogFacility.getString("OCSP_Retry"), e.getMessage());
		}
	}
}
