package com.pribenix.utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Class used for an InputStream that is to be used for TLS reading.
 */
public class TLSInputStream extends InputStream
{

    // the input stream that we are wrapping
    private InputStream inputStream;

    /**
     * Constructs an input stream based on an original
     * input stream.
     */
    public TLSInputStream (InputStream inputStream)
    {
        this.inputStream = inputStream;
    }


    /**
     * Read a byte
     */
    public synchronized int read () throws IOException
    {
        // End of stream is reported by an exception rather than -1, so callers never see -1 from
        // this stream.
        int result = inputStream.read ();
        if (result == -1)
            throw new EOFException ("End of data.");
        return (result);
    }


    /**
     * Read an array of bytes
     */
    public synchronized int read (byte[] bytes) throws IOException
    {
      return read (bytes, 0, bytes.length);
    }


    /**
     * Read an array of bytes
     */
    public synchronized int read (byte[] bytes, int offset, int length)
        throws IOException
    {
      // This either fills the whole requested range or throws an EOFException, so the return value
      // is always length.
      StreamUtils.readFully (inputStream, bytes, offset, length);
      return length;
    }


    /**
     * Obtain the number of available bytes
     */
    public synchronized int available () throws IOException
    {
        return (inputStream.available ());
    }


    /**
     * Close the input stream
     */
    public synchronized void close () throws IOException
    {
        inputStream.close ();
    }


    /**
     * Mark the current position
     */
    public synchronized void mark (int readLimit)
    {
        inputStream.mark (readLimit);
    }


    /**
     * Reset to the marked position
     */
    public synchronized void reset ()
        throws IOException
    {
        inputStream.reset ();
    }


    /**
     * Test whether mark is supported
     */
    public synchronized boolean markSupported ()
    {
        return (inputStream.markSupported ());
    }


    /**
     * Read a 8 bit unsigned integer
     */
    public synchronized int readUInt8 ()
        throws IOException
    {
        int result = read ();
        if (result < 0)
            throw new EOFException ();
        return (result);
    }


    /**
     * Read a 16 bit unsigned integer
     */
    public synchronized int readUInt16 ()
        throws IOException
    {
        int high = read ();
        int low = read ();
        // This check never fires because read() throws rather than returning a negative value. It
        // is kept for the same EOF contract.
        if ((high|low)<0)
            throw new EOFException ();
        // The value is big-endian, so the bytes 0x01 0x02 give 258.
        return ((high << 8) | low);
    }


    /**
     * Read a 24 bit unsigned integer
     */
    public synchronized int readUInt24 ()
        throws IOException
    {
        int high = readUInt16 ();
        int low = read ();
        if (low<0)
            throw new EOFException ();
        // The 16 high bits are shifted by 8: for the bytes 0x01 0x02 0x03, 0x0102 << 8 | 0x03
        // gives 66051.
        return ((high << 8) | low);
    }


    /**
     * Read a 32 bit unsigned integer
     */
    public synchronized long readUInt32 ()
        throws IOException
    {
        int high = readUInt16 ();
        int low = readUInt16 ();
        // A long is used so that values up to 0xFFFFFFFF stay unsigned.
        return (((long)high) << 16) | ((long)low);
    }


    /**
     * Read an 8 bit length array
     */
    public synchronized byte[] readUInt8Array ()
        throws IOException
    {
        int length = readUInt8 ();
        // The body is read from the wrapped stream directly, bypassing the EOF-throwing read, and
        // a short body still throws an EOFException. A length of 0 returns an empty array.
        return StreamUtils.readFully (inputStream, length);
    }


    /**
     * Read a 16 bit length array
     */
    public synchronized byte[] readUInt16Array ()
        throws IOException
    {
        int length = readUInt16 ();
        return StreamUtils.readFully (inputStream, length);
    }


    /**
     * Read a 24 bit length array
     */
    public synchronized byte[] readUInt24Array ()
        throws IOException
    {
        int length = readUInt24 ();
        return StreamUtils.readFully (inputStream, length);
    }


    /**
     * Read a 32 bit length array
     */
    public synchronized byte[] readUInt32Array ()
        throws IOException
    {
        long length = readUInt32 ();
        // Java arrays are indexed by int, so lengths above 2^31-1 are rejected before any
        // allocation.
        if (length > Integer.MAX_VALUE)
            throw new IOException (UtilsLogFacility.getString (
                "Utils_TLSLengthToLong", new Object[] {new Long (length)}));
        return StreamUtils.readFully (inputStream, (int)length);
    }

}
