package com.pribenix.pkcs.pkcs12;

import static org.junit.Assert.*;

import com.pribenix.asn.AsnInteger;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.pkix.pkix1explicit.TBSCertificate;
import com.pribenix.pkix.pkix1explicit.Validity;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import com.pribenix.utils.EnvSetup;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** PKCS #12 PFX: built, encrypted and MACed here and read back; and one made by openssl. */
public class PKCS12Test {
	static final char[] PW = "secret".toCharArray();

	@BeforeClass
	public static void setUp() throws Exception {
		EnvSetup.setup();
	}

	@AfterClass
	public static void tearDown() {
		EnvSetup.cleanup();
	}

	/** A certificate for subject's public key, signed by the issuer key. */
	static Certificate cert(String subject, KeyPair kp, String issuer, KeyPair by) throws Exception {
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
		spki.decode(kp.getPublic().getEncoded(), 2);
		Certificate c = new Certificate(new TBSCertificate(null, new AsnInteger(BigInteger.valueOf(subject.length())), null,
			new Name(new RDNSequence(issuer)), new Validity(1), new Name(new RDNSequence(subject)), spki, null, null, null));
		c.sign("SHA256withRSA", null, by.getPrivate());
		return c;
	}

	static PKCS12 read(byte[] der) throws Exception {
		PFX pfx = new PFX();
		pfx.decode(der, 1);
		return new PKCS12(pfx);
	}

	@Test
	public void buildEncryptMacAndReadBack() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		KeyPair ca = kpg.generateKeyPair(), ee = kpg.generateKeyPair();
		Certificate[] chain = {cert("CN=End Entity,O=Pribenix", ee, "CN=Test CA", ca), cert("CN=Test CA", ca, "CN=Test CA", ca)};
		for (String alg : new String[] {"DESede", "AES-256"}) {
			PKCS12 p12 = new PKCS12(chain, ee.getPrivate());
			p12.encryptKey(alg, PW);
			p12.encryptCerts(alg, PW);
			byte[] der = p12.mac(PW).encode(2);

			PKCS12 back = read(der);
			assertTrue(back.isEncrypted());
			assertEquals(0, back.getCountCertificates());
			assertTrue(back.verifyMac(PW));
			assertFalse(back.verifyMac("wrong".toCharArray()));
			back.decryptKey(PW);
			back.decryptCerts(PW);
			assertEquals(ee.getPrivate(), back.getPrivateKey());
			assertEquals(2, back.getCountCertificates());
			for (int i = 0; i < 2; i++)
				assertArrayEquals(chain[i].encode(2), back.getCertificate(i).encode(2));
			// only the first certificate bag carries attributes
			assertNotNull(back.getCertificateAttributes(0));
			assertNull(back.getCertificateAttributes(1));
			try {
				read(der).decryptKey("wrong".toCharArray());
				fail("key decrypted with a wrong password");
			} catch (java.io.IOException e) {
				// the padding does not check out
			}
		}
	}

	/** Certificates encrypted under SHA-256 and the key bag MACed under the default digest share one local key ID. */
	@Test
	public void localKeyIdMatchesAcrossDigests() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		KeyPair ee = kpg.generateKeyPair();
		PKCS12 p12 = new PKCS12(cert("CN=End Entity,O=Pribenix", ee, "CN=End Entity,O=Pribenix", ee), ee.getPrivate());
		p12.encryptCerts("AES-256", PW, "SHA256", 2048);
		PKCS12 back = read(p12.mac(PW).encode(2));
		back.decryptCerts(PW);
		assertEquals(back.getKeyAttributes().findFirst("Local Key Identifier"),
			back.getCertificateAttributes(0).findFirst("Local Key Identifier"));
	}

	@Test
	public void readOpensslExport() throws Exception {
		byte[] der;
		try (InputStream in = PKCS12Test.class.getResourceAsStream("openssl.p12")) {
			der = in.readAllBytes();
		}
		PKCS12 p12 = read(der);
		assertTrue(p12.verifyMac(PW));
		p12.decryptKey(PW);
		p12.decryptCerts(PW);
		assertEquals(1, p12.getCountCertificates());
		Certificate c = p12.getCertificate(0);
		assertTrue(c.getSubjectName().toString().contains("OpenSSL Test"));
		assertEquals(((RSAPublicKey)c.getPublicKey()).getModulus(), ((RSAPrivateCrtKey)p12.getPrivateKey()).getModulus());
	}

	/**
	 * openssl pkcs12 -export -name leaf -certfile ca.pem -certpbe NONE: the certificates in one Data
	 * safe, only the first with attributes, and the key in a second Data safe.
	 */
	@Test
	public void readOpensslExportWithPlainCertBags() throws Exception {
		PKCS12 p12;
		try (InputStream in = PKCS12Test.class.getResourceAsStream("plaincerts.p12")) {
			p12 = read(in.readAllBytes());
		}
		assertEquals(2, p12.getCountCertificates());
		assertNotNull(p12.getCertificateAttributes(0).findFirst("Friendly Name"));
		assertNull(p12.getCertificateAttributes(1));
	}

	/** openssl pkcs12 -export -CSP "Test CSP": the key bag carries the Microsoft CSP name attribute, which no table maps. */
	@Test
	public void readOpensslExportWithCspName() throws Exception {
		PKCS12 p12;
		try (InputStream in = PKCS12Test.class.getResourceAsStream("csp.p12")) {
			p12 = read(in.readAllBytes());
		}
		assertTrue(p12.verifyMac(PW));
		p12.decryptKey(PW);
		assertEquals("EC", p12.getPrivateKey().getAlgorithm());
		assertEquals(3, p12.getKeyAttributes().size());
		assertNotNull(p12.getKeyAttributes().findFirst("Friendly Name"));
	}
}
