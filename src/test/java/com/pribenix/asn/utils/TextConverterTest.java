/*
 * Checks the text form that wraps DER in a header, Base64 lines and a footer, optionally after
 * comment lines. It covers a round trip through TextConverterUtils, the errors for an unknown
 * header and a cut-off body, and the map listing that TextConverter.main prints. The static block
 * registers a header and footer for AsnOctetString, which every test here relies on.
 */
package com.pribenix.asn.utils;

import static org.junit.Assert.*;

import com.pribenix.asn.AsnOctetString;
import com.pribenix.utils.Encodable;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import org.junit.Test;

/** PEM-style text conversion (TextConverterUtils) and the TextConverter tool. */
public class TextConverterTest {
	private static final String NL = System.lineSeparator();

	static {
		// Puts the test type into the converter's map; it runs before OCTETS and pem are used, and
		// without it neither encoding nor decoding would find these headers.
		TextConverter.add(AsnOctetString.class.getName(), "-----BEGIN TEST OCTETS-----", "-----END TEST OCTETS-----");
	}

	/**
	 * A fixed seed gives the same content on every run; the test expects it to fill at least one
	 * whole Base64 line.
	 */
	private static final AsnOctetString OCTETS = new AsnOctetString(new java.math.BigInteger(800, new java.util.Random(1)).toByteArray());

	private static String pem() throws IOException {
		return TextConverterUtils.encodeWithComments(new Encodable[] {OCTETS}, new String[] {"Subject: test"});
	}

	@Test
	public void encodeAndDecode() throws Exception {
		String text = pem();
		// The text is split on the platform separator, the one the test expects the writer to use.
		String[] lines = text.trim().split(NL);
		assertEquals("Subject: test", lines[0]);
		// The test expects the comment on the first line, the header on the third, and full Base64
		// lines of 64 characters.
		assertEquals("-----BEGIN TEST OCTETS-----", lines[2]);
		assertEquals(64, lines[3].length());
		assertEquals("-----END TEST OCTETS-----", lines[lines.length - 1]);

		EncodableWithComments d = TextConverterUtils.decodeWithComments(new ByteArrayInputStream(text.getBytes()));
		assertEquals(1, d.getEncodables().length);
		assertEquals("Subject: test", d.getComments()[0]);
		assertEquals(OCTETS, d.getEncodables()[0]);
	}

	@Test
	public void badInput() throws Exception {
		String text = pem();
		// a header no map entry holds
		try {
			TextConverterUtils.decode(new ByteArrayInputStream(text.replace("BEGIN TEST", "BEGIN NOTHING").getBytes()));
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Unknown text object header"));
		}
		// the last Base64 line cut off: the DER is truncated
		int cut = text.lastIndexOf(NL, text.lastIndexOf(NL) - 1);
		// cut is the second-to-last line separator; the input keeps the text before it and from
		// the last separator on, so one line near the end is lost, and the error is expected to
		// name the block's header.
		try {
			TextConverterUtils.decode(new ByteArrayInputStream((text.substring(0, cut) + text.substring(text.lastIndexOf(NL))).getBytes()));
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("BEGIN TEST OCTETS"));
		}
	}

	@Test
	public void mainPrintsMap() throws Exception {
		// System.out is swapped for a buffer so the printed map can be read, and restored in
		// finally even if main throws.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			TextConverter.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String s = out.toString();
		assertTrue(s, s.startsWith("Text Formats: "));
		// Each entry is expected as a "Class =" line followed by indented header, footer and class
		// lines, each ended by the platform separator.
		assertTrue(s, s.contains("Class = com.pribenix.pkix.pkix1explicit.Certificate" + NL
			+ "  header = -----BEGIN CERTIFICATE-----" + NL + "  footer = -----END CERTIFICATE-----" + NL
			+ "  class = com.pribenix.pkix.pkix1explicit.Certificate" + NL));
		assertTrue(s, s.contains("Class = com.pribenix.pkix.pkix1explicit.CertificateList" + NL
			+ "  header = -----BEGIN X509 CRL-----" + NL));
		assertTrue(s, s.contains("  header = -----BEGIN CERTIFICATE REQUEST-----"));
		assertTrue(s, s.contains("  header = -----BEGIN PKCS7-----"));
	}
}
