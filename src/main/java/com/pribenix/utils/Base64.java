package com.pribenix.utils;

/**
 * Base64 (RFC 2045 alphabet) for PEM-style text and for objects kept in Parameters.
 */
public class Base64 {

    private Base64() {
    }

    /**
     * Encodes data as one line of Base64 text.
     */
    public static String encode(byte[] data) {
        return encodeAsString(data);
    }

    /**
     * Encodes data as one line of Base64 text.
     */
    public static String encodeAsString(byte[] data) {
        // The basic encoder inserts no line breaks, unlike the MIME one.
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * Decodes Base64 text; line breaks and other white space are skipped.
     *
     * @exception IllegalArgumentException if the text is not valid Base64
     */
    public static byte[] decode(String text) {
        // White space is removed first because the basic decoder rejects it.
        return java.util.Base64.getDecoder().decode(text.replaceAll("\\s", ""));
    }
}
