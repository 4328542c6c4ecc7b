package com.pribenix.io;

import java.io.IOException;

/**
  * This is an InputSSLIO that passes all calls on to the InputSSLIO
  * it wraps.
  */
public class FilterInputSSLIO implements InputSSLIO
{
    /**
     * The base class for filters; every call goes straight to the wrapped stream.
     */
    public FilterInputSSLIO( InputSSLIO in )
    {
        // in is not checked; a null stream fails on the first call.
        this.in = in;
    }

    public void close() throws IOException
    {
        in.close();
    }

    public boolean isOpen()
    {
        return in.isOpen();
    }

    public int available() throws IOException
    {
        return in.available();
    }

    public int read( byte[] b ) throws IOException
    {
        // Forwarded as the one-argument read. A subclass that overrides only the three-argument
        // form does not see these calls.
        return in.read(b);
    }

    public int read( byte[] b, int off, int len ) throws IOException
    {
        return in.read(b, off, len );
    }

    /**
     * The previous stream in the chain; subclasses read through it.
     */
    protected InputSSLIO in;
}
