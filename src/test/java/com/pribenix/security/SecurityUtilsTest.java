/*
 * Checks how SecurityUtils picks a JCA provider from its preferred list and converts keys to and
 * from their X.509 and PKCS#8 encodings. The preference list is static state. One test loads a
 * second copy of the class to see the list parsed from a system property. Another changes the list
 * and restores it in finally, and registers the extra ECC provider only if it was absent. Small
 * RSA key classes in RAW format force the conversions through a KeyFactory.
 */
package com.pribenix.security;

import static org.junit.Assert.*;

import com.certicom.ecc.jcae.Certicom;
import com.pribenix.asn.AsnException;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import org.junit.Test;

/** Provider preference and key conversions of SecurityUtils. */
public class SecurityUtilsTest {

	@Test
	public void preferredProvidersFromProperty() throws Exception {
		// the property is read when the class loads, so load a fresh copy of it
		URL[] path = {SecurityUtils.class.getProtectionDomain().getCodeSource().getLocation(),
			Certicom.class.getProtectionDomain().getCodeSource().getLocation()};
		// Entries separated by semicolons or commas, with spaces around them, are trimmed.
		System.setProperty("pribenix.preferred.security.providers", " Certicom; SunEC ,SUN");
		try (URLClassLoader l = new URLClassLoader(path, ClassLoader.getPlatformClassLoader())) {
			Object list = l.loadClass(SecurityUtils.class.getName()).getMethod("getPreferredProviders").invoke(null);
			// The parsed list ends with a null entry, here and after setPreferredProviders as
			// well.
			assertEquals(Arrays.asList("Certicom", "SunEC", "SUN", null), Arrays.asList((String[])list));
		} finally {
			System.clearProperty("pribenix.preferred.security.providers");
		}
	}

	@Test
	public void providerPreference() throws Exception {
		String[] saved = SecurityUtils.getPreferredProviders();
		// added is true only when this test registered the provider, so finally removes only what
		// it added.
		boolean added = Security.getProvider("Certicom") == null && Security.addProvider(new Certicom()) > 0;
		try {
			SecurityUtils.setPreferredProviders(new String[] {"Certicom"});
			assertEquals(Arrays.asList("Certicom", null), Arrays.asList(SecurityUtils.getPreferredProviders()));
			assertEquals("Certicom", SecurityUtils.getKeyFactory("EC").getProvider().getName());
			// SHA1 is not taken from the preferred provider; the lookup ends at the JDK SUN
			// provider.
			assertEquals("SUN", SecurityUtils.getMessageDigest("SHA1").getProvider().getName());
			// An explicitly named provider wins over the preference list.
			assertEquals("SunRsaSign", SecurityUtils.getSignature("SHA256withRSA", "SunRsaSign").getProvider().getName());
			// A named provider that does not exist causes no failure; the preferred provider is
			// used instead.
			assertEquals("Certicom", SecurityUtils.getKeyFactory("EC", "NoSuchProvider").getProvider().getName());
			try {
				// An unknown algorithm still ends in NoSuchAlgorithmException.
				SecurityUtils.getSignature("SHA256withNoSuchThing");
				fail("unknown algorithm found");
			} catch (NoSuchAlgorithmException expected) {
			}

			// the Certicom stand-in signs with a JDK key, and its curves are the JDK's
			KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
			g.initialize(new ECGenParameterSpec("secp256r1"));
			KeyPair kp = g.generateKeyPair();
			// The preferred ECC provider signs with a JDK-generated key, and the JDK SunEC
			// provider must accept the signature.
			Signature s = SecurityUtils.getSignature("SHA256withECDSA");
			assertEquals("Certicom", s.getProvider().getName());
			s.initSign(kp.getPrivate());
			s.update(new byte[] {1, 2, 3});
			Signature v = Signature.getInstance("SHA256withECDSA", "SunEC");
			v.initVerify(kp.getPublic());
			v.update(new byte[] {1, 2, 3});
			assertTrue(v.verify(s.sign()));
			// The preferred provider returns a curve spec with the same order as the JDK secp256r1
			// key; for SunEC the method returns null.
			ECParameterSpec spec = (ECParameterSpec)SecurityUtils.getAlgorithmParameterSpec("secp256r1", "Certicom");
			assertEquals(((ECPublicKey)kp.getPublic()).getParams().getOrder(), spec.getOrder());
			assertNull(SecurityUtils.getAlgorithmParameterSpec("secp256r1", "SunEC"));
		} finally {
			// Restores the saved list so later tests see the original preference.
			SecurityUtils.setPreferredProviders(saved);
			if (added)
				Security.removeProvider("Certicom");
		}
	}

	@Test
	public void keyConversions() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		KeyPair kp = g.generateKeyPair();
		// Both encodings round-trip to keys equal to the originals.
		assertEquals(kp.getPublic(), SecurityUtils.getPublicKey(SecurityUtils.getX509Encoded(kp.getPublic())));
		assertEquals(kp.getPrivate(), SecurityUtils.getPrivateKey(SecurityUtils.getPKCS8Encoded(kp.getPrivate())));

		// keys in another format go through a KeyFactory
		RSAPublicKey pub = (RSAPublicKey)kp.getPublic();
		RSAPrivateKey priv = (RSAPrivateKey)kp.getPrivate();
		assertArrayEquals(pub.getEncoded(), SecurityUtils.getX509Encoded(new RawRSAPublic(pub.getModulus(), pub.getPublicExponent())));
		// A private key holding only modulus and private exponent is PKCS#8 encoded and decoded by
		// the JDK, and only the exponent is compared.
		PrivateKey p = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
			SecurityUtils.getPKCS8Encoded(new RawRSAPrivate(priv.getModulus(), priv.getPrivateExponent()))));
		assertEquals(priv.getPrivateExponent(), ((RSAPrivateKey)p).getPrivateExponent());

		byte[] x509 = pub.getEncoded();
		try {
			// Cutting one byte from the end makes decoding fail with AsnException.
			SecurityUtils.getPublicKey(Arrays.copyOf(x509, x509.length - 1));
			fail("truncated key decoded");
		} catch (AsnException expected) {
		}
		try {
			// A key whose algorithm has no KeyFactory cannot be converted and gives
			// NoSuchAlgorithmException.
			SecurityUtils.getX509Encoded(new RawRSAPublic(BigInteger.TEN, BigInteger.ONE) {
				public String getAlgorithm() { return "NoSuchKeyType"; }
			});
			fail("key without a KeyFactory converted");
		} catch (NoSuchAlgorithmException expected) {
		}
	}

	/**
	 * Minimal RSA public key holding only n and e, in RAW format with no encoding.
	 */
	static class RawRSAPublic implements RSAPublicKey {
		final BigInteger n, e;
		RawRSAPublic(BigInteger n, BigInteger e) { this.n = n; this.e = e; }
		public BigInteger getModulus() { return n; }
		public BigInteger getPublicExponent() { return e; }
		public String getAlgorithm() { return "RSA"; }
		public String getFormat() { return "RAW"; }
		public byte[] getEncoded() { return null; }
	}

	/**
	 * The private counterpart: modulus and private exponent only, also RAW with no encoding.
	 */
	static class RawRSAPrivate implements RSAPrivateKey {
		final BigInteger n, d;
		RawRSAPrivate(BigInteger n, BigInteger d) { this.n = n; this.d = d; }
		public BigInteger getModulus() { return n; }
		public BigInteger getPrivateExponent() { return d; }
		public String getAlgorithm() { return "RSA"; }
		public String getFormat() { return "RAW"; }
		public byte[] getEncoded() { return null; }
	}
}
