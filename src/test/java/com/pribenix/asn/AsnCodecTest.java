/*
 * Exercises a BER/DER codec by encoding values, checking the exact hex bytes and decoding them
 * back, for both whole-buffer and step-by-step streamed coding. The nested classes Sample, Ints,
 * Pick, Seq2, BitsThenFlag, Alg and Outer declare ASN.1 types as arrays of AsnMember, and the
 * tests build them, fill members by index with setValue, and compare results with getValue or
 * equals. The integer passed to encode and decode picks the rules: with 1, decoding accepts an
 * indefinite length, and with 2 it refuses one. Streamed coding needs startEncoding or
 * startDecoding first, then proceed until isDone. The Alg test adds a listener to the shared
 * current AsnLogger and removes it again.
 */
package com.pribenix.asn;

import static org.junit.Assert.*;

import com.pribenix.io.InputSSLIO;
import com.pribenix.io.OutputSSLIOStream;
import com.pribenix.utils.ArrayUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/**
 * BER/DER encoding and decoding of universal and structured types, blocking and streamed.
 */
public class AsnCodecTest {

    /** Sample ::= SEQUENCE { id INTEGER, flag BOOLEAN DEFAULT FALSE, name [0] IMPLICIT IA5String OPTIONAL,
     *  note [1] EXPLICIT UTF8String OPTIONAL, nums SET OF INTEGER, pick Pick } */
    public static class Sample extends AsnSequence {
        public Sample() {
            // Member order fixes the indices used with setValue and getValue: 0 id, 1 flag, 2
            // name, 3 note, 4 nums, 5 pick.
            super(new AsnMember[] {
                new AsnMember(AsnInteger.class, "id", false),
                new AsnMember(AsnBoolean.class, "flag", new AsnBoolean(false)),
                new AsnMember(AsnIA5String.class, "name", new AsnTag(0, false), true),
                new AsnMember(AsnUTF8String.class, "note", new AsnTag(1, true), true),
                new AsnMember(Ints.class, "nums", false),
                new AsnMember(Pick.class, "pick", false)});
            // The SEQUENCE classes call initMembers after super, while the CHOICE and SET OF
            // classes here do not.
            initMembers();
        }
    }

    public static class Ints extends AsnSetOf {
        public Ints() {
            // A single member describes every element of the SET OF; each added element is an
            // INTEGER.
            super(new AsnMember(AsnInteger.class, "n", false));
        }
    }

    /** Pick ::= CHOICE { num INTEGER, text [2] IMPLICIT IA5String } */
    public static class Pick extends AsnChoice {
        public Pick() {
            super(new AsnMember[] {
                new AsnMember(AsnInteger.class, "num", false),
                new AsnMember(AsnIA5String.class, "text", new AsnTag(2, false), false)});
        }
    }

    private static Sample sample() {
        return sample(300, 2);
    }

    /**
     * Leaves member 3 (note) null and sets flag explicitly to its default. The SET OF elements go
     * in the order given, so sample(300, 2) stores them out of DER order.
     */
    private static Sample sample(int first, int second) {
        Sample s = new Sample();
        s.setValue(0, new AsnInteger(7));
        s.setValue(1, new AsnBoolean(false));
        s.setValue(2, new AsnIA5String("abc"));
        Ints ints = new Ints();
        ints.addValue(new AsnInteger(first));
        ints.addValue(new AsnInteger(second));
        s.setValue(4, ints);
        Pick p = new Pick();
        // The alternative is chosen by its tag, here [2] implicit, so the CHOICE carries the
        // IA5String under text rather than num.
        p.setChoice(new AsnTag(2, false), new AsnIA5String("x"));
        s.setValue(5, p);
        return s;
    }

    @Test
    public void universalTypesEncodeToDer() throws Exception {
        assertEquals("020105", ArrayUtils.toHex(new AsnInteger(5).encode(2)).toLowerCase());
        AsnInteger big = new AsnInteger();
        // Minus 129 does not fit one two's-complement byte, so the value round-trips through a
        // two-byte content.
        big.decode(new AsnInteger(new BigInteger("-129")).encode(2), 2);
        assertEquals(new AsnInteger(new BigInteger("-129")), big);
        AsnObjectId oid = new AsnObjectId();
        oid.decode(new AsnObjectId("1.2.840.113549.1.1.11").encode(2), 2);
        assertEquals("1.2.840.113549.1.1.11", oid.getValue());
        assertEquals("0500", ArrayUtils.toHex(new AsnNull().encode(2)).toLowerCase());
    }

    @Test
    public void tagNumbersFrom31TakeTheLongFormAndDecodeBack() throws Exception {
        long[] numbers = {30, 31, 100, 200, 16384};
        // Each hex string pairs with the number at the same index. Numbers from 31 up use 0x9f and
        // then base-128 digits with the high bit set on every digit but the last. For 200, 200 =
        // 1*128 + 72, giving 0x81 then 0x48.
        String[] hex = {"9e", "9f1f", "9f64", "9f8148", "9f818000"};
        for (int i = 0; i < numbers.length; i++) {
            AsnTag tag = new AsnTag(numbers[i], false);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The stream encode returns the count of bytes written, which must equal the hex
            // length halved.
            assertEquals(hex[i].length() / 2, tag.encode(out));
            assertEquals(hex[i], ArrayUtils.toHex(out.toByteArray()).toLowerCase());
            byte[] buf = new byte[tag.size(2)];
            // The buffer form, sized by size(2), must give the same bytes as the stream form.
            tag.encode(buf, 0, 2);
            assertArrayEquals(out.toByteArray(), buf);
            AsnTag back = new AsnTag(new ByteArrayInputStream(buf));
            assertEquals(tag, back);
            // numRead reports how many bytes the tag parser consumed, which must be the whole
            // long-form tag.
            assertEquals(buf.length, back.numRead());
        }
    }

    @Test
    public void sequenceRoundTripsWithDefaultsOptionalsTagsSetOfAndChoice() throws Exception {
        byte[] der = sample().encode(2);
        // DEFAULT FALSE left out, [0] implicit, SET OF sorted (2 before 300), [2] choice
        assertEquals("3014020107800361626331070201020202012c820178",
                     ArrayUtils.toHex(der).toLowerCase());
        Sample back = new Sample();
        // decode returns the count of bytes consumed, so the whole encoding must be used up.
        assertEquals(der.length, back.decode(der, 1));
        assertEquals(new AsnInteger(7), back.getValue(0));
        assertEquals(new AsnBoolean(false), back.getValue(1));
        // note was never set, and an absent OPTIONAL decodes to null.
        assertNull(back.getValue(3));
        assertEquals(new AsnIA5String("x"), ((Pick)back.getValue(5)).getChoice());
        assertArrayEquals(der, back.encode(2));
        assertEquals(sample(), back); // the DEFAULT left out decodes to its default

        Sample withNote = sample();
        withNote.setValue(3, new AsnUTF8String("n"));
        Sample back2 = new Sample();
        back2.decode(withNote.encode(2), 2);
        assertEquals(new AsnUTF8String("n"), back2.getValue(3));
    }

    @Test
    public void realsRoundTripIncludingZeroSubnormalsAndInfinities() throws Exception {
        // 4503599627370497 is 2^52 + 1, which needs every mantissa bit. Double.MIN_VALUE is the
        // smallest subnormal. A delta of 0.0 demands exact equality.
        double[] values = {0.0, 1.5, Double.MIN_VALUE, 4503599627370497.0};
        for (double d : values) {
            AsnReal back = new AsnReal();
            back.decode(new AsnReal(d).encode(2), 2);
            assertEquals(d, back.getDouble(), 0.0);
            assertEquals(new AsnReal(d), back);
        }
        AsnReal inf = new AsnReal();
        inf.decode(new AsnReal(Double.POSITIVE_INFINITY).encode(2), 2);
        assertEquals(new AsnReal(Double.POSITIVE_INFINITY), inf);
        // Equal reals must also hash alike after a round trip.
        assertEquals(new AsnReal(Double.POSITIVE_INFINITY).hashCode(), inf.hashCode());
        assertFalse(inf.equals(new AsnReal(Double.NEGATIVE_INFINITY)));
    }

    @Test
    public void streamedCodingGivesTheSameBytes() throws Exception {
        byte[] der = sample().encode(2);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The streamed encoder writes SET OF members as they stand, so give them in DER order.
        Sample s = sample(2, 300);
        s.startEncoding(new OutputSSLIOStream(out), 2);
        while (!s.isDone())
            s.proceed();
        assertArrayEquals(der, out.toByteArray());

        // Feed the decoder at most two bytes a read, with a stall between reads.
        final ByteArrayInputStream src = new ByteArrayInputStream(der);
        InputSSLIO trickle = new InputSSLIO() {
            boolean stall;
            public int read(byte[] b) { return read(b, 0, b.length); }
            public int read(byte[] b, int off, int len) {
                // Every other read returns 0 bytes, and the rest return at most 2. The decoder
                // must therefore keep its place across empty and partial reads.
                stall = !stall;
                return stall ? 0 : src.read(b, off, Math.min(2, len));
            }
            public int available() { return src.available(); }
            public boolean isOpen() { return true; }
            public void close() {}
        };
        Sample back = new Sample();
        back.startDecoding(trickle, 2);
        while (!back.isDone())
            back.proceed();
        assertArrayEquals(der, back.encode(2));
    }

    @Test
    public void generalizedTimeWritesTheOffsetInForceAtThatHour() throws Exception {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));
        // clear drops the current time's fields, milliseconds included, so the calendar holds
        // exactly 12:00:00.
        c.clear();
        c.set(2024, Calendar.MARCH, 31, 12, 0, 0); // summer time began at 02:00 that day
        byte[] ber = new AsnGeneralizedTime(c).encode(1);
        // Offset 2 skips the one tag byte and one short-form length byte, which is enough because
        // the 19-character string is under 128 bytes.
        assertEquals("20240331120000+0200", new String(ber, 2, ber.length - 2, "ISO-8859-1"));
        AsnGeneralizedTime back = new AsnGeneralizedTime();
        back.decode(ber, 1);
        // Comparing instants shows the +0200 offset maps back to the same moment.
        assertEquals(c.getTime(), back.getValue().getTime());
    }

    @Test
    public void berIndefiniteLengthAcceptedButRefusedByDer() throws Exception {
        // SEQUENCE (indefinite) { INTEGER 1, BOOLEAN TRUE } with end-of-contents
        byte[] indef = ArrayUtils.fromHex("30800201010101ff0000");
        Seq2 s = new Seq2();
        s.decode(indef, 1);
        // Decoding with 1 accepted the indefinite form, and re-encoding with 2 gives a definite
        // length.
        assertEquals("30060201010101ff", ArrayUtils.toHex(s.encode(2)).toLowerCase());
        try {
            new Seq2().decode(indef, 2);
            fail("DER accepted an indefinite length");
        }
        catch (AsnException expected) {
        }
    }

    public static class Seq2 extends AsnSequence {
        public Seq2() {
            super(new AsnMember[] {
                new AsnMember(AsnInteger.class, "a", false),
                new AsnMember(AsnBoolean.class, "b", false)});
            initMembers();
        }
    }

    @Test
    public void constructedBitStringsCountEachSegmentsHeader() throws Exception {
        // SEQUENCE { BIT STRING built of two segments, BOOLEAN TRUE }, definite and indefinite
        for (String hex : new String[] {"300e2309030300" + "0a3b03020450" + "0101ff", "30102380030300" + "0a3b030204500000" + "0101ff"}) {
            BitsThenFlag s = new BitsThenFlag();
            // The consumed count equals the whole input in both the definite and the indefinite
            // case, so each segment header and the end-of-contents octets are counted. Both decode
            // to the same value and re-encode to one primitive BIT STRING.
            assertEquals(hex.length() / 2, s.decode(ArrayUtils.fromHex(hex), 1));
            assertEquals("30090304040a3b500101ff", ArrayUtils.toHex(s.encode(2)).toLowerCase());
        }
    }

    public static class BitsThenFlag extends AsnSequence {
        public BitsThenFlag() {
            super(new AsnMember[] {
                new AsnMember(AsnBitString.class, "bits", false),
                new AsnMember(AsnBoolean.class, "flag", false)});
            initMembers();
        }
    }

    @Test
    public void streamedPrimitiveSegmentsCarryTheMemberTag() throws Exception {
        // encryptedContent [0] IMPLICIT OCTET STRING, as EncryptedContentInfo streams it
        AsnStreamedPrimitive p = new AsnStreamedPrimitive(new AsnTag(0, false), AsnTag.TagOctetString,
            new com.pribenix.io.InputSSLIOStream(new ByteArrayInputStream(new byte[] {1, 2, 3})));
        // With 1, the streamed value is written in constructed, indefinite-length form, closed by
        // end-of-contents octets.
        assertEquals("a08004030102030000", ArrayUtils.toHex(p.encode(1)).toLowerCase());
    }

    @Test
    public void truncatedOrMistaggedInputIsRefused() throws Exception {
        byte[] der = sample().encode(2);
        // Dropping the last 3 bytes leaves the outer length claiming more content than remains.
        byte[] cut = ArrayUtils.subarray(der, 0, der.length - 3);
        try {
            new Sample().decode(cut, 1);
            fail("decoded a truncated encoding");
        }
        catch (IOException expected) {
        }
        try {
            // The BOOLEAN tag does not match INTEGER, so decoding throws.
            new AsnInteger().decode(new AsnBoolean(true).encode(2), 1);
            fail("decoded a BOOLEAN as INTEGER");
        }
        catch (IOException expected) {
        }
    }

    /** Alg ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY DEFINED BY algorithm OPTIONAL } */
    public static class Alg extends AsnSequence {
        public Alg() {
            super(new AsnMember[] {
                new AsnMember(AsnObjectId.class, "algorithm", false),
                new AsnMember(AsnAny.class, "parameters", true, null, 0)});
            initMembers();
        }

        public String getTableName(int idBy) {
            // Returns DigestAlgorithms for every idBy, so the ANY is always looked up in that
            // table.
            return "DigestAlgorithms";
        }
    }

    @Test
    public void anyDefinedByResolvesThroughTheOidMapAndIsTraced() throws Exception {
        Alg a = new Alg();
        a.setValue(0, new AsnObjectId("1.3.14.3.2.26"));
        a.setValue(1, new AsnNull());
        byte[] der = a.encode(2);
        final java.util.List<Integer> events = new java.util.ArrayList<Integer>();
        AsnLogListener listener = new AsnLogListener() {
            public void sendEvent(AsnLogEvent e) {
                events.add(e.getType());
            }
        };
        // The logger is shared, so the finally block removes the listener even if decoding throws.
        AsnLogger.getCurrentLogger().addLogListener(listener);
        Alg back = new Alg();
        try {
            back.decode(der, 1);
        }
        finally {
            AsnLogger.getCurrentLogger().removeLogListener(listener);
        }
        assertTrue(back.getValue(1) instanceof AsnNull);
        // A successful resolution logs exactly one start and one end event in that order.
        assertEquals(java.util.Arrays.asList(AsnLogEvent.ASN_LOG_EVENT_TYPE_START_OBJECT,
                                             AsnLogEvent.ASN_LOG_EVENT_TYPE_END_OBJECT), events);

        // An OID with no entry in the table makes resolveAny throw OIdNotFoundException during
        // decode.
        a.setValue(0, new AsnObjectId("1.2.3.4.5"));
        try {
            new Alg().decode(a.encode(2), 1);
            fail("decoded an ANY defined by an unknown OID");
        }
        catch (OIdNotFoundException expected) {
        }
        Alg tolerant = new Alg() {
            // Catches the lookup failure and returns null, so decoding goes on and leaves
            // parameters unset.
            protected AsnObject resolveAny(AsnAnyInterface any, int idBy, AsnObject definedBy, String table, int scheme) throws AsnException {
                try {
                    return super.resolveAny(any, idBy, definedBy, table, scheme);
                } catch (OIdNotFoundException e) {
                    return null;
                }
            }
        };
        tolerant.decode(a.encode(2), 1);
        assertNull(tolerant.getValue(1));
    }

    /** Outer ::= CHOICE { pick Pick, flag BOOLEAN } */
    public static class Outer extends AsnChoice {
        public Outer() {
            super(new AsnMember[] {
                new AsnMember(Pick.class, "pick", false),
                new AsnMember(AsnBoolean.class, "flag", false)});
        }
    }

    @Test
    public void streamedDecodingOfAnUntaggedNestedChoice() throws Exception {
        // An untagged CHOICE inside an untagged CHOICE: the INTEGER tag selects Outer's pick and
        // then Pick's num.
        byte[] der = ArrayUtils.fromHex("020105");
        Outer back = new Outer();
        back.startDecoding(new com.pribenix.io.InputSSLIOStream(new ByteArrayInputStream(der)), 2);
        while (!back.isDone())
            back.proceed();
        assertEquals(new AsnInteger(5), ((Pick)back.getChoice()).getChoice());
        assertArrayEquals(der, back.encode(2));
    }
}
