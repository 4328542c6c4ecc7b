/*
 * Checks the OID registry reached through static methods of AsnIdentifierMap and AsnAlgorithmMap.
 * It covers lookups by table and name, rows added at run time with addOIDs, mapping a name from
 * one table to another, and the failures for an unknown OID and a malformed map. The registry is
 * shared by every test in the JVM, so the row added here uses an OID other than the one unknownOid
 * expects to be absent.
 */
package com.pribenix.asn;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import org.junit.Test;

/** The OID registry from oid.map, AsnIdentifierMap.addOIDs and AsnAlgorithmMap. */
public class AsnIdentifierMapTest {

	@Test
	public void namesOidsAndClasses() throws Exception {
		// The table and algorithm names are written in a different letter case from what getName
		// returns on the next lines, so the test expects lookups to ignore case.
		AsnObjectId oid = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier("signatureAlgorithms", "sha256withrsa");
		assertEquals("1.2.840.113549.1.1.11", oid.getValue());
		assertEquals("SHA256withRSA", AsnIdentifierMap.getName("SignatureAlgorithms", oid));
		// The row's class column decides what create builds; for this row it is AsnNull.
		assertTrue(AsnObject.create(oid, "SignatureAlgorithms") instanceof AsnNull);
		assertTrue(AsnIdentifierMap.isParameterMandatory("SignatureAlgorithms", oid));
		assertFalse(AsnIdentifierMap.isParameterMandatory("PublicKeyAlgorithms", new AsnObjectId("1.2.840.10045.2.1")));
		// an alias leads to the row's first name
		assertEquals("SHA1", AsnIdentifierMap.getName("DigestAlgorithms", "SHA-1"));
	}

	@Test
	public void addOIDs() throws Exception {
		// One property line whose value holds, split by '|', the table, a comma-separated list of
		// names whose first is the one getName returns, the class, the OID and the
		// mandatory-parameter flag.
		AsnIdentifierMap.addOIDs(new ByteArrayInputStream(
			"add_oid.0=TestTable|Foo, Bar|com.pribenix.asn.AsnNull|1.3.6.1.4.1.99999.1|false\n".getBytes()));
		AsnObjectId oid = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier("TestTable", "Bar");
		assertEquals("1.3.6.1.4.1.99999.1", oid.getValue());
		assertEquals("Foo", AsnIdentifierMap.getName("TestTable", oid));
		assertFalse(AsnIdentifierMap.isParameterMandatory("TestTable", oid));
	}

	@Test
	public void algorithmMap() {
		// getName maps a name in the first table to the related name in the second, and returns
		// null when the name has no row.
		assertEquals("SHA1", AsnAlgorithmMap.getName("SignatureAlgorithms", "DigestAlgorithms", "SHA1withRSA"));
		assertEquals("EC", AsnAlgorithmMap.getName("PublicKeyAlgorithms", "KeyFactoryAlgorithms", "ECDSA"));
		// "SHA-1" is an alias of the DigestAlgorithms row "SHA1"
		assertEquals("HmacSHA1", AsnAlgorithmMap.getName("DigestAlgorithms", "MACAlgorithms", "SHA-1"));
		assertNull(AsnAlgorithmMap.getName("SignatureAlgorithms", "DigestAlgorithms", "NoSuchAlgorithm"));
	}

	@Test
	public void unknownOid() throws Exception {
		AsnObjectId oid = new AsnObjectId("1.3.6.1.4.1.99999.2");
		assertNull(AsnIdentifierMap.getName("DigestAlgorithms", oid));
		try {
			AsnObject.create(oid, "DigestAlgorithms");
			fail();
		} catch (OIdNotFoundException e) {
		}
	}

	@Test(expected = ParseException.class)
	public void malformedMap() throws Exception {
		new AsnIdentifierMapParser(new ByteArrayInputStream("Table T { \"a\", C 1.2.3; }".getBytes())).TableList();
	}
}
