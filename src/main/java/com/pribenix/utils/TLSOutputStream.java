package com.pribenix.utils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Class used for an OutputStream that is to be used for TLS writing.
 */
public class TLSOutputStream extends OutputStream
{

    // the output stream that we are wrapping
    private OutputStream outputStream;

    /**
     * Constructs an output stream based on an original
     * output stream.
     */
    public TLSOutputStream (OutputStream outputStream)
    {
        this.outputStream = outputStream;
    }


    /**
     * Write a byte
     */
    public synchronized void write (int value) throws IOException
    {
        // Only the low 8 bits of value are written, which is what the unsigned writers below rely
        // on.
        outputStream.write (value);
    }


    /**
     * Write an array of bytes
     */
    public synchronized void write (byte[] array) throws IOException
    {
        outputStream.write (array);
    }


    /**
     * Flush the output stream
     */
    public synchronized void flush () throws IOException
    {
        outputStream.flush ();
    }


    /**
     * Close the output stream
     */
    public synchronized void close () throws IOException
    {
        outputStream.close ();
    }


    /**
     * Write a 8 bit unsigned integer
     */
    public synchronized void writeUInt8 (int value)
        throws IOException
    {
        write (value);
    }


    /**
     * Write a 16 bit unsigned integer
     */
    public synchronized void writeUInt16 (int value)
        throws IOException
    {
        // Writing value>>8 and then value emits big-endian, relying on write keeping the low 8
        // bits. For 258 this writes 0x01 then 0x02.
        write (value>>8);
        write (value);
    }


    /**
     * Write a 24 bit unsigned integer
     */
    protected void writeUInt24 (int value)
        throws IOException
    {
        // Any bits above 24 are dropped without an error, so callers must keep value within
        // 0..0xFFFFFF.
        write (value>>16);
        write (value>>8);
        write (value);
    }


    /**
     * Write a 32 bit unsigned integer
     */
    public synchronized void writeUInt32 (long value)
        throws IOException
    {
        // Writes the 4 bytes most significant first. Any bits above 32 in the long are dropped.
        write ((int) (value >> 24));
        write ((int) (value >> 16));
        write ((int) (value >> 8));
        write ((int) value);
    }


    /**
     * Write an 8 bit length array
     */
    public synchronized void writeUInt8Array (byte[] array)
        throws IOException
    {
        // Null and empty arrays are both encoded as a zero length with no body, so a reader cannot
        // tell them apart.
        if (array == null || array.length == 0)
        {
            writeUInt8 (0);
        }
        else if (array.length > 0xFF)
        {
            // A length prefix of one byte cannot hold more than 255, so larger arrays are refused
            // before anything is written.
            throw new IOException (UtilsLogFacility.getString (
                "Utils_TLSArrayToLong", new Object[] {
                new Integer (array.length), new Integer (0xFF)}));
        }
        else
        {
            writeUInt8 (array.length);
            write (array);
        }
    }


    /**
     * Write a 16 bit length array
     */
    public synchronized void writeUInt16Array (byte[] array)
        throws IOException
    {
        if (array == null || array.length == 0)
        {
            writeUInt16 (0);
        }
        else if (array.length > 0xFFFF)
        {
            throw new IOException (UtilsLogFacility.getString (
                "Utils_TLSArrayToLong", new Object[] {
                new Integer (array.length), new Integer (0xFFFF)}));
        }
        else
        {
            writeUInt16 (array.length);
            write (array);
        }
    }


    /**
     * Write a 24 bit length array
     */
    public synchronized void writeUInt24Array (byte[] array)
        throws IOException
    {
        if (array == null || array.length == 0)
        {
            writeUInt24 (0);
        }
        else if (array.length > 0xFFFFFF)
        {
            throw new IOException (UtilsLogFacility.getString (
                "Utils_TLSArrayToLong", new Object[] {
                new Integer (array.length), new Integer (0xFFFFFF)}));
        }
        else
        {
            writeUInt24 (array.length);
            write (array);
        }
    }


    /**
     * Write a 32 bit length array
     */
    public synchronized void writeUInt32Array (byte[] array)
        throws IOException
    {
        // There is no upper-bound check here, because an array length is an int and always fits in
        // 32 unsigned bits.
        if (array == null || array.length == 0)
        {
            writeUInt32 (0);
        }
        else
        {
            writeUInt32 (array.length);
            write (array);
        }
    }

}
