/*
 * Adapts an InputStream to InputSSLIO by forwarding reads, available and close. The open flag is
 * tracked only by this object.
 */
package com.pribenix.io;

import java.io.IOException;
import java.io.InputStream;

/**
 Class implementing the <CODE>InputSSLIO</CODE> interface using an
 underlying <CODE>InputStream</CODE>.
*/
public final class InputSSLIOStream implements InputSSLIO {
    private InputStream in;
    private boolean isOpen = true;

    public InputSSLIOStream( InputStream in )
    {
        this.in = in;
    }

    public boolean isOpen()
    {
        return isOpen;
    }

    public void close() throws IOException
    {
        // Cleared before in.close, so isOpen reports false even if the underlying close throws.
        isOpen = false;
        in.close();
    }

    public int available() throws IOException
    {
        return in.available();
    }

    public int read( byte[] b ) throws IOException
    {
        // Returns the InputStream result, including -1 at end of stream.
        return in.read( b );
    }

    public int read( byte[] b, int off, int len ) throws IOException
    {
        return in.read( b, off, len );
    }
}
