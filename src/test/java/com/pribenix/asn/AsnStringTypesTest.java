/*
 * Round-trips the restricted ASN.1 string types and a named BIT STRING. It also checks that
 * characters outside each type's set are refused both when built and when decoded, unless the
 * compliance policy allows them.
 */
package com.pribenix.asn;

import static org.junit.Assert.*;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Bits;
import org.junit.Test;

/** PrintableString, NumericString, BMPString and named BIT STRING coding. */
public class AsnStringTypesTest {

	private static String hex(AsnObject o) throws AsnException {
		return ArrayUtils.toHex(o.encode(2)).toLowerCase();
	}

	@Test
	public void stringsCodeAndRefuseIllegalCharacters() throws Exception {
		AsnPrintableString p = new AsnPrintableString();
		p.decode(new AsnPrintableString("Org (CA)").encode(2), 2);
		assertEquals("Org (CA)", p.getValue());
		// Worked value: tag 0x12, length 3, then '1', ' ', '3' as 0x31 0x20 0x33.
		assertEquals("1203312033", hex(new AsnNumericString("1 3")));
		// Each character takes two big-endian bytes, 0x0047 for 'G' and 0x00fc for 'ü', so a body
		// of odd length is refused further down.
		assertEquals("1e04004700fc", hex(new AsnBMPString("G\u00fc")));
		try { new AsnPrintableString("a@b"); fail(); } catch (IllegalArgumentException e) {}
		try { new AsnNumericString("12a"); fail(); } catch (IllegalArgumentException e) {}
		try { p.decode(new byte[] {0x13, 1, '@'}, 2); fail(); } catch (AsnException e) {}
		try { new AsnBMPString().decode(new byte[] {0x1e, 3, 0, 0x41, 0}, 2); fail(); } catch (AsnException e) {}
		// a lenient policy lets '@' through
		AsnCompliancePolicy.setCurrentPolicy(new AsnCompliancePolicy() {
			public boolean allowIllegalPrintableStringCharacters() { return true; }
		});
		try {
			p.decode(new byte[] {0x13, 1, '@'}, 2);
			assertEquals("@", p.getValue());
		} finally {
			// The policy is process-wide, so it is put back in finally for the tests that follow.
			AsnCompliancePolicy.setCurrentPolicy(AsnCompliancePolicy.getDefaultPolicy());
		}
	}

	@Test
	public void namedBitStringDropsTrailingZeros() throws Exception {
		AsnNamedBitString bits = new AsnNamedBitString(new Bits(new int[] {0, 5}));
		// Bits 0 and 5 give the first byte 0x84 (0x80 plus 0x04); six bits used leave 2 unused,
		// which gives 03 02 02 84.
		assertEquals("03020284", hex(bits));
		AsnNamedBitString back = new AsnNamedBitString();
		// The input carries a trailing zero byte with 0 unused bits, and the test expects it to
		// decode equal to the six-bit value.
		back.decode(new byte[] {3, 3, 0, (byte) 0x84, 0}, 1);
		assertEquals(bits, back);
		assertEquals(new Bits(new int[] {0, 5}), back.getValue());
	}
}
