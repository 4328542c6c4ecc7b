/*
 * Checks the EC, DSA and key codecs by driving each through run and comparing the results with
 * encodings from the JDK and Bouncy Castle. Mode 1 encodes: the result holds a type name in slot 0
 * and the DER in slot 1. Mode 2 decodes, spreading the values over slot 1 onward; which slot holds
 * what depends on the codec, as each test shows. One P-256 key pair, made before the tests, serves
 * most cases.
 */
package com.pribenix.ecc;

import static org.junit.Assert.*;

import com.certicom.ecc.codec.CryptoCodec;
import com.certicom.ecc.codec.ECCodec;
import com.pribenix.security.DSAAsnSignature;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ECPoint;
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.util.BigIntegers;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The EC codecs driven as the provider drives them (init with mode and curve, update with the
 * input, doFinal for the result), checked against the JDK's and Bouncy Castle's encodings.
 */
public class ECCodecTest {

	/**
	 * The dotted OID of the curve the key pair is generated on, in the form the codecs take and
	 * return.
	 */
	static final String P256 = "1.2.840.10045.3.1.7";
	static KeyPair kp;

	@BeforeClass
	public static void keys() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
		g.initialize(new ECGenParameterSpec("secp256r1"));
		kp = g.generateKeyPair();
	}

	/**
	 * ECCodec subclasses also take the curve in init, while the others get only the mode; the
	 * whole input goes in one update call, and doFinal returns the result array.
	 */
	static Object[] run(CryptoCodec c, int mode, Object[] curve, byte[] in) {
		if (c instanceof ECCodec)
			((ECCodec)c).init(mode, curve);
		else
			c.init(mode);
		c.update(in, 0, in.length);
		return c.doFinal();
	}

	/**
	 * Builds the 65-byte uncompressed point: the byte 4, then X and Y, each left-padded to 32
	 * bytes.
	 */
	static byte[] point(ECPoint w) {
		byte[] x = BigIntegers.asUnsignedByteArray(32, w.getAffineX()), y = BigIntegers.asUnsignedByteArray(32, w.getAffineY());
		byte[] p = new byte[65];
		p[0] = 4;
		System.arraycopy(x, 0, p, 1, 32);
		System.arraycopy(y, 0, p, 33, 32);
		return p;
	}

	@Test
	public void parameters() throws Exception {
		AlgorithmParameters jdk = AlgorithmParameters.getInstance("EC");
		jdk.init(new ECGenParameterSpec("secp256r1"));
		// A named curve must encode to the same bytes as the JDK's parameters for secp256r1, and
		// decoding those bytes gives the OID back.
		Object[] r = run(new ECParamCodec(), 1, new Object[] {P256}, new byte[0]);
		assertEquals("ECParameters", r[0]);
		assertArrayEquals(jdk.getEncoded(), (byte[])r[1]);
		assertEquals(P256, run(new ECParamCodec(), 2, null, jdk.getEncoded())[1]);

		// explicit prime-field parameters, against Bouncy Castle's X9ECParameters
		org.bouncycastle.jce.spec.ECParameterSpec bc = EC5Util.convertSpec(((ECPublicKey)kp.getPublic()).getParams());
		byte[] x9 = new X9ECParameters(bc.getCurve(), new X9ECPoint(bc.getG(), false), bc.getN(), bc.getH()).getEncoded("DER");
		// The explicit curve in the form the codec takes it: slot 0 is 1 for this prime field,
		// then a, b, a null slot, the uncompressed generator, the order, the cofactor and the
		// prime.
		Object[] curve = {1, bc.getCurve().getA().getEncoded(), bc.getCurve().getB().getEncoded(), null,
			bc.getG().getEncoded(false), BigIntegers.asUnsignedByteArray(bc.getN()), bc.getH().intValue(),
			BigIntegers.asUnsignedByteArray(bc.getCurve().getField().getCharacteristic())};
		assertArrayEquals(x9, (byte[])run(new ECParamCodec(), 1, curve, new byte[0])[1]);
		r = run(new ECParamCodec(), 2, null, x9);
		assertEquals("ECParameters", r[1]);
		// Decoding yields the same values shifted by two slots; null slots stay null, and byte
		// arrays are compared by content.
		for (int i = 0; i < curve.length; i++)
			assertTrue("slot " + i, curve[i] == null ? r[i + 2] == null : curve[i] instanceof byte[]
				? Arrays.equals((byte[])curve[i], (byte[])r[i + 2]) : curve[i].equals(r[i + 2]));

		// a characteristic-two curve with a pentanomial basis decodes and encodes back the same
		byte[] b163 = ECNamedCurveTable.getByName("sect163k1").getEncoded("DER");
		r = run(new ECParamCodec(), 2, null, b163);
		// For this curve the test expects 2 in the first curve slot, 163 in slot 9 and 3, 3, 6, 7
		// in slots 10 to 13; handing slots 2 onward back to the encoder must rebuild the original
		// DER.
		assertEquals(2, r[2]);
		assertEquals(163, r[9]);
		assertEquals(Arrays.asList(3, 3, 6, 7), Arrays.asList(r).subList(10, 14));
		assertArrayEquals(b163, (byte[])run(new ECParamCodec(), 1, Arrays.copyOfRange(r, 2, r.length), new byte[0])[1]);
	}

	@Test
	public void publicKey() throws Exception {
		byte[] raw = point(((ECPublicKey)kp.getPublic()).getW());
		Object[] r = run(new ECPubKeyCodec(), 1, new Object[] {P256}, raw);
		assertEquals("ECPublicKey", r[0]);
		// Encoding the raw point with the OID must give the JDK's X.509 form of the key, and
		// decoding that form gives the OID and the raw point back.
		assertArrayEquals(kp.getPublic().getEncoded(), (byte[])r[1]);
		r = run(new ECPubKeyCodec(), 2, null, kp.getPublic().getEncoded());
		assertEquals(P256, r[1]);
		assertArrayEquals(raw, (byte[])r[2]);

		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		try {
			// An RSA key's encoding is expected to be refused with IllegalArgumentException.
			run(new ECPubKeyCodec(), 2, null, g.generateKeyPair().getPublic().getEncoded());
			fail("RSA key taken for EC");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void privateKey() throws Exception {
		ECPrivateKey priv = (ECPrivateKey)kp.getPrivate();
		// The private value goes in as 32 unsigned bytes, and the PKCS #8 result is checked by
		// reading it back through the JDK's KeyFactory.
		byte[] s = BigIntegers.asUnsignedByteArray(32, priv.getS());
		Object[] r = run(new PKCSPrivKeyCodec(), 1, new Object[] {P256}, s);
		assertEquals("ECPrivateKey", r[0]);
		assertEquals(priv.getS(), ((ECPrivateKey)KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec((byte[])r[1]))).getS());
		r = run(new PKCSPrivKeyCodec(), 2, null, priv.getEncoded());
		assertEquals(P256, r[1]);
		assertArrayEquals(s, (byte[])r[2]);

		// SEC1: the key inside the PKCS #8 one, which Bouncy Castle reads back
		byte[] sec1 = (byte[])run(new SECGPrivKeyCodec(), 1, new Object[] {P256}, s)[1];
		org.bouncycastle.asn1.sec.ECPrivateKey bc = org.bouncycastle.asn1.sec.ECPrivateKey.getInstance(sec1);
		assertEquals(priv.getS(), bc.getKey());
		assertEquals(P256, bc.getParametersObject().toString());
		r = run(new SECGPrivKeyCodec(), 2, null, sec1);
		assertEquals(P256, r[1]);
		assertArrayEquals(s, (byte[])r[2]);
		try {
			// Dropping the last 3 bytes must make decoding fail.
			run(new SECGPrivKeyCodec(), 2, null, Arrays.copyOf(sec1, sec1.length - 3));
			fail("truncated key decoded");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void signatures() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("DSA");
		g.initialize(2048);
		KeyPair dsa = g.generateKeyPair();
		byte[] msg = "message".getBytes();
		// Each row holds a codec, a key pair, the JDK signature algorithm and the type name the
		// codec reports on encoding.
		Object[][] cases = {{new ECSigCodec(), kp, "SHA256withECDSA", "ECDSA"}, {new DSASigCodec(), dsa, "SHA256withDSA", "DSA"}};
		for (Object[] c : cases) {
			CryptoCodec codec = (CryptoCodec)c[0];
			KeyPair pair = (KeyPair)c[1];
			String alg = (String)c[2];
			Signature p1363 = Signature.getInstance(alg + "inP1363Format"), der = Signature.getInstance(alg);
			p1363.initSign(pair.getPrivate());
			p1363.update(msg);
			byte[] raw = p1363.sign();
			// The P1363 form is r and s side by side in equal widths; encoding must turn it into
			// DER that the JDK verifies.
			Object[] r = run(codec, 1, null, raw);
			assertEquals(c[3], r[0]);
			der.initVerify(pair.getPublic());
			der.update(msg);
			assertTrue(der.verify((byte[])r[1]));

			der.initSign(pair.getPrivate());
			der.update(msg);
			byte[] sig = der.sign();
			r = run(codec, 2, null, sig);
			// Decoding gives r and s as separate integers; each is padded to half the raw length,
			// e.g. 32 bytes for P-256, to rebuild a P1363 signature.
			int n = raw.length / 2;
			byte[] back = Arrays.copyOf(BigIntegers.asUnsignedByteArray(n, new BigInteger(1, (byte[])r[1])), 2 * n);
			System.arraycopy(BigIntegers.asUnsignedByteArray(n, new BigInteger(1, (byte[])r[2])), 0, back, n, n);
			p1363.initVerify(pair.getPublic());
			p1363.update(msg);
			assertTrue(p1363.verify(back));

			try {
				// A raw signature of odd length cannot split into two equal halves and is expected
				// to throw.
				run(codec, 1, null, Arrays.copyOf(raw, raw.length - 1));
				fail("odd-length signature encoded");
			} catch (IllegalArgumentException expected) {
			}
		}
		// DSAAsnSignature gives the same conversions for the raw forms of WTLS and WML
		Signature der = Signature.getInstance("SHA256withECDSA");
		der.initSign(kp.getPrivate());
		der.update(msg);
		byte[] sig = der.sign();
		// The raw form is expected to be 64 bytes, 32 for each of r and s, and converting it back
		// must reproduce the DER exactly.
		byte[] raw = DSAAsnSignature.getRawECDSASignature(sig, DSAAsnSignature.getPointOrderSize(kp.getPublic()));
		assertEquals(64, raw.length);
		assertArrayEquals(sig, DSAAsnSignature.getAsnECDSASignature(raw));
	}
}
