/*
 * Base for output streams that pass written bytes through subclass decompress and send the result
 * to a BufferingOutputSSLIO around the given stream. write handles each chunk, and endWriting
 * calls decompressFinal and writes its output. caID is kept for subclasses and callers and is not
 * used here.
 */
package com.pribenix.io;

import com.pribenix.cms.CompressionAlgorithmIdentifier;

import java.io.IOException;

/**
  * A compressed implementation of OutputSSLIO. 
  */

public abstract class CompressedOutputSSLIO extends FilterOutputSSLIO implements
GeneratingStream {
    public CompressedOutputSSLIO( CompressionAlgorithmIdentifier caID, OutputSSLIO out ) {
        super(new BufferingOutputSSLIO(out));
        this.caID = caID;
    }

    public CompressedOutputSSLIO( OutputSSLIO out ) {
        this(null, out);
    }

    /**
     * Replaces the stored CompressionAlgorithmIdentifier.
     */
    public void setCipher( CompressionAlgorithmIdentifier caID ) {
        this.caID = caID;
    }

    public CompressionAlgorithmIdentifier getCompressionAlgorithmIdentifier() {
        return caID;
    }

    public int write( byte[] b ) throws IOException
    {
        return write( b, 0, b.length );
    }

    public int write( byte[] b, int off, int len ) throws IOException
    {
        byte[] dst = decompress( b, off, len);
        if (dst != null && dst.length > 0) {
            int written = super.write(dst);
            // The buffering layer accepts the whole array, so any other count means the chain lost
            // data.
            if (written != dst.length)
                throw new IOException("Buffering error: wrote "+dst.length+
                  " bytes, only "+written+" bytes got written");
        }
        
        // Reports the input bytes consumed, not the length produced by decompress.
        return len;
    }

    public void startWriting() throws IOException
    {
        // Nothing needs to be done.
    }

    public void endWriting() throws IOException
    {
        byte[] dst = decompressFinal();
        if (dst != null && dst.length > 0) {
            super.write(dst);
        }
        
    }

    public abstract byte[] decompress( byte[] b, int off, int len ) throws IOException;
    public abstract byte[] decompressFinal() throws IOException;

    protected CompressionAlgorithmIdentifier caID;
}
