/*
 * Runs the bytes read from the wrapped InputSSLIO through a Cipher. Each read first drains cipher
 * output left over in remaining. When nothing is left, it reads up to len bytes from in and passes
 * them to update, or to doFinal once at end of input. It then stores the output and recurses to
 * copy it out. done ensures doFinal runs once, and later end-of-input reads return -1.
 */
package com.pribenix.io;

import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
  * A cipher implementation of InputSSLIO
  */

public class CipherInputSSLIO implements InputSSLIO {
    public CipherInputSSLIO( Cipher cipher, InputSSLIO in )
    {
        this.cipher = cipher;
        this.in = in;
    }

    /**
     * The wrapped stream is not closed here.
     */
    public void close() throws IOException {
    }

    public boolean isOpen()
    {
        return true;
    }

    public int available() throws IOException
    {
        return 0;
    }

    public int read( byte[] b ) throws IOException
    {
        return read( b, 0, b.length );
    }

    public int read( byte[] b, int off, int len ) throws IOException
    {
        if (remaining != null) {
            // For example, with 20 bytes pending and len 8, it copies 8, keeps the other 12 in a
            // new array and returns 8.
            int toCopy = (remaining.length > len) ? len : remaining.length;
            System.arraycopy( remaining, 0, b, off, toCopy );
            if (toCopy == remaining.length) {
                remaining = null;
            } else {
                byte[] newRemaining = new byte[remaining.length - toCopy];
                System.arraycopy( remaining, toCopy, newRemaining, 0, remaining.length - toCopy );
                remaining = newRemaining;
            }
            return toCopy;
        }

        byte[] input = new byte[len];
        int read = in.read( input );
        // Nothing is available from in yet, so 0 is passed on rather than treated as end of input.
        if (read == 0) return 0;
        
        byte[] output = null;
        if (read == -1) {
            // If it's already done, pass on the return value of -1
            if (done) return -1;

            // Set before doFinal, so the next -1 from in is passed straight through.
            done = true;
            try {
                output = cipher.doFinal();
            } catch (BadPaddingException bpe) {
                throw new IOException(bpe.getMessage());
            } catch (IllegalBlockSizeException ibse) {
                throw new IOException(ibse.getMessage());
            }
        } else {
            output = cipher.update( input, 0, read );
        }

        // The cipher can hold back a partial block and produce nothing, so 0 is returned and the
        // caller must read again.
        if (output == null || output.length == 0)
            return 0;

        remaining = output;
        // remaining is now non-null, so the recursive call copies out and returns without reading
        // again.
        return read(b, off, len);
    }

    private Cipher cipher;
    private InputSSLIO in;
    
    private byte[] remaining = null;
    private boolean done = false;
}
