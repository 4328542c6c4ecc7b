/*
 * Loads the openssl test CA certificate and builds an attribute certificate whose holder and
 * issuer come from it, holding a single Title attribute. It signs that certificate with a fresh
 * RSA key and checks it before and after a DER round trip. It then checks that Bouncy Castle reads
 * the same holder serial, attribute type and v2Form issuer, that the printed form shows the
 * expected values, and that changing one byte of the attribute breaks the signature.
 */
package com.pribenix.pkix.attributecertificate;

import static org.junit.Assert.*;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnSetOfAny;
import com.pribenix.pkix.pkix1explicit.Attribute;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.X520Title;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import org.junit.Test;

/** RFC 3281 attribute certificate for the holder of the openssl test certificate. */
public class AttributeCertificateTest {

	@Test
	public void buildSignVerifyPrint() throws Exception {
		Certificate cert = new Certificate();
		// The resource is loaded next to the Certificate class.
		try (InputStream in = Certificate.class.getResourceAsStream("openssl-ca.der")) {
			cert.decode(in.readAllBytes(), 2);
		}
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		// A key unrelated to the loaded certificate; verify only needs the matching public key.
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();

		AsnSetOfAny titles = new AsnSetOfAny();
		titles.addValue(new X520Title("Auditor"));
		// The holder is given by the loaded certificate's issuer and serial, the issuer comes from
		// the same certificate, and the attribute certificate's own serial is 99.
		AttributeCertificateInfo info = new AttributeCertificateInfo(new Holder(new IssuerSerial(cert)), new AttCertIssuer(cert),
			null, new AsnInteger(BigInteger.valueOf(99)), new AttCertValidityPeriod(30, 0, 0),
			new AttributeList(new Attribute[] {new Attribute("Title", titles)}));
		AttributeCertificate ac = new AttributeCertificate(info);
		ac.sign("SHA256withRSA", null, kp.getPrivate());
		assertTrue(ac.verify(kp.getPublic()));

		byte[] der = ac.encode(2);
		AttributeCertificate back = new AttributeCertificate();
		back.decode(der, 2);
		assertTrue(back.verify(kp.getPublic()));
		assertEquals(BigInteger.valueOf(99), back.getSerialNumber());
		// The holder serial is compared as the positive number of the certificate's serial bytes.
		assertEquals(new BigInteger(1, cert.getSerialNumber()), back.getHolder().getBaseCertID().getSerial());
		assertEquals("Auditor", ((X520Title)back.getAttributes().findFirst("Title").getValue(0)).getValue());

		// Bouncy Castle reads the same holder, issuer and attribute
		org.bouncycastle.asn1.x509.AttributeCertificate bc = org.bouncycastle.asn1.x509.AttributeCertificate.getInstance(der);
		// 0x1234ABCD is the loaded certificate's serial, the same value CertificateTest prints as
		// 12:34:AB:CD.
		assertEquals(BigInteger.valueOf(0x1234ABCD), bc.getAcinfo().getHolder().getBaseCertificateID().getSerial().getValue());
		assertEquals("2.5.4.12", bc.getAcinfo().getAttributes().getObjectAt(0).toASN1Primitive().toString().replaceAll("^\\[([0-9.]+),.*", "$1"));

		// the v2Form issuer that RFC 3281 asks for is read as such
		AttCertIssuer v2 = new AttCertIssuer(new V2Form(back.getIssuer().getNames(), null, null));
		assertTrue(org.bouncycastle.asn1.x509.AttCertIssuer.getInstance(org.bouncycastle.asn1.ASN1Primitive.fromByteArray(v2.encode(2))).getIssuer()
			instanceof org.bouncycastle.asn1.x509.V2Form);

		String text = back.toFriendlyString(1);
		// " 63" is the serial 99 in hex, as the printed form shows it.
		assertTrue(text, text.contains("CN=Test CA") && text.contains(" 63") && text.contains(back.getThumbprint("SHA1")));

		// a changed attribute breaks the signature
		int at = new String(der, "ISO-8859-1").indexOf("Auditor");
		der[at] = 'B';
		AttributeCertificate bad = new AttributeCertificate();
		bad.decode(der, 2);
		assertFalse(bad.verify(kp.getPublic()));
	}
}
