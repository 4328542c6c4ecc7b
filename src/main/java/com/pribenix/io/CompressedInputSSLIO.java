/*
 * Base for input streams that transform data through subclass compress and compressFinal. read
 * first drains leftover output in remaining. Otherwise it reads up to len bytes from in and
 * compresses them, or calls compressFinal once at end of input, then stores the result and
 * recurses to copy it out. compressionDone keeps compressFinal to a single call.
 */
package com.pribenix.io;

import com.pribenix.cms.CompressionAlgorithmIdentifier;

import java.io.IOException;

/**
  * A compressed implementation of InputSSLIO
  */

public abstract class CompressedInputSSLIO implements InputSSLIO {
    public CompressedInputSSLIO( CompressionAlgorithmIdentifier caID,
InputSSLIO in )
    {
        this.caID = caID;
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
        if (remaining != null)
        {
            // For example, with 30 bytes pending and len 10, it copies 10, shifts the other 20
            // into a new array and returns 10.
            int toCopy = (remaining.length > len) ? len : remaining.length;
            System.arraycopy( remaining, 0, b, off, toCopy );
            if (toCopy == remaining.length)
            {
                remaining = null;
            }
            else
            {
                byte[] newRemaining = new byte[remaining.length-toCopy];
                System.arraycopy( remaining, toCopy, newRemaining, 0, remaining.length - toCopy );
                remaining = newRemaining;
            }
            return toCopy;
        }

        byte[] input = new byte[len];
        int read = in.read( input );
        // A read of 0 from in is passed on without calling compress.
        if (read == 0) return 0;
        
        byte[] output = null;
        if (read == -1)
        {
            // If it's already done, pass on the return value of -1
            if (compressionDone) return -1;
            // Set before compressFinal, so the next -1 from in returns -1 without a second final
            // call.
            compressionDone = true;
            output = compressFinal();
        }
        else
        {
            output = compress( input, 0, read );
        }

        // An empty or null result gives 0 rather than -1, so the caller must keep reading.
        if (output == null || output.length == 0)
            return 0;

        remaining = output;
        return read(b, off, len);
    }

    /**
     * compress may return null or an empty array while it buffers input; compressFinal returns
     * whatever is still held.
     */
    public abstract byte[] compress( byte[] input, int off, int len ) throws IOException;
    public abstract byte[] compressFinal() throws IOException;

    protected CompressionAlgorithmIdentifier caID;
    protected InputSSLIO in;
    
    protected byte[] remaining = null;
    protected boolean compressionDone = false;
}
