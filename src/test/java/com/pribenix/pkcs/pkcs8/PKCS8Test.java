/*
 * Checks the PKCS #8 containers and the PKCS #5 password-based parameter types against the JDK.
 * PrivateKeyInfo must decode JDK-encoded RSA, EC and DSA keys and re-encode them byte for byte.
 * EncryptedPrivateKeyInfo and the PBES2 parameters must encode exactly as the JDK does and decode
 * back to the same salt, count, key length and IV. The RC2 version table must agree with the JDK
 * for every effective key size from 1 to 299 bits. The error tests cover truncated input, an
 * unparseable raw key and PBES2 names that are refused.
 */
package com.pribenix.pkcs.pkcs8;

import static org.junit.Assert.*;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkcs.pkcs5.PBEParameter;
import com.pribenix.pkcs.pkcs5.PBES2Parameter;
import com.pribenix.pkcs.pkcs5.PBKDF2Parameter;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.security.RC2CBCParameter;
import java.security.AlgorithmParameters;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import org.junit.Test;

/** PKCS #8 key containers and the PKCS #5 parameters, checked against the JDK's encodings. */
public class PKCS8Test {

	private static KeyPair pair(String alg, int size) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance(alg);
		g.initialize(size);
		return g.generateKeyPair();
	}

	@Test
	public void privateKeyInfoFromJdkKeyAndBack() throws Exception {
		// For each algorithm, the decoded info must name it, rebuild an equal JDK key and encode
		// to exactly the JDK's bytes.
		for (String[] a : new String[][] {{"RSA", "1024"}, {"EC", "256"}, {"DSA", "1024"}}) {
			PrivateKey k = pair(a[0], Integer.parseInt(a[1])).getPrivate();
			PrivateKeyInfo info = new PrivateKeyInfo();
			info.decode(k.getEncoded(), 2);
			assertEquals(a[0], info.getAlgorithm());
			assertEquals(k, info.getKey());
			assertArrayEquals(k.getEncoded(), info.encode(2));
		}
		// built from the raw key, with attributes that getKey leaves out
		PrivateKey k = pair("RSA", 1024).getPrivate();
		PrivateKeyInfo raw = new PrivateKeyInfo();
		raw.decode(k.getEncoded(), 2);
		// Rebuilt from just the algorithm name and the raw key bytes, the encoding must still
		// equal the JDK's.
		PrivateKeyInfo built = new PrivateKeyInfo("RSA", raw.getRawKey());
		assertArrayEquals(k.getEncoded(), built.encode(2));
		// The identifier at position 1 is reused with an empty attribute set; getKey still gives
		// the same key, and position 3 holds the attributes.
		built = new PrivateKeyInfo((PrivateKeyAlgorithmIdentifier)raw.getValue(1), new AsnOctetString(raw.getRawKey()), new Attributes());
		assertEquals(k, built.getKey());
		assertNotNull(built.getValue(3));
	}

	@Test
	public void privateKeyInfoErrors() throws Exception {
		byte[] der = pair("RSA", 1024).getPrivate().getEncoded();
		try {
			// Cutting 10 bytes off the end of a valid encoding must make decode raise
			// AsnException.
			new PrivateKeyInfo().decode(Arrays.copyOf(der, der.length - 10), 2);
			fail("truncated input decoded");
		} catch (AsnException expected) {
		}
		PrivateKeyInfo bad = new PrivateKeyInfo("RSA", new byte[] {1, 2, 3});
		try {
			// The algorithm name is known but three bytes are no RSA key, and the test expects
			// getKey to throw NoSuchAlgorithmException.
			bad.getKey();
			fail("garbage key accepted");
		} catch (NoSuchAlgorithmException expected) {
		}
	}

	@Test
	public void encryptedPrivateKeyInfoMatchesJdk() throws Exception {
		byte[] pkcs8 = pair("RSA", 1024).getPrivate().getEncoded();
		char[] pwd = "secret".toCharArray();
		byte[] salt = new byte[8];
		new SecureRandom().nextBytes(salt);
		Cipher c = Cipher.getInstance("PBEWithMD5AndDES");
		c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(pwd)),
			new PBEParameterSpec(salt, 1000));
		// The JDK encrypts the PKCS #8 bytes with PBEWithMD5AndDES, a random 8-byte salt and 1000
		// iterations; the same salt and count go into the project's PBEParameter.
		byte[] enc = c.doFinal(pkcs8);

		EncryptionAlgorithmIdentifier alg = new EncryptionAlgorithmIdentifier(
			(AsnObjectId)AsnIdentifierMap.getObjectIdentifier("EncryptionAlgorithms", "PBEWithMD5AndDES"),
			new PBEParameter(salt, 1000));
		byte[] ours = new EncryptedPrivateKeyInfo(alg, enc).encode(2);
		// Both encodings must match byte for byte.
		assertArrayEquals(new javax.crypto.EncryptedPrivateKeyInfo(c.getParameters(), enc).getEncoded(), ours);

		EncryptedPrivateKeyInfo back = new EncryptedPrivateKeyInfo();
		back.decode(ours, 2);
		assertEquals("PBEWithMD5AndDES", back.getAlgorithmId().getAlgorithm());
		PBEParameter p = (PBEParameter)back.getAlgorithmId().getValue(1);
		assertArrayEquals(salt, p.getSalt());
		assertEquals(1000, p.getCount());
		// Decryption uses the parameters read back from the decoded identifier, so they must carry
		// the salt and count unchanged.
		c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(pwd)),
			back.getAlgorithmId().getParameters());
		assertArrayEquals(pkcs8, c.doFinal(back.getData()));
	}

	@Test
	public void pbes2ParametersMatchJdk() throws Exception {
		byte[] salt = new byte[16], iv = new byte[16];
		new SecureRandom().nextBytes(salt);
		new SecureRandom().nextBytes(iv);
		AlgorithmParameters jdk = AlgorithmParameters.getInstance("PBEWithHmacSHA256AndAES_256");
		jdk.init(new PBEParameterSpec(salt, 2048, new IvParameterSpec(iv)));

		PBES2Parameter ours = new PBES2Parameter("PBEWithHmacSHA256AndAES-256", salt, 2048, 32, iv);
		// 32 is the key length in bytes for AES-256, and the JDK's encoding of the same salt,
		// count and IV must match exactly.
		assertArrayEquals(jdk.getEncoded(), ours.encode(2));

		PBES2Parameter back = new PBES2Parameter();
		back.decode(jdk.getEncoded(), 2);
		assertArrayEquals(salt, back.getSalt());
		assertEquals(2048, back.getIterationCount());
		assertEquals(Integer.valueOf(32), back.getKeyLength());
		assertArrayEquals(iv, back.getIV());
		// The decoded scheme is reported as a full cipher transformation, with CBC mode and PKCS5
		// padding.
		assertEquals("AES-256/CBC/PKCS5Padding", back.getEncryptionSchemeAlgorithm());
		assertEquals("PBES2", new EncryptionAlgorithmIdentifier(
			(AsnObjectId)AsnIdentifierMap.getObjectIdentifier("EncryptionAlgorithms", "PBES2"), back).getAlgorithm());
		// Position 0 is the key derivation identifier, and its position 1 holds the PBKDF2
		// parameters.
		PBKDF2Parameter kdf = (PBKDF2Parameter)((EncryptionAlgorithmIdentifier)back.getValue(0)).getValue(1);
		assertEquals("HmacSHA256", kdf.getPRF());
		// the default PRF (HmacSHA1) is left out of the encoding and read back
		PBKDF2Parameter sha1 = new PBKDF2Parameter();
		// Encoded with only salt and count, the parameters decode with HmacSHA1 and no key length,
		// and the copy constructor keeps the key length absent.
		sha1.decode(new PBKDF2Parameter(salt, 1000).encode(2), 2);
		assertEquals("HmacSHA1", sha1.getPRF());
		assertNull(sha1.getKeyLength());
		assertNull(new PBKDF2Parameter(sha1).getKeyLength());
	}

	@Test
	public void rc2VersionTableMatchesJdk() throws Exception {
		// Each effective key size from 1 to 299 bits must map to the version the JDK writes, and
		// that version must map back to the same size.
		for (int bits = 1; bits < 300; bits++) {
			AlgorithmParameters p = AlgorithmParameters.getInstance("RC2");
			p.init(new RC2ParameterSpec(bits, new byte[8]));
			RC2CBCParameter ours = new RC2CBCParameter();
			ours.decode(p.getEncoded(), 2);
			int version = ((com.pribenix.asn.AsnInteger)ours.getValue(0)).getInt();
			assertEquals(version, RC2CBCParameter.getVersion(bits));
			assertEquals(bits, RC2CBCParameter.getEffKeyLen(version));
		}
		byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8};
		AlgorithmParameters p = AlgorithmParameters.getInstance("RC2");
		p.init(new RC2ParameterSpec(128, iv));
		// The IV-only constructor must encode as the JDK does for 128 effective bits.
		assertArrayEquals(p.getEncoded(), new RC2CBCParameter(iv).encode(2));
	}

	@Test
	public void pbes2Errors() throws Exception {
		try {
			// AES needs a 16-byte IV, so 8 bytes are refused.
			new PBES2Parameter("PBEWithHmacSHA256AndAES-128", new byte[8], 1000, new byte[8]);
			fail("8-byte AES IV accepted");
		} catch (AsnException expected) {
		}
		try {
			// A PBES1 algorithm name is refused with AsnException, while an unknown cipher gives
			// NoSuchAlgorithmException.
			new PBES2Parameter("PBEWithMD5AndDES", new byte[8], 1000, new byte[8]);
			fail("PBES1 name accepted");
		} catch (AsnException expected) {
		}
		try {
			new PBES2Parameter("PBEWithHmacSHA256AndBlowfish", new byte[8], 1000, new byte[8]);
			fail("unknown cipher accepted");
		} catch (NoSuchAlgorithmException expected) {
		}
	}
}
