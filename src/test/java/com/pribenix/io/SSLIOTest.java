/*
 * Checks the stream filters end to end. The digesting reader and writer must hand on every byte of
 * a 1000-byte pattern unchanged while feeding all of it to their digests and, on the read side, a
 * signature. The constraint reader, given nested byte limits, must refuse a read beyond the
 * innermost limit and refuse a new limit larger than what the outer one has left.
 */
package com.pribenix.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;

import org.junit.Test;

/**
 * Digest filters pass the data on unchanged and digest all of it; the constraint filter refuses
 * reads past its limit.
 */
public class SSLIOTest {

    /**
     * Fixed test content: each byte is i * 7 cut to its low eight bits, so index 40 gives 280 and
     * stores 24.
     */
    private static final byte[] DATA = new byte[1000];
    static {
        for (int i = 0; i < DATA.length; i++)
            DATA[i] = (byte) (i * 7);
    }

    @Test
    public void digestOfDataPassedThroughEqualsDigestOfWhole() throws Exception {
        byte[] whole = MessageDigest.getInstance("SHA-256").digest(DATA);

        MessageDigest in = MessageDigest.getInstance("SHA-256");
        KeyPair kp = KeyPairGenerator.getInstance("EC").generateKeyPair();
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(kp.getPrivate());
        DigestInputSSLIO din = new DigestInputSSLIO(new InputSSLIOStream(new ByteArrayInputStream(DATA)));
        din.setMessageDigests(new MessageDigest[] {in});
        din.addSignature(signer);
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        byte[] buf = new byte[77];
        // Reads land at offset 3 of a 77-byte buffer, at most 70 bytes at a time, so the 1000
        // bytes take at least 15 reads and the offset is honoured on each.
        for (int n; (n = din.read(buf, 3, 70)) != -1; )
            copy.write(buf, 3, n);
        assertArrayEquals(DATA, copy.toByteArray());
        assertArrayEquals(whole, in.digest());
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(kp.getPublic());
        verifier.update(DATA);
        // The signer saw the bytes as they passed through the filter, so its signature must verify
        // over the whole content.
        assertTrue(verifier.verify(signer.sign()));

        MessageDigest out = MessageDigest.getInstance("SHA-256");
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        DigestOutputSSLIO dout = new DigestOutputSSLIO(new MessageDigest[] {out}, new OutputSSLIOStream(sink));
        dout.write(DATA, 0, 333);
        // The remaining 667 bytes go through the whole-array write, so both write forms feed the
        // digest.
        dout.write(java.util.Arrays.copyOfRange(DATA, 333, DATA.length));
        dout.flush();
        assertArrayEquals(DATA, sink.toByteArray());
        assertArrayEquals(whole, out.digest());
    }

    @Test
    public void constraintRefusesReadsPastLimit() throws Exception {
        ConstraintInputSSLIO in = new ConstraintInputSSLIO(new InputSSLIOStream(new ByteArrayInputStream(DATA)));
        in.addConstraint(10);
        in.addConstraint(4);
        // With an outer limit of 10 and an inner limit of 4, these four bytes fit and use up the
        // inner limit.
        assertEquals(4, in.read(new byte[4]));
        try {
            in.read(new byte[1]);
            fail("read past the inner limit");
        } catch (IOException e) {
        }
        // Dropping the inner limit leaves the outer one with 6 of its 10 bytes, which the next
        // read takes in full; after that not even a 1-byte limit may be added.
        in.removeLastConstraint();
        assertEquals(6, in.read(new byte[6], 0, 6));
        try {
            in.addConstraint(1);
            fail("constraint beyond the outer limit");
        } catch (IOException e) {
        }
    }
}
