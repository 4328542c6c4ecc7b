/*
 * Builds a certificate with nine extensions chosen by their table names and signs it. It then
 * checks that both the JDK certificate parser and ExtensionFactory read the same values back. A
 * second test decodes a stored DER certificate resource, and a third checks how ExtensionFactory
 * treats an extension value that does not decode, depending on whether it is critical. Each test
 * builds its own objects, so no state is shared between them.
 */
package com.pribenix.pkix.pkix1implicit;

import static org.junit.Assert.*;

import com.pribenix.asn.AsnBoolean;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnNamedBitString;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Extension;
import com.pribenix.pkix.pkix1explicit.ExtensionFactory;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.pkix.pkix1explicit.TBSCertificate;
import com.pribenix.pkix.pkix1explicit.Validity;
import com.pribenix.utils.Bits;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** X.509 extensions built by name and read back through ExtensionFactory. */
public class ExtensionsTest {

	/**
	 * Prefix-typed strings parsed by GeneralName. Their order matters: the read-back assertions
	 * index entries 0 to 4, and the JDK check expects the same order with general-name tags 2, 7,
	 * 1, 6 and 4.
	 */
	static final String[] SAN = {"DNS:www.example.com", "IP:10.1.2.3", "Mail:user@example.com",
		"URI:http://example.com/x", "Directory:CN=Dir Name,O=Pribenix"};

	@Test
	public void extensionsByName() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();

		GeneralName[] names = new GeneralName[SAN.length];
		for (int i = 0; i < SAN.length; i++)
			names[i] = new GeneralName(SAN[i]);
		CertificatePolicies policies = new CertificatePolicies();
		// Only the policy name is given and the qualifiers are null; the read-back expects the OID
		// 2.23.140.1.2.1, so the name is resolved through the library's identifier table.
		policies.addValue(new PolicyInformation("Domain Validated", null));
		DistributionPoint dp = new DistributionPoint();
		// Choice slot 0 of the distribution point gets a fullName holding one URI; reading back
		// goes through getChoice on the same slot.
		dp.setValue(0, new DistributionPointName(DistributionPointName.fullNameTag, new GeneralNames(new GeneralName("URI:http://example.com/ca.crl"))));
		CRLDistPointsSyntax dps = new CRLDistPointsSyntax();
		dps.addValue(dp);
		byte[] keyId = {1, 2, 3, 4, 5, 6, 7, 8};
		GeneralSubtree subtree = new GeneralSubtree();
		subtree.setValue(0, new GeneralName("DNS:example.com"));
		GeneralSubtrees permitted = new GeneralSubtrees();
		permitted.addValue(subtree);
		NameConstraints nc = new NameConstraints();
		nc.setValue(0, permitted);
		PolicyConstraints pc = new PolicyConstraints();
		// Slot 0 of PolicyConstraints gets the integer 0, which is compared for equality after
		// decoding.
		pc.setValue(0, new AsnInteger(0));

		Extensions exts = new Extensions();
		exts.addValue(new Extension("Basic Constraint", true, new BasicConstraints(3)));
		// Bits 0 and 2 are set. The JDK check expects getKeyUsage()[0] and [2] true and [1] false,
		// which in X.509 key usage order are digitalSignature, keyEncipherment and a clear
		// nonRepudiation.
		exts.addValue(new Extension("Key Usage", true, new AsnNamedBitString(new Bits(new int[] {0, 2}))));
		exts.addValue(new Extension("Subject Alternative Name", false, new GeneralNames(names)));
		exts.addValue(new Extension("Authority Key Identifier", false, new AuthorityKeyIdentifier(keyId)));
		// Mixes a short name and a table display name; the JDK sees them as 1.3.6.1.5.5.7.3.1 and
		// 1.3.6.1.5.5.7.3.4, and the read-back maps index 1 to the display name again.
		exts.addValue(new Extension("Extended Key Usage", false, new KeyPurposeIds(new String[] {"serverAuth", "Email Protection"})));
		exts.addValue(new Extension("Certificate Policies", false, policies));
		exts.addValue(new Extension("CRL Distribution Points", false, dps));
		exts.addValue(new Extension("Name Constraints", true, nc));
		exts.addValue(new Extension("Policy Constraints", true, pc));

		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
		spki.decode(kp.getPublic().getEncoded(), 2);
		Name name = new Name(new RDNSequence("CN=Ext Test"));
		// Issuer and subject are the same Name and the certificate is signed with the matching
		// private key, so the JDK verify with the public key must pass.
		Certificate cert = new Certificate(new TBSCertificate(null, new AsnInteger(7), null, name, new Validity(1), name, spki, null, null, exts));
		cert.sign("SHA256withRSA", null, kp.getPrivate());
		byte[] der = cert.encode(2);

		// the JDK sees the same extensions
		X509Certificate jdk = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
		// Verification runs before the value checks, so a bad signature fails the test before any
		// extension is compared.
		jdk.verify(kp.getPublic());
		// The JDK returns the path length only for a CA certificate, so 3 shows that both the CA
		// flag and the limit survived encoding.
		assertEquals(3, jdk.getBasicConstraints());
		assertTrue(jdk.getKeyUsage()[0] && jdk.getKeyUsage()[2] && !jdk.getKeyUsage()[1]);
		assertEquals(Arrays.asList("1.3.6.1.5.5.7.3.1", "1.3.6.1.5.5.7.3.4"), jdk.getExtendedKeyUsage());
		// The JDK renders each entry as [tag, value] in encoding order.
		assertEquals("[[2, www.example.com], [7, 10.1.2.3], [1, user@example.com], [6, http://example.com/x], [4, CN=Dir Name,O=Pribenix]]",
			jdk.getSubjectAlternativeNames().toString());

		// and ExtensionFactory decodes them into their classes again
		Certificate back = new Certificate();
		back.decode(der, 2);
		// The factory is built on the decoded extensions and looked up by name, or further down by
		// object identifier.
		ExtensionFactory f = new ExtensionFactory(back.getExtensions());
		BasicConstraints bc = (BasicConstraints)f.getExtension("Basic Constraint");
		assertTrue(bc.isCA());
		assertEquals(3, bc.pathLength());
		assertTrue(((AsnNamedBitString)f.getExtension("Key Usage")).getValue().get(2));
		GeneralNames san = (GeneralNames)f.getExtension("Subject Alternative Name");
		assertEquals(SAN.length, san.size());
		assertEquals("DNS:www.example.com", san.getValue(0).toString());
		// The IP form prints with a space after the colon, unlike the other prefixes, so it
		// differs from its input string.
		assertEquals("IP: 10.1.2.3", san.getValue(1).toString());
		assertEquals("Mail:user@example.com", san.getValue(2).toString());
		assertEquals("URI:http://example.com/x", san.getValue(3).toString());
		// The display string lists the RDN values in reverse order, organisation before common
		// name, without attribute types.
		assertEquals("Pribenix,Dir Name", ((GeneralName)san.getValue(4)).getDisplayString());
		assertArrayEquals(keyId, ((AsnOctetString)((AuthorityKeyIdentifier)f.getExtension("Authority Key Identifier")).getValue(0)).getValue());
		KeyPurposeIds eku = (KeyPurposeIds)f.getExtension(new AsnObjectId("2.5.29.37"));
		assertEquals("Email Protection", AsnIdentifierMap.getName(KeyPurposeIds.TABLE, eku.getValue(1)));
		PolicyInformation pi = (PolicyInformation)((CertificatePolicies)f.getExtension("Certificate Policies")).getValue(0);
		assertEquals("2.23.140.1.2.1", ((AsnObjectId)pi.getValue(0)).getValue());
		DistributionPoint dpBack = (DistributionPoint)((CRLDistPointsSyntax)f.getExtension("CRL Distribution Points")).getValue(0);
		GeneralNames full = (GeneralNames)((DistributionPointName)dpBack.getValue(0)).getChoice();
		assertEquals("URI:http://example.com/ca.crl", full.getValue(0).toString());
		nc = (NameConstraints)f.getExtension("Name Constraints");
		assertEquals("DNS:example.com", ((GeneralSubtree)((GeneralSubtrees)nc.getValue(0)).getValue(0)).getValue(0).toString());
		assertEquals(new AsnInteger(0), ((PolicyConstraints)f.getExtension("Policy Constraints")).getValue(0));
	}

	@Test
	public void opensslExtensions() throws Exception {
		Certificate cert = new Certificate();
		// The resource is loaded relative to the Certificate class package, not this test class.
		try (InputStream in = Certificate.class.getResourceAsStream("openssl-ca.der")) {
			cert.decode(in.readAllBytes(), 2);
		}
		ExtensionFactory f = new ExtensionFactory(cert.getExtensions());
		// Path length 1, the key usage bits, the SAN entries and the policy are whatever the
		// stored certificate holds; this test checks decoding only.
		assertEquals(1, ((BasicConstraints)f.getExtension("Basic Constraint")).pathLength());
		Bits ku = ((AsnNamedBitString)f.getExtension("Key Usage")).getValue();
		assertTrue(ku.get(0) && ku.get(5) && ku.get(6) && !ku.get(1));
		GeneralNames san = (GeneralNames)f.getExtension("Subject Alternative Name");
		// toString of a directory name keeps attribute types and separates RDNs with a comma and a
		// space.
		assertEquals("Directory:O=Alt Org, CN=Alt Name", san.getValue(4).toString());
		assertEquals("IP: 192.168.1.10", san.getValue(1).toString());
		// Both purposes are mapped to display names through the same table as in the first test.
		List<String> purposes = Arrays.asList(AsnIdentifierMap.getName(KeyPurposeIds.TABLE, ((KeyPurposeIds)f.getExtension("Extended Key Usage")).getValue(0)),
			AsnIdentifierMap.getName(KeyPurposeIds.TABLE, ((KeyPurposeIds)f.getExtension("Extended Key Usage")).getValue(1)));
		assertEquals(Arrays.asList("Server Authentication", "Client Authentication"), purposes);
		PolicyInformation pi = (PolicyInformation)((CertificatePolicies)f.getExtension("Certificate Policies")).getValue(0);
		assertEquals("Any Policy", AsnIdentifierMap.getName(PolicyInformation.TABLE, pi.getValue(0)));
		assertNotNull(f.getExtension("CRL Distribution Points"));
	}

	@Test
	public void undecodableCriticalExtensionIsRefused() throws Exception {
		// The OID is taken from the Extensions table by name, so the test does not depend on its
		// number.
		AsnObjectId bcId = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier("Extensions", "Basic Constraint");
		Extensions exts = new Extensions();
		// The two value bytes do not decode as BasicConstraints.
		exts.addValue(new Extension(bcId, new AsnBoolean(true), new AsnOctetString(new byte[] {0x04, 0x01})));
		try {
			new ExtensionFactory(exts).getExtension("Basic Constraint");
			// Reaching this call means the undecodable critical extension was accepted.
			fail();
		}
		catch (AsnException expected) {
		}
		// the same value, not critical, is only skipped
		exts = new Extensions();
		exts.addValue(new Extension(bcId, new AsnBoolean(false), new AsnOctetString(new byte[] {0x04, 0x01})));
		// Marked non-critical, the same bytes give null instead of an exception.
		assertNull(new ExtensionFactory(exts).getExtension("Basic Constraint"));
	}
}
