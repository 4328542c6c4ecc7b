/*
 * Runs PKCS #7 content types through full encode and decode cycles, with keys and self-signed
 * certificates generated in each test. SignedData is tried with RSA and EC signers, with and
 * without signed attributes. EnvelopedData is tried with one and two recipients and with each AES
 * key size, and EncryptedData under a plain DESede cipher and a PBES2 cipher. DigestInfo is
 * checked too. All decoding goes through the decode helper, and most content is wrapped in
 * ContentInfo first, so it is the wrapper's decoding that restores the content. EnvSetup runs once
 * before the class and cleans up once after it.
 */
package com.pribenix.pkcs.pkcs7;

import static org.junit.Assert.*;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnSetOfAny;
import com.pribenix.pkcs.pkcs5.PBES2Parameter;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.Attribute;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.pkix.pkix1explicit.TBSCertificate;
import com.pribenix.pkix.pkix1explicit.Time;
import com.pribenix.pkix.pkix1explicit.Validity;
import com.pribenix.security.SecurityUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Calendar;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import com.pribenix.utils.EnvSetup;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** PKCS #7 SignedData, EnvelopedData, EncryptedData and DigestInfo, with keys and certificates made in the run. */
public class PKCS7Test {
	/**
	 * The content is only ever compared with itself, so the charset getBytes uses does not matter.
	 */
	static final byte[] DATA = "PKCS #7 test content".getBytes();

	@BeforeClass
	public static void setUp() throws Exception {
		EnvSetup.setup();
	}

	@AfterClass
	public static void tearDown() {
		EnvSetup.cleanup();
	}

	static KeyPair keys(String alg, int size) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance(alg);
		kpg.initialize(size);
		return kpg.generateKeyPair();
	}

	/** A self-signed certificate for kp, made with the project's classes. */
	static Certificate cert(KeyPair kp, String sigAlg, int serial) throws Exception {
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
		spki.decode(kp.getPublic().getEncoded(), 2);
		Name name = new Name(new RDNSequence("CN=Signer " + serial + ",O=Pribenix"));
		// Issuer and subject share one name built from the serial, so each certificate is
		// self-signed, and different serials give the recipients different names.
		Certificate c = new Certificate(new TBSCertificate(null, new AsnInteger(BigInteger.valueOf(serial)), null,
			name, new Validity(1), name, spki, null, null, null));
		c.sign(sigAlg, null, kp.getPrivate());
		return c;
	}

	@Test
	public void signedDataSignAndVerify() throws Exception {
		AsnSetOfAny time = new AsnSetOfAny();
		time.addValue(new Time(Calendar.getInstance()));
		// Three cases: RSA with no signed attributes (null), RSA with an empty attribute set, and
		// EC with a SigningTime attribute. The last column decides whether SignerInfo carries
		// authenticated attributes.
		for (Object[] c : new Object[][] {{"RSA", 1024, "SHA256withRSA", null}, {"RSA", 1024, "SHA1withRSA", new Attributes()},
				{"EC", 256, "SHA256withECDSA", new Attributes(new Attribute[] {new Attribute("SigningTime", time)})}}) {
			KeyPair kp = keys((String)c[0], (Integer)c[1]);
			Certificate cert = cert(kp, (String)c[2], 7);
			SignedData sd = new SignedData(DATA, null);
			sd.addSignature((String)c[2], kp.getPrivate(), cert, null, (Attributes)c[3], null);

			// The SignedData is wrapped, encoded and decoded into a new ContentInfo, so every
			// check below runs on the parsed copy.
			SignedData back = (SignedData)((ContentInfo)decode(new ContentInfo(sd).encode(1), new ContentInfo())).getContent();
			Certificate[] certs = {cert};
			assertTrue(back.verifySignatures(certs));
			assertTrue(back.verifySignature(kp.getPublic(), null));
			assertArrayEquals(DATA, back.getData());
			// Position 5 of SignedData holds the SignerInfos, and the single signer is at index 0.
			SignerInfo si = (SignerInfo)((SignerInfos)back.getValue(5)).getValue(0);
			assertEquals(c[2], si.getSignatureAlg());
			assertEquals(c[3] != null, si.getAuthAttributes() != null);
			// BER output too holds the signed attributes in the order signed, that of DER
			if (c[3] != null)
				assertArrayEquals(si.getAuthAttributes().encode(2), si.getAuthAttributes().encode(1));
			// The algorithm identifier at position 4 names just the key algorithm for RSA, but the
			// full signature algorithm for EC, for example SHA256withECDSA.
			assertEquals(c[0].equals("EC") ? c[2] : c[0], ((AlgorithmIdentifier)si.getValue(4)).getAlgorithm());

			// altered content or signature does not verify
			assertFalse(back.verifySignatures(certs, "altered".getBytes()));
			byte[] sig = si.getSignature();
			// Flipping one bit in the middle of the stored signature must stop verification; for
			// ECDSA the signature may instead fail to parse.
			sig[sig.length / 2] ^= 1;
			si.setSignature(sig);
			try {
				assertFalse(back.verifySignatures(certs));
			} catch (java.security.SignatureException e) {
				// a broken ECDSA signature may not even parse
			}
		}
	}

	@Test
	public void signatureAlgorithmMapListsKeys() {
		assertEquals("SHA256withECDSA", SignatureAlgorithmMap.getSigAlg("SHA256", "ECDSA"));
		// main prints the map's keys, so standard output is swapped for a buffer and put back in
		// finally, even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			SignatureAlgorithmMap.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Lines are split on any line break, so the check holds whatever separator println used.
		assertTrue(Arrays.asList(buf.toString().split("\\R")).containsAll(Arrays.asList("SHA1.RSA", "SHA256.ECDSA", "SHA1.DSA")));
	}

	@Test
	public void envelopedDataForOneAndTwoRecipients() throws Exception {
		KeyPair k1 = keys("RSA", 1024), k2 = keys("RSA", 1024), other = keys("RSA", 1024);
		Certificate c1 = cert(k1, "SHA256withRSA", 1), c2 = cert(k2, "SHA256withRSA", 2);
		// DESede is given 0 as its size and one recipient; AES-256 is given 256 and two
		// recipients.
		for (Object[] c : new Object[][] {{"DESede", 0, new Certificate[] {c1}}, {"AES-256", 256, new Certificate[] {c1, c2}}}) {
			EnvelopedData ed = new EnvelopedData((String)c[0], (Integer)c[1], null, DATA);
			for (Certificate r : (Certificate[])c[2])
				ed.addRecipient(r);
			EnvelopedData back = (EnvelopedData)((ContentInfo)decode(new ContentInfo(ed).encode(2), new ContentInfo())).getContent();
			assertEquals(((Certificate[])c[2]).length, back.getRecipientList().length);
			assertArrayEquals(DATA, back.getData(c1, k1.getPrivate()));
			if (((Certificate[])c[2]).length > 1)
				assertArrayEquals(DATA, back.getData(back.getKey(c2, k2.getPrivate())));
			try {
				// An unrelated private key paired with c1's certificate must fail to unwrap the
				// content key.
				back.getData(c1, other.getPrivate());
				fail("decrypted with the wrong private key");
			} catch (java.security.GeneralSecurityException e) {
				// the key transport padding does not check out
			}
		}
	}

	@Test
	public void aesContentKeyHasTheNamedSize() throws Exception {
		KeyPair k = keys("RSA", 1024);
		Certificate c = cert(k, "SHA256withRSA", 3);
		// The name alone sets the AES key length even though 0 is passed as the size: 128 bits
		// give 16 bytes, 192 give 24 and 256 give 32.
		for (int bits : new int[] {128, 192, 256}) {
			EnvelopedData ed = new EnvelopedData("AES-" + bits, 0, null, DATA);
			ed.addRecipient(c);
			SecretKey key = ed.getKey(c, k.getPrivate());
			assertEquals(bits / 8, key.getEncoded().length);
			assertArrayEquals(DATA, ed.getData(key));
		}
	}

	@Test
	public void encryptedDataAndDigestInfo() throws Exception {
		SecretKey key = KeyGenerator.getInstance("DESede").generateKey();
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// A plain DESede cipher is already initialised for encryption; the decoded EncryptedData
		// must report inner type Data and decrypt with the same key.
		EncryptedData back = (EncryptedData)((ContentInfo)decode(new ContentInfo(new EncryptedData(cipher, DATA)).encode(2), new ContentInfo())).getContent();
		assertEquals("Data", back.getContentType());
		assertArrayEquals(DATA, back.getData(key));
		// a PBES2 cipher hands on the PBES2-params it was given
		AlgorithmParameters pbes2 = SecurityUtils.getAlgorithmParameters("PBES2");
		// The PBES2 parameters use a 16-byte salt, 2048 iterations and a 16-byte IV; the encrypted
		// content must decrypt with the same password key.
		pbes2.init(new PBES2Parameter("PBEWithHmacSHA256AndAES-256", new byte[16], 2048, new byte[16]).encode(2));
		// The password is turned into bytes as UTF-16BE, so "pw" becomes four bytes.
		SecretKey pw = new SecretKeySpec("pw".getBytes(StandardCharsets.UTF_16BE), "PBES2");
		cipher = SecurityUtils.getCipher("PBES2");
		cipher.init(Cipher.ENCRYPT_MODE, pw, pbes2);
		back = (EncryptedData)((ContentInfo)decode(new ContentInfo(new EncryptedData(cipher, DATA)).encode(2), new ContentInfo())).getContent();
		assertArrayEquals(DATA, back.getData(pw));

		byte[] digest = MessageDigest.getInstance("SHA-256").digest(DATA);
		// DigestInfo is decoded directly, without a ContentInfo wrapper.
		DigestInfo di = (DigestInfo)decode(new DigestInfo("SHA256", null, digest).encode(2), new DigestInfo());
		assertEquals("SHA256", di.getAlgorithm());
		assertArrayEquals(digest, di.getDigest());
	}

	/**
	 * Fills the given object from the bytes and returns that same object, so callers can decode
	 * and cast in one expression.
	 */
	static com.pribenix.asn.AsnObject decode(byte[] der, com.pribenix.asn.AsnObject into) throws Exception {
		into.decode(der, 1);
		return into;
	}
}
