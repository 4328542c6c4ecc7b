/*
 * Checks the library provider's password-based MAC through the standard Mac and
 * AlgorithmParameters APIs. Setup calls EnvSetup before any lookup. The mac helper gets the
 * algorithm by name, keys it with the password bytes and a parameter spec, asserts which provider
 * answered, and MACs a fixed data block. The tests recompute the expected value by hand,
 * round-trip the parameters through their DER encoding, and feed in a truncated encoding.
 */
package com.pribenix.security.pkixprovider;

import static org.junit.Assert.*;

import com.pribenix.security.PBMParameterSpec;
import com.pribenix.security.PBMacKeySpec;
import com.pribenix.utils.EnvSetup;
import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The RFC 4210 password-based MAC of the Pribenix PKIX Provider, through the JCA. */
public class PKIXPasswordMacTest {
	/**
	 * The salt is 16 bytes, and the same constants feed every MAC here, so only the argument a
	 * test varies changes the result.
	 */
	private static final byte[] SALT = "0123456789abcdef".getBytes(), DATA = "protected part".getBytes();
	/**
	 * Salt, SHA1 as one-way function, 500 iterations and HmacSHA1 as MAC, the same values the hand
	 * computation uses.
	 */
	private static final PBMParameterSpec SPEC = new PBMParameterSpec(SALT, "SHA1", 500, "HmacSHA1");

	@BeforeClass
	public static void setUp() throws Exception {
		EnvSetup.setup();
	}

	@AfterClass
	public static void tearDown() {
		EnvSetup.cleanup();
	}

	private static byte[] mac(String password, AlgorithmParameterSpec params) throws Exception {
		Mac mac = Mac.getInstance("PKIXPasswordMac");
		mac.init(new SecretKeySpec(password.getBytes(), "PKIXPasswordMac"), params);
		// Fails if another installed provider answered the algorithm name.
		assertEquals(PribenixPKIXProvider.NAME, mac.getProvider().getName());
		return mac.doFinal(DATA);
	}

	@Test
	public void sameParametersSameMac() throws Exception {
		byte[] m = mac("secret", SPEC);
		// RFC 4210: key = SHA1^500(password || salt), then HMAC-SHA1 over the data.
		byte[] key = "secret0123456789abcdef".getBytes();
		// Each of the 500 rounds hashes the previous value; from the second round on, that is a
		// 20-byte SHA-1 digest.
		for (int i = 0; i < 500; i++)
			key = MessageDigest.getInstance("SHA-1").digest(key);
		Mac hmac = Mac.getInstance("HmacSHA1");
		hmac.init(new SecretKeySpec(key, "HmacSHA1"));
		assertArrayEquals(hmac.doFinal(DATA), m);
		assertArrayEquals(m, mac("secret", SPEC));
		// The password inside PBMacKeySpec takes the place of the key's bytes, so the key text
		// makes no difference.
		assertArrayEquals(m, mac("ignored", new PBMacKeySpec("secret".getBytes(), SPEC)));
		// One changed letter, or one more iteration below, gives a different MAC.
		assertFalse(Arrays.equals(m, mac("Secret", SPEC)));
		assertFalse(Arrays.equals(m, mac("secret", new PBMParameterSpec(SALT, "SHA1", 501, "HmacSHA1"))));
	}

	@Test
	public void parametersRoundTrip() throws Exception {
		AlgorithmParameters ap = AlgorithmParameters.getInstance("PKIXPasswordMac");
		ap.init(SPEC);
		byte[] der = ap.getEncoded();

		// The parameters are found again by the OID string, which names the same algorithm.
		AlgorithmParameters back = AlgorithmParameters.getInstance("1.2.840.113533.7.66.13");
		back.init(der);
		PBMParameterSpec s = back.getParameterSpec(PBMParameterSpec.class);
		assertArrayEquals(SALT, s.getSalt());
		assertEquals("SHA1", s.getDigestAlgorithm());
		assertEquals(500, s.getIterationCount());
		assertEquals("HmacSHA1", s.getMacAlgorithm());
		// Encoding the decoded parameters again yields identical bytes.
		assertArrayEquals(der, back.getEncoded());
		assertArrayEquals(mac("secret", SPEC), mac("secret", s));
	}

	@Test(expected = IOException.class)
	public void truncatedParametersRefused() throws Exception {
		AlgorithmParameters ap = AlgorithmParameters.getInstance("PKIXPasswordMac");
		ap.init(SPEC);
		byte[] der = ap.getEncoded();
		// Three bytes missing from the end must make init throw IOException.
		AlgorithmParameters.getInstance("PKIXPasswordMac").init(Arrays.copyOf(der, der.length - 3));
	}
}
