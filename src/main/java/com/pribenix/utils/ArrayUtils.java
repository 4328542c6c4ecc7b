package com.pribenix.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.StreamCorruptedException;
import java.io.UncheckedIOException;
import java.util.Arrays;

/**
 * Static helpers for arrays: comparing, joining, cutting, growing, hex text and encoding.
 * The methods that grow Object arrays keep the array's runtime component type, so the result can
 * be cast back to the caller's type (String[], Certificate[], ...).
 */
public class ArrayUtils {

    /**
     * Upper-case digits, so toHex gives "0AFF", not "0aff".
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ArrayUtils() {
    }

    /** True if both are null or hold the same bytes. */
    public static boolean areEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /** True if a[aOff..aOff+len) and b[bOff..bOff+len) hold the same bytes. */
    public static boolean areEqual(byte[] a, int aOff, byte[] b, int bOff, int len) {
        // Out-of-range offsets or lengths give false instead of an exception. A null array still
        // throws.
        if (aOff < 0 || bOff < 0 || len < 0 || aOff + len > a.length || bOff + len > b.length)
            return false;
        return Arrays.equals(a, aOff, aOff + len, b, bOff, bOff + len);
    }

    /** True if both are null or hold the same ints. */
    public static boolean areEqual(int[] a, int[] b) {
        return Arrays.equals(a, b);
    }

    /** True if both are null or hold equal strings. */
    public static boolean areEqual(String[] a, String[] b) {
        return Arrays.equals(a, b);
    }

    /** a followed by b; a null a counts as empty. */
    public static byte[] concatenate(byte[] a, byte[] b) {
        // b must not be null. With a null a, the result is a copy of b, never b itself.
        if (a == null)
            return b.clone();
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** The first len bytes of a (len zeros if a is null). */
    public static byte[] trim(byte[] a, int len) {
        // A len beyond a's length pads with zeros. A negative len throws.
        return a == null ? new byte[len] : Arrays.copyOf(a, len);
    }

    /** The len bytes of a from off. */
    public static byte[] subarray(byte[] a, int off, int len) {
        // If off + len runs past the end, the missing bytes come back as zeros. An off beyond the
        // length throws.
        return Arrays.copyOfRange(a, off, off + len);
    }

    /**
     * Compares two encodings as DER orders the members of a SET OF: octet by octet, unsigned,
     * a shorter one that is a prefix of the other first.
     *
     * @return negative, zero or positive as a sorts before, with or after b
     */
    public static int order(byte[] a, byte[] b) {
        // e.g. {0x01} sorts before {0x01, 0x00}, and {0x7F} before {0x80} because bytes compare
        // unsigned.
        return Arrays.compareUnsigned(a, b);
    }

    /** a copied into a new array of length len (zero-filled or cut); a null a counts as empty. */
    public static byte[] expand(byte[] a, int len) {
        // Gives the same result as trim.
        return a == null ? new byte[len] : Arrays.copyOf(a, len);
    }

    /** a copied into a new array of length len. */
    public static char[] expand(char[] a, int len) {
        return Arrays.copyOf(a, len);
    }

    /** a copied into a new array of length len. */
    public static long[] expand(long[] a, int len) {
        return Arrays.copyOf(a, len);
    }

    /** a copied into a new array of length len, of a's runtime type; new slots are null. */
    public static Object[] expand(Object[] a, int len) {
        return Arrays.copyOf(a, len);
    }

    /** a with o appended, in a new array of a's runtime type. */
    public static Object[] increment(Object[] a, Object o) {
        // The copy keeps a's runtime component type, so a String[] grows into a String[]. An o
        // that does not fit that type throws ArrayStoreException.
        Object[] r = Arrays.copyOf(a, a.length + 1);
        r[a.length] = o;
        return r;
    }

    /** Hex digits of b, two per byte, e.g. "0AFF". */
    public static String toHex(byte[] b) {
        return toHex(b, 0, b.length, (char) 0);
    }

    /** Hex digits of b with sep between the bytes, e.g. "0A:FF". */
    public static String toHex(byte[] b, char sep) {
        return toHex(b, 0, b.length, sep);
    }

    /** Hex digits of b[off..off+len), with sep between the bytes (none if sep is 0). */
    public static String toHex(byte[] b, int off, int len, char sep) {
        StringBuffer buf = new StringBuffer(len * 3);
        for (int i = off; i < off + len; i++) {
            // The separator goes only between bytes, never first or last.
            if (i > off && sep != 0)
                buf.append(sep);
            // The & 0xf after the shift drops the sign bits. Byte 0xAF (-81) shifted by 4 is -6,
            // and & 0xf gives 10, 'A'.
            buf.append(HEX[(b[i] >> 4) & 0xf]).append(HEX[b[i] & 0xf]);
        }
        return buf.toString();
    }

    /**
     * A hex dump for the toString(int) outputs: each line starts a new line, indented by indent
     * spaces, and holds up to 16 bytes separated by spaces.
     */
    public static String toHex(int indent, byte[] b) {
        StringBuffer buf = new StringBuffer();
        // An empty array gives an empty string with no line break. 20 bytes give two lines, of 16
        // and 4 bytes.
        for (int i = 0; i < b.length; i += 16) {
            buf.append(StringUtils.NL);
            Indent.indent(buf, indent).append(toHex(b, i, Math.min(16, b.length - i), ' '));
        }
        return buf.toString();
    }

    /**
     * The bytes written as hex digits, two per byte.
     *
     * @exception NumberFormatException if s is not an even number of hex digits
     */
    public static byte[] fromHex(String s) {
        // An odd count fails up front, so the loop can always read pairs.
        if (s.length() % 2 != 0)
            throw new NumberFormatException(s);
        byte[] r = new byte[s.length() / 2];
        for (int i = 0; i < r.length; i++) {
            // Character.digit accepts both letter cases and gives -1 for a character that is not a
            // hex digit.
            int hi = Character.digit(s.charAt(2 * i), 16), lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0)
                throw new NumberFormatException(s);
            // e.g. "7F" gives 0x7F, and "FF" gives -1 as a signed byte.
            r[i] = (byte) (hi << 4 | lo);
        }
        return r;
    }

    /** The four bytes of n, most significant first. */
    public static byte[] toBytes(int n) {
        // e.g. 258 gives 00 00 01 02. A negative n gives its two's complement.
        return new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n};
    }

    /** The Java serialized form of o. */
    public static byte[] serialize(Object o) throws ObjectStreamException {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bout);
            out.writeObject(o);
            out.close();
            // Closing first flushes the object stream's buffered data into bout. Without it the
            // bytes could be incomplete.
            return bout.toByteArray();
        } catch (ObjectStreamException e) {
            // Serialization errors such as NotSerializableException pass through unchanged.
            throw e;
        } catch (IOException e) {
            // a byte array stream fails only through the object stream's own exceptions
            throw new UncheckedIOException(e);
        }
    }

    /** Reads back an object that serialize wrote. */
    public static Object deserialize(byte[] b) throws ClassNotFoundException, ObjectStreamException {
        try {
            return new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
        } catch (ObjectStreamException e) {
            throw e;
        } catch (IOException e) {
            // e.g. EOFException for truncated data
            throw new StreamCorruptedException(e.toString());
        }
    }

    /** The encoding that e writes. */
    public static byte[] encode(Encodable e) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // The target is a memory stream, so any IOException comes from e itself.
        e.encode(bout);
        return bout.toByteArray();
    }

    /** Decodes b into e and returns e. */
    public static Encodable decode(Encodable e, byte[] b) throws IOException {
        e.decode(new ByteArrayInputStream(b));
        return e;
    }
}
