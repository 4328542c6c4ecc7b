/*
 * Exercises PKCS #10 requests both ways. One is built around a fresh RSA key with a
 * challenge-password attribute, then signed, verified, encoded, decoded and tampered with. A
 * stored request made by openssl is decoded, must re-encode to the same bytes and verify, and must
 * stop verifying once one signature bit is flipped.
 */
package com.pribenix.pkcs.pkcs10;

import static org.junit.Assert.*;

import com.pribenix.asn.AsnSetOfAny;
import com.pribenix.pkcs.pkcs7.IgnorableAttributes;
import com.pribenix.pkix.pkix1explicit.Attribute;
import com.pribenix.pkix.pkix1explicit.DirectoryString;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import org.junit.Test;

/** PKCS #10 certification requests: built and signed here, and one made by openssl req. */
public class CertificationRequestTest {

	@Test
	public void buildSignVerify() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		KeyPair kp = g.generateKeyPair();
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
		// The JDK's encoding of the public key is parsed into the project's SubjectPublicKeyInfo.
		spki.decode(kp.getPublic().getEncoded(), 2);
		AsnSetOfAny pwd = new AsnSetOfAny();
		pwd.addValue(new DirectoryString("s3cret"));
		IgnorableAttributes attrs = new IgnorableAttributes(new Attribute[] {new Attribute("Challenge Password", pwd)});

		CertificationRequest req = new CertificationRequest(
			new CertificationRequestInfo(new RDNSequence("CN=Alice,O=Example,C=CA"), spki, attrs));
		req.sign("SHA256withRSA", null, kp.getPrivate());
		assertTrue(req.verify(kp.getPublic()));

		CertificationRequest back = new CertificationRequest();
		back.decode(req.encode(2), 2);
		// The decoded request verifies with the key it carries, and that key must equal the one it
		// was signed with.
		assertTrue(back.verify(back.getPublicKey()));
		assertEquals(kp.getPublic(), back.getPublicKey());
		// Names come back with a comma and a space between the parts, though they were built
		// without spaces.
		assertEquals("CN=Alice, O=Example, C=CA", back.getSubjectName().toString(0));
		assertEquals("s3cret", ((DirectoryString)back.getAttributes().findFirst("Challenge Password").getValue(0)).getValue());

		// a changed subject no longer matches the signature
		back.decode(req.encode(2), 2);
		((CertificationRequestInfo)back.getValue(0)).setValue(1, new RDNSequence("CN=Mallory,O=Example,C=CA"));
		// Only the subject inside the decoded info was replaced, so the stored signature no longer
		// covers the info.
		assertFalse(back.verify(kp.getPublic()));
		// an unknown signature algorithm is refused
		try {
			req.sign("SHA256withNoSuchThing", null, kp.getPrivate());
			fail("unknown algorithm accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void decodeOpensslRequest() throws Exception {
		byte[] der;
		try (InputStream in = getClass().getResourceAsStream("openssl-req.der")) {
			der = in.readAllBytes();
		}
		CertificationRequest req = new CertificationRequest();
		req.decode(der, 2);
		// Decoding keeps enough to rebuild the file byte for byte.
		assertArrayEquals(der, req.encode(2));
		assertEquals("EC", req.getPublicKey().getAlgorithm());
		assertTrue(req.verify(req.getPublicKey()));
		assertEquals("CN=test.example.com, O=Example Org, C=CA", req.getSubjectName().toString(0));
		Extensions ext = (Extensions)req.getAttributes().findFirst("Extension Request").getValue(0);
		assertNotNull(ext.getExtension("Subject Alternative Name"));

		der[der.length - 5] ^= 1;   // inside the signature's s value
		req.decode(der, 2);
		// Decoding again picks up the changed byte, and the signature must then fail.
		assertFalse(req.verify(req.getPublicKey()));
	}
}
