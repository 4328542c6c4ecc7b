/*
 * Checks CertChainEvaluator against a root, sub-CA and leaf chain made once in setUp with the
 * certificate helpers from CMPMessageTest. The evaluator built by evaluator() draws on a
 * CertStore, which either holds the root as its first array or holds no certificates there. The
 * tests build and verify paths, including expired, non-CA and gapped chains. They also find an
 * issuer by an authority key identifier that gives issuer name and serial, end a chain between two
 * cross-certified CAs, and check a signed CMP message against the store.
 */
package com.pribenix.pkix;

import static org.junit.Assert.*;
import static com.pribenix.pkix.CMPMessageTest.cert;
import static com.pribenix.pkix.CMPMessageTest.keys;
import static com.pribenix.pkix.CMPMessageTest.name;

import com.pribenix.pkix.cmp.Certificates;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Validity;
import com.pribenix.pkix.pkix1implicit.AuthorityKeyIdentifier;
import com.pribenix.pkix.pkix1implicit.GeneralName;
import com.pribenix.pkix.pkix1implicit.GeneralNames;
import com.pribenix.utils.EnvSetup;

import java.math.BigInteger;
import java.security.KeyPair;
import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Chains root - CA - leaf made in the run, checked by CertChainEvaluator alone and on a signed CMP message. */
public class CertChainEvaluatorTest {
	/**
	 * ROOT is both issuer and subject of the root certificate; CA and LEAF name the next two
	 * levels down.
	 */
	static final String ROOT = "CN=Root,O=Pribenix", CA = "CN=Sub CA,O=Pribenix", LEAF = "CN=Leaf,O=Pribenix";
	static KeyPair rootKeys, caKeys, leafKeys;
	static Certificate root, ca, leaf;

	@BeforeClass
	public static void setUp() throws Exception {
		EnvSetup.setup();
		rootKeys = keys(); caKeys = keys(); leafKeys = keys();
		// Serials 1, 2 and 3. Root and CA carry cA true and the leaf carries no BasicConstraints;
		// the leaf's authority key id equals the CA's subject key id because both come from
		// caKeys.
		root = cert(ROOT, 1, rootKeys, ROOT, rootKeys, true, null);
		ca = cert(CA, 2, caKeys, ROOT, rootKeys, true, null);
		leaf = cert(LEAF, 3, leafKeys, CA, caKeys, null, null);
	}

	@AfterClass
	public static void tearDown() { EnvSetup.cleanup(); }

	/**
	 * With trustRoot true the root alone is in the first array and the CA in the second. With
	 * false the first array is empty and both certificates go in the second, which the
	 * signedMessage test shows makes verification fail.
	 */
	static CertChainEvaluator evaluator(boolean trustRoot) {
		return new CertChainEvaluator(new CertStore(trustRoot ? new Certificate[] { root } : new Certificate[0],
			trustRoot ? new Certificate[] { ca } : new Certificate[] { ca, root }));
	}

	@Test
	public void chains() throws Exception {
		Calendar now = Calendar.getInstance();
		CertChainEvaluator ev = evaluator(true);
		// Exactly one path is expected, ordered from leaf to root.
		Certificate[][] chains = ev.getTrustedCertChains(leaf, root);
		assertEquals(1, chains.length);
		assertArrayEquals(new Certificate[] { leaf, ca, root }, chains[0]);
		assertTrue(ev.verifyChain(chains[0], now));

		Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
		from.add(Calendar.YEAR, -2); to.add(Calendar.YEAR, -1);
		// Same key, issuer and name as the leaf, but valid only from two years ago to one year
		// ago, so the dates alone make the chain fail.
		Certificate expired = cert(LEAF, 4, leafKeys, CA, caKeys, null, new Validity(from, to));
		assertFalse(ev.verifyChain(new Certificate[] { expired, ca, root }, now));
		// Same name and key as the real CA, but with cA false, which makes the chain fail.
		Certificate notCA = cert(CA, 5, caKeys, ROOT, rootKeys, false, null);
		assertFalse(ev.verifyChain(new Certificate[] { leaf, notCA, root }, now));
		// The leaf was signed with caKeys, not rootKeys, so a chain that skips the CA fails.
		assertFalse(ev.verifyChain(new Certificate[] { leaf, root }, now));
	}

	/** The CA is found by the issuer name and serial of its own certificate. */
	@Test
	public void issuerByNameAndSerial() throws Exception {
		// Names ROOT as the issuer and 2 as the serial. Only ca matches: root has serial 1, and
		// leaf's issuer is CA.
		AuthorityKeyIdentifier byRootSerial = new AuthorityKeyIdentifier(new GeneralNames(new GeneralName(GeneralName.tagDirectory, name(ROOT))), BigInteger.valueOf(2));
		Certificates found = CertChainEvaluator.findCerts(new Certificates(new Certificate[] { root, ca, leaf }), byRootSerial, (GeneralName)null);
		assertEquals(1, found.size());
		assertEquals(ca, found.getValue(0));
	}

	/** Two CAs that certified each other chain once each. */
	@Test(timeout = 10000)
	public void crossCertifiedChain() throws Exception {
		// Each certifies the other with swapped key pairs, so A's issuer is B and B's is A; the
		// timeout fails the test if chain search never stops.
		Certificate aByB = cert("CN=A,O=Pribenix", 6, caKeys, "CN=B,O=Pribenix", rootKeys, true, null);
		Certificate bByA = cert("CN=B,O=Pribenix", 7, rootKeys, "CN=A,O=Pribenix", caKeys, true, null);
		// Starting from A, the chain holds aByB then bByA, each once.
		assertArrayEquals(new Certificate[] { aByB, bByA }, new Certificates(new Certificate[] { aByB, bByA }).chain(name("CN=A,O=Pribenix")));
	}

	@Test
	public void signedMessage() throws Exception {
		CertificationRequestMessage cr = new CertificationRequestMessage();
		cr.setSender(new GeneralName(GeneralName.tagDirectory, name(LEAF)));
		// Equals the subject key id that cert put into leaf.
		cr.setSenderKeyIdentifier(CMPMessageTest.keyId(leafKeys));
		// The message carries leaf and ca but not root, so trust has to come from the store.
		cr.addCertificate(leaf);
		cr.addCertificate(ca);
		cr.sign("SHA256withRSA", null, leafKeys.getPrivate());
		Message back = CMPMessageTest.roundTrip(cr);
		assertTrue(evaluator(true).verifyChain(back));
		assertFalse(evaluator(false).verifyChain(back));
		// Re-signed with the CA key while the sender and certificates still name the leaf, so the
		// chain check fails.
		cr.sign("SHA256withRSA", null, caKeys.getPrivate());
		assertFalse(evaluator(true).verifyChain(CMPMessageTest.roundTrip(cr)));
	}
}
