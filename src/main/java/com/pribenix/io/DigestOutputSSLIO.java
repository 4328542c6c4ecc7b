package com.pribenix.io;

import java.io.IOException;
import java.security.MessageDigest;

/**
  * This is an OutputSSLIO that also computes a digest as it passes data along
  * to the next one in the chain.
  */
public class DigestOutputSSLIO extends FilterOutputSSLIO {
    public DigestOutputSSLIO( MessageDigest[] dig, OutputSSLIO out ) {
        // The buffering wrapper lets the digested bytes match what is eventually written.
        super(new BufferingOutputSSLIO(out));
        this.dig = dig;
    }

    public DigestOutputSSLIO( OutputSSLIO out ) {
        this(null, out);
    }

    public void setDigest( MessageDigest[] dig ) {
        this.dig = dig;
    }

    public int write( byte[] b ) throws IOException {
        // The digests must be set first; the one-argument constructor leaves them null.
        for (int i=0;i<dig.length;i++)
            dig[i].update(b);

        return super.write( b );
    }

    public int write( byte[] b, int off, int len ) throws IOException {
        for (int i=0;i<dig.length;i++)
            dig[i].update(b, off, len);

        return super.write( b, off, len );
    }

    protected MessageDigest[] dig;
}
