/*
 * Checks that a CompressedInputSSLIO reading plain data and a CompressedOutputSSLIO writing it
 * back form a round trip, with zlib supplied by anonymous subclasses. Reading from the input side
 * yields compressed chunks. Each chunk is kept to measure the size and also written to the output
 * side, which decompresses into a byte buffer. endWriting and flush finish the output before the
 * result is compared.
 */
package com.pribenix.io;

import static org.junit.Assert.*;

import com.pribenix.cms.CompressionAlgorithmIdentifier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.junit.Test;

/** Compressed SSLIO streams, given zlib by subclasses, round-trip the data. */
public class CompressedInputSSLIOTest {

    @Test
    public void zlibRoundTrip() throws Exception {
        byte[] data = new byte[50000];
        // Each 251-byte period holds 200 'a' bytes followed by 51 bytes taken from the index, so
        // the data compresses well.
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i % 251 < 200 ? 'a' : i);
        CompressionAlgorithmIdentifier zlib = new CompressionAlgorithmIdentifier("ZLIB");
        final Deflater def = new Deflater();
        CompressedInputSSLIO in = new CompressedInputSSLIO(zlib, new InputSSLIOStream(new ByteArrayInputStream(data))) {
            public byte[] compress(byte[] b, int off, int len) {
                def.setInput(b, off, len);
                // drain collects whatever the deflater has ready; before finish, it may return an
                // empty array while input stays buffered.
                return drain();
            }
            public byte[] compressFinal() {
                // finish lets the deflater emit the remaining data and the stream's end, which
                // decompressFinal checks for.
                def.finish();
                return drain();
            }
            byte[] drain() {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // deflate returns 0 once it needs more input or has no more output, which ends the
                // loop.
                for (int n; (n = def.deflate(buf)) > 0; )
                    out.write(buf, 0, n);
                return out.toByteArray();
            }
        };
        final Inflater inf = new Inflater();
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        CompressedOutputSSLIO out = new CompressedOutputSSLIO(zlib, new OutputSSLIOStream(plain)) {
            public byte[] decompress(byte[] b, int off, int len) throws IOException {
                inf.setInput(b, off, len);
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                try {
                    for (int n; (n = inf.inflate(buf)) > 0; )
                        o.write(buf, 0, n);
                } catch (DataFormatException e) {
                    // Malformed zlib data surfaces as an IOException.
                    throw new IOException(e.toString());
                }
                return o.toByteArray();
            }
            public byte[] decompressFinal() throws IOException {
                // An inflater that has not finished means the zlib stream ended early; when it has
                // finished, nothing more is returned.
                if (!inf.finished())
                    throw new IOException("truncated zlib stream");
                return null;
            }
        };
        assertSame(zlib, out.getCompressionAlgorithmIdentifier());
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buf = new byte[1000];
        // Compressed chunks of up to 1000 bytes are read until -1, and each goes both to packed
        // and to out.
        for (int n; (n = in.read(buf, 0, buf.length)) != -1; ) {
            packed.write(buf, 0, n);
            out.write(buf, 0, n);
        }
        // The output side is ended and flushed before plain is compared.
        out.endWriting();
        out.flush();
        // The compressed size must stay under 12500 bytes, a quarter of the 50000 input bytes.
        assertTrue(packed.size() < data.length / 4);
        assertArrayEquals(data, plain.toByteArray());
    }
}
