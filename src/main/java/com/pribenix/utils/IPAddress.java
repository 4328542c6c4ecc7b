package com.pribenix.utils;

/**
 * Converts IP addresses between text and the octets of an iPAddress GeneralName: 4 octets for
 * IPv4, 16 for IPv6, and twice that for an address with a mask ("10.0.0.0/255.0.0.0" or
 * "10.0.0.0/8"), as name constraints use. No host name is ever looked up.
 */
public class IPAddress {

    private IPAddress() {
    }

    /**
     * Parses "a.b.c.d" or an IPv6 address in hex groups ("::" allowed), with an optional "/mask".
     *
     * @exception IllegalArgumentException if the text is not such an address
     */
    public static byte[] parseIpAddr(String s) {
        try {
            // Only the first '/' separates the address from the mask. A second one makes the mask
            // fail to parse.
            int slash = s.indexOf('/');
            byte[] addr = parse(slash < 0 ? s : s.substring(0, slash));
            if (slash < 0)
                return addr;
            String m = s.substring(slash + 1);
            byte[] mask;
            // A mask with neither '.' nor ':' is a prefix length: "/8" on IPv4 gives FF 00 00 00.
            if (m.indexOf('.') < 0 && m.indexOf(':') < 0) {
                int bits = Integer.parseInt(m);
                // The prefix may be 0 to 32 for IPv4 and 0 to 128 for IPv6.
                if (bits < 0 || bits > addr.length * 8)
                    throw new IllegalArgumentException();
                mask = new byte[addr.length];
                for (int i = 0; i < bits; i++)
                    mask[i / 8] |= 0x80 >> (i % 8);
            } else {
                mask = parse(m);
            }
            // An IPv4 address with an IPv6 mask, or the other way round, is refused.
            if (mask.length != addr.length)
                throw new IllegalArgumentException();
            return ArrayUtils.concatenate(addr, mask);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException(s);
        }
    }

    private static byte[] parse(String s) {
        // Text without a ':' is read as IPv4.
        if (s.indexOf(':') < 0) {
            // The -1 keeps empty trailing fields, so "1.2.3." counts four parts and then fails on
            // the empty one.
            String[] p = s.split("\\.", -1);
            if (p.length != 4)
                throw new IllegalArgumentException();
            byte[] r = new byte[4];
            for (int i = 0; i < 4; i++) {
                int v = Integer.parseInt(p[i]);
                // parseInt accepts a sign. "-1" fails the range test, and "+1" is refused here.
                if (v < 0 || v > 255 || p[i].startsWith("+"))
                    throw new IllegalArgumentException();
                r[i] = (byte) v;
            }
            return r;
        }
        // Only the first "::" is the gap. A second one leaves an empty group, which put refuses.
        int gap = s.indexOf("::");
        String[] head = groups(gap < 0 ? s : s.substring(0, gap));
        String[] tail = gap < 0 ? new String[0] : groups(s.substring(gap + 2));
        // Without "::" all eight groups are needed. With it, the gap stands for at least one zero
        // group, so at most seven are given.
        if (gap < 0 ? head.length != 8 : head.length + tail.length > 7)
            throw new IllegalArgumentException();
        byte[] r = new byte[16];
        for (int i = 0; i < head.length; i++)
            put(r, i, head[i]);
        for (int i = 0; i < tail.length; i++)
            put(r, 8 - tail.length + i, tail[i]);
        return r;
    }

    private static String[] groups(String s) {
        return s.length() == 0 ? new String[0] : s.split(":", -1);
    }

    private static void put(byte[] r, int group, String hex) {
        // One to four hex digits, so each group fits in 16 bits.
        if (hex.length() < 1 || hex.length() > 4 || hex.startsWith("+"))
            throw new IllegalArgumentException();
        int v = Integer.parseInt(hex, 16);
        r[2 * group] = (byte) (v >> 8);
        r[2 * group + 1] = (byte) v;
    }

    /**
     * The text form of 4, 8, 16 or 32 address octets; other lengths are shown in hex.
     */
    public static String ipAddrToString(byte[] addr) {
        int n = addr.length;
        // 8 and 32 octets are an address followed by its mask, shown as "addr/mask".
        if (n == 8 || n == 32)
            return ipAddrToString(ArrayUtils.subarray(addr, 0, n / 2)) + "/"
                + ipAddrToString(ArrayUtils.subarray(addr, n / 2, n / 2));
        StringBuffer buf = new StringBuffer();
        if (n == 4) {
            for (int i = 0; i < 4; i++)
                buf.append(i > 0 ? "." : "").append(addr[i] & 0xff);
        } else if (n == 16) {
            for (int i = 0; i < 16; i += 2)
                buf.append(i > 0 ? ":" : "").append(Integer.toHexString((addr[i] & 0xff) << 8 | (addr[i + 1] & 0xff)));
        } else {
            // Any other length is shown as hex octets joined by ':'.
            buf.append(ArrayUtils.toHex(addr, ':'));
        }
        return buf.toString();
    }
}
