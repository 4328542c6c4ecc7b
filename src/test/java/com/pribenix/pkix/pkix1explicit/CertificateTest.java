/*
 * Builds X.509 certificates and CRLs with the library and with openssl resources and cross-checks
 * them with the JDK. build makes a CA-style v3 certificate with a multi-valued RDN and a quoted
 * comma in the subject, which is signed with RSA and with ECDSA and then read by the JDK and
 * re-decoded. Other tests check that a flipped signature bit fails verification, and that the
 * openssl certificate re-encodes to its exact bytes and gives the same fields as the JDK. They
 * also cover a BER certificate kept raw under a temporary compliance policy, refused distinguished
 * names, and CRLs in both directions.
 */
package com.pribenix.pkix.pkix1explicit;

import static org.junit.Assert.*;

import com.pribenix.asn.AsnCompliancePolicy;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnNamedBitString;
import com.pribenix.pkix.pkix1implicit.BasicConstraints;
import com.pribenix.pkix.pkix1implicit.CRLReason;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Bits;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import org.junit.Test;

/** X.509 certificates and CRLs: built and signed here, or made by openssl (test resources). */
public class CertificateTest {

	/**
	 * Reads a test resource next to this class; a missing resource leaves in null.
	 */
	static byte[] resource(String name) throws Exception {
		try (InputStream in = CertificateTest.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}

	static KeyPair keys(String alg, int size) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance(alg);
		kpg.initialize(size);
		return kpg.generateKeyPair();
	}

	/** A v3 certificate signed by key, with the subject key of keys. */
	static Certificate build(KeyPair kp, String sigAlg) throws Exception {
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
		spki.decode(kp.getPublic().getEncoded(), 2);
		Extensions exts = new Extensions();
		// Critical, with cA true and no path length, which the JDK reports as Integer.MAX_VALUE.
		exts.addValue(new Extension("Basic Constraint", true, new BasicConstraints(true)));
		// Bits 0 and 5 are digitalSignature and keyCertSign in the standard KeyUsage layout; the
		// JDK check confirms bit 1 stays clear.
		exts.addValue(new Extension("Key Usage", true, new AsnNamedBitString(new Bits(new int[] {0, 5}))));
		// The version is null, yet the JDK still reports a v3 certificate; serial 4660 is 0x1234.
		TBSCertificate tbs = new TBSCertificate(null, new AsnInteger(BigInteger.valueOf(4660)), null,
			new Name(new RDNSequence("CN=Test Issuer,O=Pribenix,C=CA")), new Validity(2),
			new Name(new RDNSequence("CN=Test Subject + UID=u1, OU=\"Unit, One\", O=Pribenix, C=CA")), spki, null, null, exts);
		Certificate cert = new Certificate(tbs);
		cert.sign(sigAlg, null, kp.getPrivate());
		return cert;
	}

	@Test
	public void buildSignVerifyRsaAndEcdsa() throws Exception {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		// Each row gives the key algorithm, key size and matching signature algorithm.
		for (Object[] c : new Object[][] {{"RSA", 2048, "SHA256withRSA"}, {"EC", 256, "SHA256withECDSA"}}) {
			KeyPair kp = keys((String)c[0], (Integer)c[1]);
			Certificate cert = build(kp, (String)c[2]);
			assertTrue(cert.verify(kp.getPublic()));
			byte[] der = cert.encode(2);

			// the JDK reads and verifies what was built
			X509Certificate jdk = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(der));
			jdk.verify(kp.getPublic());
			assertEquals(c[2], jdk.getSigAlgName());
			assertEquals(2, jdk.getVersion() - 1);
			assertEquals(4660, jdk.getSerialNumber().intValue());
			assertEquals("CN=Test Issuer, O=Pribenix, C=CA", jdk.getIssuerX500Principal().getName("RFC1779"));
			// DER sorts the values of a multi-valued RDN
			assertEquals("OID.0.9.2342.19200300.100.1.1=u1 + CN=Test Subject, OU=\"Unit, One\", O=Pribenix, C=CA",
				jdk.getSubjectX500Principal().getName("RFC1779"));
			assertEquals(Integer.MAX_VALUE, jdk.getBasicConstraints());
			assertTrue(jdk.getKeyUsage()[0] && jdk.getKeyUsage()[5] && !jdk.getKeyUsage()[1]);

			// and decoding it again gives the same certificate and key
			Certificate back = new Certificate();
			back.decode(der, 2);
			assertTrue(back.verify(back.getPublicKey()));
			assertEquals(kp.getPublic(), back.getPublicKey());
			assertEquals(c[2], back.getSignatureAlg());
			assertEquals("UID=u1 + CN=Test Subject, OU=\"Unit, One\", O=Pribenix, C=CA", back.getSubjectName().getRDNSequence().toString());
		}
	}

	@Test
	public void tamperedSignatureFails() throws Exception {
		KeyPair kp = keys("RSA", 2048);
		Certificate cert = build(kp, "SHA256withRSA");
		byte[] der = cert.encode(2);
		// The last bytes of a certificate lie in its signature value, so flipping one bit there
		// leaves the DER readable but the signature wrong.
		der[der.length - 5] ^= 1;
		Certificate bad = new Certificate();
		bad.decode(der, 2);
		assertFalse(bad.verify(kp.getPublic()));
	}

	@Test
	public void decodeOpensslCertificate() throws Exception {
		byte[] der = resource("openssl-ca.der");
		X509Certificate jdk = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
		Certificate cert = new Certificate();
		cert.decode(der, 2);

		// The decoded openssl certificate must re-encode to exactly the same bytes.
		assertArrayEquals(der, cert.encode(2));
		assertEquals("12:34:AB:CD", ArrayUtils.toHex(cert.getSerialNumber(), ':'));
		assertEquals("SHA256withRSA", cert.getSignatureAlg());
		assertEquals("RSA", cert.getPublicKeyAlg());
		assertEquals(jdk.getPublicKey(), cert.getPublicKey());
		assertTrue(cert.verify(cert.getPublicKey()));
		assertEquals(jdk.getNotBefore(), cert.getValidity().getStart().getTime());
		assertEquals(jdk.getNotAfter(), cert.getValidity().getExpiration().getTime());
		assertEquals("E=ca@example.com, CN=Test CA, OU=Unit One, O=Test Org, ST=Ontario, C=CA",
			cert.getSubjectName().getRDNSequence().toString());
		X509Name subject = new X509Name(cert.getSubjectName());
		assertEquals("Test CA", subject.getCommonName());
		assertEquals("ca@example.com", subject.getEmail());
		assertEquals("CA", subject.getCountryName());
		assertEquals(7, cert.getExtensions().size());

		// The thumbprint is SHA-1 over the whole DER in colon-separated hex, which is the form
		// toFriendlyString must contain.
		String sha1 = ArrayUtils.toHex(MessageDigest.getInstance("SHA-1").digest(der), ':');
		assertEquals(sha1, cert.getThumbprint("SHA1"));
		String friendly = cert.toFriendlyString(1);
		assertTrue(friendly, friendly.contains("CN=Test CA") && friendly.contains(sha1) && friendly.contains(" 12:34:AB:CD"));
	}

	/** Under a policy that keeps the raw to-be-signed bytes, a BER certificate with a long-form length re-encodes in BER to what decodes back. */
	@Test
	public void rawKeptBerCertificateReencodes() throws Exception {
		byte[] der = resource("openssl-ca.der");
		// the serial 02 04 12 34 AB CD (after the [0] version) with its length in long form, outer lengths grown by one
		int s = 4 + 4 + 5;
		// s must land on the serial's INTEGER tag (2) before any byte is moved.
		assertEquals(2, der[s]);
		byte[] ber = new byte[der.length + 1];
		System.arraycopy(der, 0, ber, 0, s + 1);
		// Writes 0x81 in front of the original one-byte length, so the serial length takes long
		// form and the certificate grows by one byte.
		ber[s + 1] = (byte)0x81;
		System.arraycopy(der, s + 1, ber, s + 2, der.length - s - 1);
		// Raises by one the two outer lengths named in the comment above, to cover the inserted
		// byte.
		ber[3]++; ber[7]++;
		// The policy applies to all decoding in this thread of the library, so the finally block
		// puts back the default for the other tests.
		AsnCompliancePolicy.setCurrentPolicy(new AsnCompliancePolicy() {
			public boolean tbsCertificateSavesRawData() { return true; }
		});
		try {
			Certificate cert = new Certificate();
			// BER input is decoded with 1 and re-encoded with 1; the DER re-encoding with 2 must
			// equal the original openssl bytes.
			cert.decode(ber, 1);
			Certificate back = new Certificate();
			back.decode(cert.encode(1), 1);
			assertArrayEquals(der, back.encode(2));
		} finally {
			AsnCompliancePolicy.setCurrentPolicy(AsnCompliancePolicy.getDefaultPolicy());
		}
	}

	@Test
	public void badDistinguishedNamesAreRefused() {
		// The three inputs are a component with no '=', an unknown attribute type, and a quote
		// left open.
		for (String dn : new String[] {"CN=ok,bogus", "NOSUCH=x", "CN=\"open"}) {
			try {
				new RDNSequence(dn);
				fail(dn);
			}
			catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void opensslCrlAndOwnCrl() throws Exception {
		byte[] der = resource("openssl-ca.crl");
		Certificate ca = new Certificate();
		ca.decode(resource("openssl-ca.der"), 2);
		CertificateList crl = new CertificateList();
		crl.decode(der, 2);
		// The openssl CRL must re-encode to its exact bytes and verify under the CA's key.
		assertArrayEquals(der, crl.encode(2));
		assertTrue(crl.verify(ca.getPublicKey()));
		// getValue indexes follow the X.509 TBSCertList field order: 2 is the issuer, 5 the
		// revoked list, and 6 the CRL extensions.
		TBSCertList tbs = (TBSCertList)crl.getValue(0);
		assertTrue(ca.getSubjectName().getRDNSequence().equals(((Name)tbs.getValue(2)).getRDNSequence()));
		assertEquals(5, ((AsnInteger)new ExtensionFactory((Extensions)tbs.getValue(6)).getExtension("CRL Number")).getInt());
		RevokedCertificate entry = (RevokedCertificate)((RevokedCertificates)tbs.getValue(5)).getValue(0);
		assertEquals(10, ((AsnInteger)entry.getValue(0)).getInt());
		CRLReason reason = (CRLReason)new ExtensionFactory((Extensions)entry.getValue(2)).getExtension("Reason Code");
		// Reason code 1 is keyCompromise.
		assertEquals(1, reason.getValue());

		// a CRL built and signed here, read back by the JDK
		KeyPair kp = keys("EC", 256);
		// Fields 0, 2, 3 and 5 are set: version 1, which is v2 in X.509, the issuer, thisUpdate
		// and one revoked entry with serial 77.
		TBSCertList mine = new TBSCertList();
		mine.setValue(0, new AsnInteger(1));
		mine.setValue(2, new Name(new RDNSequence("CN=Test Issuer,O=Pribenix")));
		mine.setValue(3, new Time(Calendar.getInstance()));
		RevokedCertificate rc = new RevokedCertificate();
		rc.setValue(0, new AsnInteger(BigInteger.valueOf(77)));
		rc.setValue(1, new Time(Calendar.getInstance()));
		RevokedCertificates list = new RevokedCertificates();
		list.addValue(rc);
		mine.setValue(5, list);
		CertificateList own = new CertificateList();
		own.setValue(0, mine);
		own.sign("SHA256withECDSA", null, kp.getPrivate());
		assertTrue(own.verify(kp.getPublic()));
		// The JDK parses the DER, verifies the signature with the EC key and finds serial 77 among
		// the revoked certificates.
		X509CRL jdk = (X509CRL)CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(own.encode(2)));
		jdk.verify(kp.getPublic());
		assertNotNull(jdk.getRevokedCertificate(BigInteger.valueOf(77)));
	}
}
