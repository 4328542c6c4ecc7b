/*
 * Runs written bytes through a Cipher and sends the output to a BufferingOutputSSLIO wrapped
 * around the given stream, which keeps and retries what the real output does not take at once.
 * write feeds cipher.update, and endWriting calls doFinal and writes the last bytes. A cipher must
 * be set through the constructor or setCipher before any write.
 */
package com.pribenix.io;

import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
  * A cipher implementation of OutputSSLIO. 
  */

public class CipherOutputSSLIO extends FilterOutputSSLIO implements
GeneratingStream {
    public CipherOutputSSLIO( Cipher cipher, OutputSSLIO out ) {
        super(new BufferingOutputSSLIO(out));
        this.cipher = cipher;
    }

    public CipherOutputSSLIO( OutputSSLIO out ) {
        this(null, out);
    }

    public void setCipher( Cipher cipher ) {
        this.cipher = cipher;
    }

    public Cipher getCipher() {
        return cipher;
    }

    public void close() throws IOException
    {
        // Closing does not call doFinal; endWriting must run first or the final cipher output is
        // never written.
        out.close();
    }

    public int write( byte[] b ) throws IOException
    {
        return write( b, 0, b.length );
    }

    public int write( byte[] b, int off, int len ) throws IOException
    {
        byte[] dst = cipher.update( b, off, len);
        if (dst != null && dst.length > 0) {
            int written = super.write(dst);
            // The buffering layer accepts the whole array, so any other count means the chain lost
            // data.
            if (written != dst.length)
                throw new IOException("Buffering error: wrote "+dst.length+
                  " bytes, only "+written+" bytes got written");
        }
        
        // Reports the input bytes consumed, not the cipher output length, which can differ because
        // of block buffering or padding.
        return len;
    }

    public void startWriting() throws IOException
    {
        // Nothing needs to be done.
    }

    public void endWriting() throws IOException
    {
        byte[] dst = null;
        try {
            dst = cipher.doFinal();
        } catch (BadPaddingException bpe) {
            throw new IOException(bpe.getMessage());
        } catch (IllegalBlockSizeException ibse) {
            throw new IOException(ibse.getMessage());
        }
        if (dst != null && dst.length > 0) {
            super.write(dst);
        }
        
    }

    private Cipher cipher;
}
