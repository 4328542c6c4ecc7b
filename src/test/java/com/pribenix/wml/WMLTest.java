/*
 * Checks WML SignedContent signing and verification and its conversion to PKCS#7, WAP enveloped
 * data and its conversion to and from CMS, and the WPKI CertResponse and CertDisplayName
 * encodings. RSA and EC keys and certificates are made during the run through the WTLSTest helpers
 * and x509. Providers are installed once for the class and removed afterwards. Most checks encode
 * with ArrayUtils.encode, decode the bytes from a stream and compare the result with the original.
 */
package com.pribenix.wml;

import static org.junit.Assert.*;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.cms.EnvelopedData;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Extension;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.pkix.pkix1explicit.TBSCertificate;
import com.pribenix.pkix.pkix1explicit.Validity;
import com.pribenix.pkix.pkix1explicit.Version;
import com.pribenix.pkix.pkix1explicit.X509Name;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.EnvSetup;
import com.pribenix.wtls.Identifier;
import com.pribenix.wtls.ToBeSignedCertificate;
import com.pribenix.wtls.WTLSCertificate;
import com.pribenix.wtls.WTLSTest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;

import javax.crypto.SecretKey;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** WML signed content, WAP enveloped data and WPKI responses, with keys and certificates made in the run. */
public class WMLTest {
	/**
	 * Content that is signed, enveloped and compared after each round trip.
	 */
	static final String TEXT = "Pay 10 EUR to Pribenix";

	/**
	 * Key generation, signing and encryption below need the providers that setup installs once for
	 * the whole class.
	 */
	@BeforeClass
	public static void setUp() throws Exception { EnvSetup.setup(); }

	@AfterClass
	public static void tearDown() { EnvSetup.cleanup(); }

	/** A self-signed X.509 certificate with a subject key identifier, made with the project's classes. */
	static Certificate x509(KeyPair kp, String sigAlg, int serial) throws Exception {
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
		// The key's standard encoding is parsed into the project's own SubjectPublicKeyInfo type.
		spki.decode(kp.getPublic().getEncoded(), 2);
		// Putting the serial in the name gives each certificate a distinct subject.
		Name name = new Name(new RDNSequence("CN=WML " + serial + ",O=Pribenix"));
		Extensions exts = new Extensions();
		// The key identifier ends with the serial, so certificates made with different serials
		// carry different identifiers.
		exts.addValue(new Extension("Subject Key Identifier", false, new AsnOctetString(new byte[] {1, 2, (byte)serial})));
		// Issuer and subject are the same name, which with the signature below makes the
		// certificate self-signed.
		Certificate c = new Certificate(new TBSCertificate(new Version(2), new AsnInteger(BigInteger.valueOf(serial)), null,
			name, new Validity(1), name, spki, null, null, exts));
		c.sign(sigAlg, null, kp.getPrivate());
		return c;
	}

	@Test
	public void signTextVerifyAndPKCS7() throws Exception {
		// Each key type runs with its matching SHA-1 signature algorithm.
		for (String alg : new String[] {"RSA", "EC"}) {
			KeyPair kp = WTLSTest.keys(alg);
			String sigAlg = alg.equals("RSA") ? "SHA1withRSA" : "SHA1withECDSA";
			WTLSCertificate wt = WTLSTest.cert(kp, "CN=Signer,O=Pribenix");
			ToBeSignedCertificate t = wt.getCertificateInformation();
			// the same WTLS certificate with an X.509-name issuer (identifier type 255)
			WTLSCertificate wx = new WTLSCertificate(new ToBeSignedCertificate(t.getCertificateVersion(), t.getSignatureAlgorithm(),
				new Identifier(new X509Name("CN=Issuer,O=Pribenix")), t.getBeginValidityDate(), t.getEndValidityDate(),
				t.getSubject(), t.getPublicKeyType(), t.getParameterSpecifier(), t.getPublicKey()), wt.getSignature());
			// Three ways to name the signer: an X.509 certificate, a WTLS certificate, and the
			// WTLS certificate with an X.509-name issuer.
			SignerInfo[] signers = {new SignerInfo(x509(kp, sigAlg, 1)), new SignerInfo(wt), new SignerInfo(wx)};
			for (SignerInfo signer : signers) {
				SignedContent sc = new SignedContent(new SignerInfo[] {signer}, new ContentInfo(TEXT));
				sc.sign(sigAlg, kp.getPrivate());
				// Encoding and decoding first means verify runs on a parsed copy, not on the
				// signed object.
				SignedContent back = new SignedContent(new ByteArrayInputStream(ArrayUtils.encode(sc)));
				// No key is passed, so verification has to take the public key from the signer's
				// certificate.
				assertTrue(back.verify());

				PKCS7SignedData p7 = new PKCS7SignedData();
				// The PKCS#7 form must survive its own encode and decode and still verify and
				// yield the same text.
				p7.decode(new PKCS7SignedData(back).encode(2), 2);
				assertTrue(p7.verifySignature());
				SignedContent fromP7 = p7.getSignedContent();
				assertEquals(TEXT, fromP7.getContentInfo().getTextContent());
				assertTrue(fromP7.verify());

				// Flipping one bit must break verification, which relies on getSignature returning
				// the array that back itself checks.
				back.getSignature()[5] ^= 1;
				assertFalse(back.verify());
			}
		}
	}

	@Test
	public void signedContentErrors() throws Exception {
		KeyPair kp = WTLSTest.keys("RSA");
		// The signer is identified only by a certificate URL, so verification needs an explicit
		// key.
		SignedContent sc = new SignedContent(new SignerInfo[] {new SignerInfo("http://ca.example/c")}, new ContentInfo(TEXT));
		sc.sign("SHA1withRSA", kp.getPrivate());
		byte[] enc = ArrayUtils.encode(sc);
		SignedContent back = new SignedContent(new ByteArrayInputStream(enc));
		assertTrue(back.verify(kp.getPublic()));
		try {
			back.verify(); // a certificate URL gives no key
			fail();
		} catch (IOException expected) {}
		try {
			// Dropping the last 5 bytes must make decoding fail with IOException.
			new SignedContent(new ByteArrayInputStream(enc, 0, enc.length - 5));
			fail();
		} catch (IOException expected) {}
	}

	@Test
	public void wapEnvelopedData() throws Exception {
		byte[] data = TEXT.getBytes();
		for (String alg : new String[] {"RSA", "EC"}) {
			KeyPair kp = WTLSTest.keys(alg);
			Certificate cert = x509(kp, alg.equals("RSA") ? "SHA1withRSA" : "SHA1withECDSA", 2);
			// RSA recipients receive the key by transport, EC recipients by ECDH agreement.
			int kma = alg.equals("RSA") ? EncryptedKeyInfo.RSA : EncryptedKeyInfo.ECDH;
			// Both recipient identifier forms must round-trip and decrypt.
			for (int rid : new int[] {EncryptedKeyInfo.SUBJ_KEY_ID, EncryptedKeyInfo.ISSUER_SER_NO}) {
				WapEnvelopedData wed = new WapEnvelopedData(kma, rid, cert, ContentEncryptionAlgorithmInfo.DES_EDE3_CBC, data);
				WapEnvelopedData back = new WapEnvelopedData(new ByteArrayInputStream(ArrayUtils.encode(wed)));
				// The content key is recovered from the recipient's certificate and private key.
				SecretKey key = back.getKey(cert, kp.getPrivate());
				assertArrayEquals(data, back.getData(key));

				EnvelopedData cms = new EnvelopedData();
				// The CMS form, after its own encode and decode, must decrypt to the same data.
				cms.decode(back.getCMSEnvelopedData().encode(2), 2);
				assertArrayEquals(data, cms.getData(cms.getKey(cert, kp.getPrivate(), null), null));
				// Converting back from CMS must reproduce the WAP encoding byte for byte.
				assertArrayEquals(ArrayUtils.encode(back), ArrayUtils.encode(new WapEnvelopedData(cms)));
			}
		}
	}

	@Test
	public void certResponseAndDisplayName() throws Exception {
		// Two 20-byte values that differ in their first byte; the constructor refuses other
		// lengths, as the 19-byte case below shows.
		byte[] h1 = new byte[20], h2 = new byte[20];
		h2[0] = 7;
		Certificate cert = x509(WTLSTest.keys("RSA"), "SHA1withRSA", 3);
		// Four forms: a certificate URL, the certificate itself, a retry URL with a 60-second
		// wait, and a certificate without hashes.
		CertResponse[] rs = {new CertResponse("Pribenix CA", h1, h2, "http://ca.example/c"),
			new CertResponse("Pribenix CA", h1, h2, cert), new CertResponse("http://ca.example/r", 60),
			new CertResponse("Pribenix CA", null, null, cert)};
		for (CertResponse r : rs) {
			byte[] enc = ArrayUtils.encode(r);
			CertResponse back = new CertResponse(new ByteArrayInputStream(enc));
			// Re-encoding a decoded response must give exactly the same bytes.
			assertArrayEquals(enc, ArrayUtils.encode(back));
			assertEquals(r.getType(), back.getType());
		}
		assertEquals(60, new CertResponse(new ByteArrayInputStream(ArrayUtils.encode(rs[2]))).getWaitTime());
		assertArrayEquals(cert.encode(2), new CertResponse(new ByteArrayInputStream(ArrayUtils.encode(rs[1]))).getCertificate().encode(2));

		// Non-ASCII text, including a character outside Latin-1, must survive the encoding.
		CertDisplayName dn = new CertDisplayName("Zürich \u20ac");
		assertEquals("Zürich \u20ac", new CertDisplayName(new ByteArrayInputStream(ArrayUtils.encode(dn))).getName());

		byte[] enc = ArrayUtils.encode(rs[0]);
		enc[1] = 9; // response type
		// With 9 in the response-type byte, decoding must fail with IOException.
		try {
			new CertResponse(new ByteArrayInputStream(enc));
			fail();
		} catch (IOException expected) {}
		try {
			// A 19-byte hash is one short of the required 20 and must be refused.
			new CertResponse("x", new byte[19], null, "u");
			fail();
		} catch (IllegalArgumentException expected) {}
	}
}
