/*
 * Exercises CMS SignedData, EnvelopedData and DigestedData end to end, with keys from the JDK
 * generators and certificates built by the project's own classes. Each structure is either encoded
 * whole and decoded through a ContentInfo, or written and read step by step through startEncoding
 * or startDecoding, then proceed until isDone. The tests check that good signatures, digests and
 * decryptions pass. They also check that a changed signature, a wrong key or an unknown recipient
 * fails with the expected exception. EnvSetup runs once before the class, and its cleanup once
 * after.
 */
package com.pribenix.cms;

import static org.junit.Assert.*;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSetOfAny;
import com.pribenix.asn.AsnStreamedPrimitive;
import com.pribenix.io.InputSSLIOStream;
import com.pribenix.io.OutputSSLIOStream;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifier;
import com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifiers;
import com.pribenix.pkix.pkix1explicit.Attribute;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Extension;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.pkix.pkix1explicit.TBSCertificate;
import com.pribenix.pkix.pkix1explicit.Time;
import com.pribenix.pkix.pkix1explicit.Validity;
import com.pribenix.pkix.pkix1explicit.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Calendar;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import com.pribenix.utils.EnvSetup;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** CMS SignedData, EnvelopedData, DigestedData, with keys and certificates made in the run. */
public class CMSTest {
	static final byte[] DATA = "CMS test content".getBytes();

	@BeforeClass
	public static void setUp() throws Exception {
		EnvSetup.setup();
	}

	@AfterClass
	public static void tearDown() {
		EnvSetup.cleanup();
	}

	/**
	 * Returns a fresh pair: EC on the secp256r1 curve, DH with 1024 bits, any other algorithm with
	 * 2048 bits.
	 */
	static KeyPair keys(String alg) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance(alg);
		if (alg.equals("EC")) kpg.initialize(new ECGenParameterSpec("secp256r1"));
		else kpg.initialize(alg.equals("DH") ? 1024 : 2048);
		return kpg.generateKeyPair();
	}

	/** A self-signed certificate for kp with a subject key identifier, made with the project's classes. */
	static Certificate cert(KeyPair kp, KeyPair signer, String sigAlg, int serial) throws Exception {
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
		// The JDK's X.509 encoding of the public key is decoded straight into the project's
		// SubjectPublicKeyInfo.
		spki.decode(kp.getPublic().getEncoded(), 2);
		// The same name serves as issuer and subject, also when signer is a different pair.
		Name name = new Name(new RDNSequence("CN=CMS " + serial + ",O=Pribenix"));
		Extensions exts = new Extensions();
		// The identifier's last byte is the serial, so the key identifier 1, 2, 2 used further on
		// matches the certificate made with serial 2.
		exts.addValue(new Extension("Subject Key Identifier", false, new AsnOctetString(new byte[] {1, 2, (byte)serial})));
		Certificate c = new Certificate(new TBSCertificate(new Version(2), new AsnInteger(BigInteger.valueOf(serial)), null,
			name, new Validity(1), name, spki, null, null, exts));
		c.sign(sigAlg, null, signer.getPrivate());
		return c;
	}

	/**
	 * Wraps the content in a ContentInfo, encodes it in mode 2, decodes a fresh ContentInfo from
	 * those bytes and returns its content, so the checks run on decoded data only.
	 */
	static AsnObject roundTrip(AsnObject content) throws Exception {
		ContentInfo back = new ContentInfo();
		back.decode(new ContentInfo(content).encode(2), 2);
		return back.getContent();
	}

	@Test
	public void signedDataAttachedDetachedAndBySubjectKeyId() throws Exception {
		KeyPair rsa = keys("RSA"), ec = keys("EC");
		Certificate rc = cert(rsa, rsa, "SHA256withRSA", 1), ecc = cert(ec, ec, "SHA256withECDSA", 2);
		Certificate[] certs = {rc, ecc};

		SignedData sd = new SignedData(DATA, null);
		// The RSA signer has no signed attributes and the ECDSA one an empty Attributes set, so
		// both paths get verified.
		sd.addSignature("SHA256withRSA", rsa.getPrivate(), rc, null, null, null);
		sd.addSignature("SHA256withECDSA", ec.getPrivate(), ecc, null, new Attributes(), null);
		SignedData back = (SignedData)roundTrip(sd);
		assertTrue(back.verifySignatures(certs, null));
		assertArrayEquals(DATA, back.getData());
		// Field 5 of SignedData holds the signer infos and field 4 of a SignerInfo its signature
		// algorithm; index 1 is the ECDSA signer added second.
		assertEquals("SHA256withECDSA", ((CMSSignatureAlgorithmIdentifier)((SignerInfo)((SignerInfos)sd.getValue(5)).getValue(1)).getValue(4)).getAlgorithm());
		SignerInfo si = (SignerInfo)((SignerInfos)back.getValue(5)).getValue(1);
		byte[] sig = si.getSignature();
		// Flipping one bit near the end of the decoded signature must make verification fail.
		sig[sig.length - 4] ^= 1;
		si.setSignature(sig);
		assertFalse(back.verifySignatures(certs, null));
		// streamed encoding of in-memory content, all signatures already computed
		ByteArrayOutputStream enc = new ByteArrayOutputStream();
		// Streamed encoding in mode 1 also works with content held in memory; proceed is called
		// until isDone reports the whole structure written.
		sd.startEncoding(new OutputSSLIOStream(enc), 1);
		while (!sd.isDone())
			sd.proceed();
		back = new SignedData();
		back.decode(enc.toByteArray(), 1);
		assertTrue(back.verifySignatures(certs, null));

		// detached, the digest given
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(DATA);
		// Runs once without signed attributes and once with an empty set; in both, the signature
		// covers the given SHA-256 digest rather than the content.
		for (Attributes attrs : new Attributes[] {null, new Attributes()}) {
			sd = new SignedData(new Certificate[] {rc});
			sd.addSignatureDetached("SHA256withRSA", rsa.getPrivate(), rc, digest, attrs, null);
			back = (SignedData)roundTrip(sd);
			// The decoded structure holds no content, so the digest has to be supplied before
			// verifying; null certificates suffice because the certificate was put into the
			// SignedData.
			back.addDetachedDigest("SHA256", digest);
			assertTrue(back.verifySignatures(null, null));
		}
		try {
			// sd is detached here, and adding a signature over content to it is expected to throw
			// IllegalStateException.
			sd.addSignature("SHA256withRSA", rsa.getPrivate(), rc, null, null, null);
			fail("signed content into a detached signature");
		} catch (IllegalStateException e) {
		}

		// signer identified by subject key identifier
		Signature s = Signature.getInstance("SHA256withECDSA");
		s.initSign(ec.getPrivate());
		s.update(DATA);
		SignerInfos sis = new SignerInfos();
		// The signature is made over DATA directly with no signed attributes, and its signer is
		// named by key identifier 1, 2, 2, which is that of ecc.
		sis.addValue(new SignerInfo(new SignerIdentifier(new byte[] {1, 2, 2}), "SHA256withECDSA", s.sign(), null, null));
		DigestAlgorithmIdentifiers dais = new DigestAlgorithmIdentifiers();
		dais.addValue(new DigestAlgorithmIdentifier("SHA256", null));
		back = (SignedData)roundTrip(new SignedData(dais, new EncapsulatedContentInfo("Data", DATA), new CertificateSet(certs), null, sis));
		assertTrue(((SignerInfo)((SignerInfos)back.getValue(5)).getValue(0)).getSigner().isKeyId());
		// With a signer named by key identifier, the test expects version 3 in field 0.
		assertEquals(new AsnInteger(3), back.getValue(0));
		assertTrue(back.verifySignatures(null, null));
	}

	@Test
	public void signedDataStreamed() throws Exception {
		KeyPair rsa = keys("RSA");
		Certificate rc = cert(rsa, rsa, "SHA256withRSA", 3);
		byte[] big = new byte[20000];
		new java.util.Random(1).nextBytes(big);
		AsnSetOfAny time = new AsnSetOfAny();
		time.addValue(new Time(Calendar.getInstance()));
		// One pass without attributes and one with a SigningTime attribute holding the current
		// time, over 20000 random bytes from a fixed seed.
		for (Attributes attrs : new Attributes[] {null, new Attributes(new Attribute[] {new Attribute("SigningTime", time)})}) {
			SignedData sd = new SignedData(new InputSSLIOStream(new ByteArrayInputStream(big)), new Certificate[] {rc});
			sd.addSignature("SHA256withRSA", rsa.getPrivate(), rc, null, attrs, null);
			ByteArrayOutputStream enc = new ByteArrayOutputStream();
			sd.startEncoding(new OutputSSLIOStream(enc), 1);
			while (!sd.isDone())
				sd.proceed();

			SignedData back = new SignedData();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			// The output stream is set before decoding starts, so the content is written there as
			// it is read.
			back.setOutputStream(new OutputSSLIOStream(content));
			back.startDecoding(new InputSSLIOStream(new ByteArrayInputStream(enc.toByteArray())), 1);
			while (!back.isDone())
				back.proceed();
			assertArrayEquals(big, content.toByteArray());
			// After a streamed decode the content is held as an AsnStreamedPrimitive, not as a
			// plain value.
			assertTrue(back.getContent() instanceof AsnStreamedPrimitive);
			assertTrue(back.verifySignatures(null, null));
			// the signed attributes are written in the order signed, that of DER
			Attributes signed = ((SignerInfo)((SignerInfos)back.getValue(5)).getValue(0)).getSignedAttributes();
			if (attrs != null)
				assertArrayEquals(signed.encode(2), signed.encode(1));
		}
	}

	@Test
	public void envelopedDataForEveryKindOfRecipient() throws Exception {
		// mqv is an EC pair used with ECMQV, and other is a key no recipient matches.
		KeyPair rsa = keys("RSA"), ec = keys("EC"), mqv = keys("EC"), dh = keys("DH"), other = keys("RSA");
		// Only rc is self-signed; the EC, ECMQV and DH certificates are all signed with the RSA
		// key.
		Certificate rc = cert(rsa, rsa, "SHA256withRSA", 4), ecc = cert(ec, rsa, "SHA256withRSA", 5),
			mc = cert(mqv, rsa, "SHA256withRSA", 6), dc = cert(dh, rsa, "SHA256withRSA", 7);
		KeyGenerator kg = KeyGenerator.getInstance("AES");
		kg.init(256);
		SecretKey kek = kg.generateKey();
		byte[] kekId = {9, 9};

		EnvelopedData ed = new EnvelopedData(null, 256, null, DATA);
		ed.addRecipient(rc);
		ed.addRecipient(ecc);
		ed.addRecipient(mc, "ECMQV", null);
		ed.addRecipient(dc);
		// Two KEK recipients: the AES key with AESWrap-256 under identifier 9, 9, and a DESede key
		// with no algorithm given under identifier 3.
		ed.addRecipient(kek, new KEKIdentifier(kekId), "AESWrap-256", null, null);
		SecretKey desKek = KeyGenerator.getInstance("DESede").generateKey();
		ed.addRecipient(desKek, new KEKIdentifier(new byte[] {3}), null, null, null);
		EnvelopedData back = (EnvelopedData)roundTrip(ed);
		// Four certificate recipients plus two KEK recipients give six recipient infos.
		assertEquals(6, ((RecipientInfos)back.getValue(EnvelopedData.FIELD_RECPINFOS)).size());
		Object[][] recipients = {{rc, rsa}, {ecc, ec}, {mc, mqv}, {dc, dh}};
		for (Object[] r : recipients)
			assertArrayEquals(DATA, back.getData((Certificate)r[0], ((KeyPair)r[1]).getPrivate()));
		// For a KEK recipient, getKey first unwraps the content key, which is then passed to
		// getData with a null second argument.
		assertArrayEquals(DATA, back.getData(back.getKey(kek, kekId, null), null));
		assertArrayEquals(DATA, back.getData(back.getKey(desKek, new byte[] {3}, null), null));

		// A wrong private key or KEK gives GeneralSecurityException, while an identifier or
		// certificate no recipient holds gives IllegalArgumentException.
		try {
			back.getData(rc, other.getPrivate());
			fail("decrypted with the wrong private key");
		} catch (GeneralSecurityException e) {
		}
		try {
			back.getKey(kg.generateKey(), kekId, null);
			fail("unwrapped with the wrong key encryption key");
		} catch (GeneralSecurityException e) {
		}
		try {
			back.getKey(kek, new byte[] {1}, null);
			fail("found a KEK recipient for an unknown key identifier");
		} catch (IllegalArgumentException e) {
		}
		try {
			back.getKey(cert(other, other, "SHA256withRSA", 9), other.getPrivate(), null);
			fail("found a recipient for a certificate not among them");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().startsWith("No recipient info matches"));
		}
	}

	@Test
	public void envelopedDataStreamed() throws Exception {
		KeyPair rsa = keys("RSA");
		Certificate rc = cert(rsa, rsa, "SHA256withRSA", 8);
		byte[] big = new byte[30000];
		new java.util.Random(2).nextBytes(big);
		EnvelopedData ed = new EnvelopedData(null, 128, null, new InputSSLIOStream(new ByteArrayInputStream(big)));
		ed.addRecipient(rc);
		ByteArrayOutputStream enc = new ByteArrayOutputStream();
		ed.startEncoding(new OutputSSLIOStream(enc), 1);
		while (!ed.isDone())
			ed.proceed();

		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		EnvelopedData back = new EnvelopedData(new OutputSSLIOStream(plain));
		// The private key is set before startDecoding, since the decrypted content is written to
		// plain as it is read.
		back.setPrivateKey(rc, rsa.getPrivate(), null);
		back.startDecoding(new InputSSLIOStream(new ByteArrayInputStream(enc.toByteArray())), 1);
		while (!back.isDone())
			back.proceed();
		assertArrayEquals(big, plain.toByteArray());
		try {
			// Without a private key, the decode is expected to fail with AsnException.
			new EnvelopedData(new OutputSSLIOStream(plain)).decode(enc.toByteArray(), 1);
			fail("decrypted with no private key given");
		} catch (AsnException e) {
		}
	}

	@Test
	public void digestedData() throws Exception {
		// With a null algorithm, the test expects SHA1, as the decoded algorithm shows.
		DigestedData dd = new DigestedData((String)null, DATA);
		DigestedData back = new DigestedData();
		back.decode(dd.encode(2), 2);
		assertEquals("SHA1", back.getDigestAlg());
		assertTrue(back.verifyDigest());
		// Field 3 is replaced with 20 zero bytes, the length of a SHA-1 digest, so verifyDigest
		// must fail.
		back.setValue(3, new AsnOctetString(new byte[20]));
		assertFalse(back.verifyDigest());
		try {
			new DigestedData((DigestAlgorithmIdentifier)null, null);
			fail("built without content");
		} catch (IllegalArgumentException e) {
			assertEquals("The content info is missing.", e.getMessage());
		}
	}
}
