/*
 * Tests WTLS certificates and key encodings using key pairs generated during the run. keys() makes
 * an RSA-1024 or P-224 EC pair, and cert() builds a self-signed certificate from it. Each test
 * decodes what it encodes and compares the result with the original key, name or bytes.
 * EnvSetup.setup runs once before all tests and EnvSetup.cleanup once after them.
 */
package com.pribenix.wtls;

import static org.junit.Assert.*;

import com.pribenix.pkix.pkix1explicit.X509Name;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.EnvSetup;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Calendar;
import java.util.Hashtable;

import javax.crypto.interfaces.DHPublicKey;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** WTLS certificates and EC key codecs, with keys made in the run. */
public class WTLSTest {

	/** WTLS curve 12 (secp224r1). */
	static final String P224 = "1.3.132.0.33";

	@BeforeClass
	public static void setUp() throws Exception { EnvSetup.setup(); }

	@AfterClass
	public static void tearDown() { EnvSetup.cleanup(); }

	public static KeyPair keys(String alg) throws Exception {
		KeyPairGenerator kpg = SecurityUtils.getKeyPairGenerator(alg);
		// "EC" selects the named curve by OID, and any other algorithm gets a 1024-bit size, which
		// is RSA in these tests.
		if (alg.equals("EC")) kpg.initialize(new ECGenParameterSpec(P224));
		else kpg.initialize(1024);
		return kpg.generateKeyPair();
	}

	/** A self-signed WTLS certificate: RSA key and rsa_sha, or EC key (curve 12) and ecdsa_sha. */
	public static WTLSCertificate cert(KeyPair kp, String dn) throws Exception {
		// Only an "RSA" key takes the RSA branch; every other key is given the ECDSA algorithm and
		// the curve-12 parameter specifier.
		boolean rsa = kp.getPublic().getAlgorithm().equals("RSA");
		// The same Identifier is passed as issuer and subject, which is what makes the certificate
		// self-signed.
		Identifier name = new Identifier(new TextualName(new X509Name(dn)));
		Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
		// The validity runs from now to one year later.
		to.add(Calendar.YEAR, 1);
		int sigAlg = rsa ? SignatureAlgorithm.RSA_SHA : SignatureAlgorithm.ECDSA_SHA;
		WTLSCertificate c = new WTLSCertificate(new ToBeSignedCertificate(ToBeSignedCertificate.CERT_VERSION, sigAlg,
			name, from, to, name, rsa ? 2 : 4, rsa ? new ParameterSpecifier(0) : new ParameterSpecifier(P224), kp.getPublic()));
		// The signing name comes from the same sigAlg that is stored in the to-be-signed part, so
		// verify() checks with the algorithm that signed.
		c.sign(SignatureAlgorithm.getName(sigAlg), kp.getPrivate());
		return c;
	}

	@Test
	public void certificatesSignEncodeDecodeVerify() throws Exception {
		for (String alg : new String[] {"RSA", "EC"}) {
			KeyPair kp = keys(alg);
			WTLSCertificate c = cert(kp, "CN=WTLS " + alg + ",O=Pribenix,C=CA");
			byte[] enc = ArrayUtils.encode(c);
			WTLSCertificate back = new WTLSCertificate(new ByteArrayInputStream(enc));
			// Encoding, decoding and encoding again must give identical bytes.
			assertArrayEquals(enc, ArrayUtils.encode(back));
			assertTrue(back.verify());
			assertEquals(kp.getPublic(), back.getPublicKey());
			// substring(2) drops the first two characters. The remaining fields come out as
			// organization, country, common name, so "CN=WTLS RSA,O=Pribenix,C=CA" yields
			// "Pribenix; CA; WTLS RSA".
			assertEquals("Pribenix; CA; WTLS " + alg, back.getSubjectNameString().substring(2));
			assertEquals("Pribenix", ((TextualName)back.getSubjectName().getIdentifierValue()).getX509Name().getOrganizationName());
			// A SHA-1 thumbprint is 20 bytes written as uppercase hex pairs: 19 "XX:" groups
			// followed by one final pair.
			assertTrue(back.getThumbprint("SHA1").matches("([0-9A-F]{2}:){19}[0-9A-F]{2}"));
			assertEquals(20, back.getSubjectKeyIdentifier().length);

			byte[] sig = back.getSignature();
			// This flips the lowest bit of the middle signature byte, after which verification
			// must fail.
			sig[sig.length / 2] ^= 1;
			assertFalse(back.verify());
		}
		// ecdsa_sha1 on curve 12: r and s take the key's 28-byte order size.
		KeyPair kp = keys("EC");
		WTLSCertificate c = cert(kp, "CN=WTLS ECDSA_SHA1");
		// The algorithm inside the to-be-signed part is changed before re-signing, so the signed
		// bytes name ECDSA_SHA1.
		c.getCertificateInformation().setSignatureAlgorithm(SignatureAlgorithm.ECDSA_SHA1);
		c.sign(SignatureAlgorithm.getName(SignatureAlgorithm.ECDSA_SHA1), kp.getPrivate());
		assertTrue(new WTLSCertificate(new ByteArrayInputStream(ArrayUtils.encode(c))).verify());
	}

	@Test
	public void certificateErrors() throws Exception {
		byte[] enc = ArrayUtils.encode(cert(keys("RSA"), "CN=Trunc"));
		try {
			// The last three bytes are cut off, and decoding must throw IOException instead of
			// returning a partial certificate.
			new WTLSCertificate(new ByteArrayInputStream(enc, 0, enc.length - 3));
			fail();
		} catch (IOException expected) {}
		// The array keeps its full length, so only this one byte differs from a valid encoding.
		enc[1] = 9; // signature algorithm
		try {
			new WTLSCertificate(new ByteArrayInputStream(enc));
			fail();
		} catch (IOException expected) {}
		try {
			// A certificate built from an empty to-be-signed part cannot be encoded.
			ArrayUtils.encode(new WTLSCertificate(new ToBeSignedCertificate()));
			fail();
		} catch (IOException expected) {}
		try {
			// Curve 12 is accepted (see keyCodecs), but 6 must be rejected.
			ECParameters.getAlgParamSpec(6);
			fail();
		} catch (IllegalArgumentException expected) {}
	}

	@Test
	public void textualNameToX509Name() throws Exception {
		Hashtable h = new Hashtable();
		h.put("L", "Paris");
		// No common name is passed, so the resulting X509Name has none.
		X509Name n = new TextualName("Unit", "Pribenix", "FR", null, h).getX509Name();
		assertEquals("Pribenix", n.getOrganizationName());
		assertNull(n.getCommonName());
		// "ü" is one ISO-8859-1 byte. Only the last of the four fields is filled, and it becomes
		// the CN.
		assertEquals("CN=Z\u00fcrich", new TextualName(4, "; ; ; Z\u00fcrich".getBytes("ISO-8859-1")).getX509Name().toString());
	}

	@Test
	public void curveWithoutSeedRoundTrips() throws Exception {
		byte[] enc = ArrayUtils.encode(new ECCurve(new byte[] {1}, new byte[] {2}, null));
		// decode must report that it consumed exactly the bytes that encode wrote, even when the
		// seed is null.
		assertEquals(enc.length, new ECCurve().decode(new ByteArrayInputStream(enc)));
	}

	@Test
	public void keyCodecs() throws Exception {
		ECPublicKey pub = (ECPublicKey)keys("EC").getPublic();
		WTLSKeyCodec codec = WTLSKeyCodec.getInstance("ECDSA");
		byte[] pt = codec.encode(pub);
		// An uncompressed P-224 point is one prefix byte plus two 28-byte coordinates: 1 + 28 + 28
		// = 57.
		assertEquals(57, pt.length);
		assertArrayEquals(pt, WTLSUtils.ECPublicKeyToByte(pub, "ECDH"));
		AlgorithmParameters params = SecurityUtils.getAlgorithmParameters("ECDSA");
		params.init(ECParameters.getAlgParamSpec(12));
		PublicKey back = codec.decode(pt, params);
		assertEquals(pub, back);

		// Byte 10 falls inside the X coordinate (bytes 1–28). After the change the point is
		// expected to lie off the curve.
		pt[10] ^= 1;
		try {
			codec.decode(pt, params);
			fail();
		} catch (InvalidKeySpecException expected) {}

		KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH");
		kpg.initialize(512);
		DHPublicKey dh = (DHPublicKey)kpg.generateKeyPair().getPublic();
		com.pribenix.asn.AsnInteger y = new com.pribenix.asn.AsnInteger();
		y.decode(WTLSUtils.DHPublicKeyToByte(dh, "DH"), 2);
		// The integer decoded from the DH encoding must equal the key's y.
		assertEquals(dh.getY(), y.getBigInteger());
	}
}
