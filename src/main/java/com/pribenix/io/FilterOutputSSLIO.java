/*
 * A pass-through OutputSSLIO that forwards every call to the stream it wraps. Subclasses override
 * write or close and reach the next stream through out.
 */
package com.pribenix.io;

import java.io.IOException;

/**
  * This is an OutputSSLIO that passes all calls on to the OutputSSLIO
  * it wraps.
  */
public class FilterOutputSSLIO implements OutputSSLIO
{
    public FilterOutputSSLIO( OutputSSLIO out )
    {
        this.out = out;
    }

    public void close() throws IOException
    {
        out.close();
    }


    public boolean isOpen()
    {
        return out.isOpen();
    }

    public int write( byte[] b ) throws IOException
    {
        return out.write(b);
    }

    public int write( byte[] b, int off, int len ) throws IOException
    {
        return out.write(b, off, len );
    }

    public void flush() throws IOException {
        out.flush();
    }

    public boolean hasPendingBytes() {
        return out.hasPendingBytes();
    }

    /**
     * Protected so that subclasses can bypass their own overrides and call the next stream
     * directly.
     */
    protected OutputSSLIO out;
}
