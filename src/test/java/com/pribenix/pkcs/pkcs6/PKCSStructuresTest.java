/*
 * Compares the project's ASN.1 types for PKCS #1 RSA keys and PKCS #3 DH parameters with the JDK's
 * own encodings, and reads the JDK's bytes back. It also builds, signs and round-trips a PKCS #6
 * extended certificate around a self-signed certificate, then corrupts its signature. PKCS #9
 * strings must pick their string type by content and refuse more than 255 characters. The pair
 * helper hands each test a freshly generated key pair.
 */
package com.pribenix.pkcs.pkcs6;

import static org.junit.Assert.*;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnSetOfAny;
import com.pribenix.pkcs.pkcs1.RSAPrivateKey;
import com.pribenix.pkcs.pkcs3.DHParameter;
import com.pribenix.pkcs.pkcs8.PrivateKeyInfo;
import com.pribenix.pkcs.pkcs9.PKCS9String;
import com.pribenix.pkix.pkix1explicit.Attribute;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.pkix.pkix1explicit.TBSCertificate;
import com.pribenix.pkix.pkix1explicit.Validity;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import org.junit.Test;

/** PKCS #1 RSA keys, PKCS #3 DH parameters, PKCS #6 extended certificates and PKCS #9 strings. */
public class PKCSStructuresTest {

	static KeyPair pair(String alg, int size) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance(alg);
		g.initialize(size);
		return g.generateKeyPair();
	}

	@Test
	public void rsaKeysMatchJdk() throws Exception {
		KeyPair kp = pair("RSA", 1024);
		RSAPublicKey pub = (RSAPublicKey)kp.getPublic();
		RSAPrivateCrtKey k = (RSAPrivateCrtKey)kp.getPrivate();
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
		spki.decode(pub.getEncoded(), 2);
		// The raw key inside the JDK's public key encoding must match the PKCS #1 RSAPublicKey
		// built from modulus and exponent alone.
		assertArrayEquals(spki.getRawKey(), new com.pribenix.pkcs.pkcs1.RSAPublicKey(pub.getModulus(), pub.getPublicExponent()).encode(2));
		PrivateKeyInfo pki = new PrivateKeyInfo();
		pki.decode(k.getEncoded(), 2);
		// Likewise, the raw key inside the PKCS #8 wrapper must match the RSAPrivateKey built from
		// the eight numbers of the CRT key.
		assertArrayEquals(pki.getRawKey(), new RSAPrivateKey(k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(),
			k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient()).encode(2));

		com.pribenix.pkcs.pkcs1.RSAPublicKey p1 = new com.pribenix.pkcs.pkcs1.RSAPublicKey();
		p1.decode(spki.getRawKey(), 2);
		assertEquals(pub.getModulus(), p1.getModulus());
		assertEquals(pub.getPublicExponent(), p1.getExponent());
		RSAPrivateKey k1 = new RSAPrivateKey();
		k1.decode(pki.getRawKey(), 2);
		// Decoded fields are read by position: field 0 is the version, zero here, field 3 is the
		// private exponent and field 8 is the CRT coefficient.
		assertEquals(BigInteger.ZERO, k1.getField(0));
		assertEquals(k.getPrivateExponent(), k1.getField(3));
		assertEquals(k.getCrtCoefficient(), k1.getField(8));
	}

	@Test
	public void dhParametersMatchJdk() throws Exception {
		// A DH key pair is generated only to obtain a prime and generator; 256 is then given as
		// the private value length.
		DHParameterSpec spec = ((DHPublicKey)pair("DH", 2048).getPublic()).getParams();
		AlgorithmParameters jdk = AlgorithmParameters.getInstance("DH");
		jdk.init(new DHParameterSpec(spec.getP(), spec.getG(), 256));
		assertArrayEquals(jdk.getEncoded(), new DHParameter(spec.getP(), spec.getG(), 256).encode(2));
		DHParameter back = new DHParameter();
		back.decode(jdk.getEncoded(), 2);
		assertEquals(spec.getP(), back.getP());
		assertEquals(spec.getG(), back.getG());
		assertEquals(256, back.getLength());
		// Built without a length, the parameter decodes with -1 as its length.
		back.decode(new DHParameter(spec.getP(), spec.getG()).encode(2), 2);
		assertEquals(-1, back.getLength());
	}

	@Test
	public void extendedCertificateSignVerify() throws Exception {
		KeyPair kp = pair("RSA", 1024);
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
		spki.decode(kp.getPublic().getEncoded(), 2);
		Name name = new Name(new RDNSequence("CN=Alice,O=Example,C=CA"));
		// Issuer and subject are the same name, so the certificate is self-signed, under serial 7.
		Certificate cert = new Certificate(new TBSCertificate(new AsnInteger(7),
			new SignatureAlgorithmIdentifier("SHA256withRSA", (AlgorithmParameters)null), name, new Validity(1), name, spki));
		cert.sign("SHA256withRSA", null, kp.getPrivate());
		AsnSetOfAny values = new AsnSetOfAny();
		values.addValue(new PKCS9String("alice.example.com"));
		ExtendedCertificate ext = new ExtendedCertificate(
			new ExtendedCertificateInfo(cert, new Attributes(new Attribute[] {new Attribute("Unstructured Name", values)})));
		// The extended certificate is signed through a Signature the caller initialises, so
		// verification below re-initialises the same object for verifying.
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(kp.getPrivate());
		ext.sign(s);

		ExtendedCertificate back = new ExtendedCertificate();
		back.decode(ext.encode(2), 2);
		// Position 1 of the decoded structure is the signature algorithm and position 2 the
		// signature bits.
		assertEquals("SHA256withRSA", ((SignatureAlgorithmIdentifier)back.getValue(1)).getAlgorithm());
		assertEquals("alice.example.com", ((PKCS9String)back.getCertInfo().getAttributes().findFirst("Unstructured Name").getValue(0)).getValue());
		s.initVerify(back.getPublicKey());
		assertTrue(back.verify(s));

		byte[] sig = ((AsnBitString)back.getValue(2)).getRawValue();
		// Flipping one bit of byte 5 of the raw signature must make verification fail.
		sig[5] ^= 1;
		back.setValue(2, new AsnBitString(sig));
		s.initVerify(back.getPublicKey());
		assertFalse(back.verify(s));
	}

	@Test
	public void pkcs9Strings() throws Exception {
		PKCS9String ascii = new PKCS9String("host.example.com"), other = new PKCS9String("M\u00fcller \u00e9t\u00e9");
		// The first encoded byte is the tag: the all-ASCII string and the one with accented
		// letters must get different string types.
		assertEquals(0x16, ascii.encode(2)[0]);
		assertEquals(0x0c, other.encode(2)[0]);
		PKCS9String back = new PKCS9String();
		back.decode(other.encode(2), 2);
		assertEquals("M\u00fcller \u00e9t\u00e9", back.getValue());
		// 256 characters is one over the limit; the error surfaces when the enclosing set is
		// encoded, not when the string is built.
		char[] big = new char[256];
		Arrays.fill(big, 'x');
		AsnSetOfAny set = new AsnSetOfAny();
		set.addValue(new PKCS9String(new String(big)));
		try {
			set.encode(2);
			fail("256 characters accepted");
		} catch (AsnException expected) {
			assertTrue(expected.getMessage().contains("longer than 255"));
		}
	}
}
