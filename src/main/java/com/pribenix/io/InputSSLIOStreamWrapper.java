package com.pribenix.io;

import java.io.IOException;
import java.io.InputStream;

/**
 *  A wrapper class for converting an InputSSLIO object into an input stream.
 */
public class InputSSLIOStreamWrapper extends InputStream 
{
	/**
	 * The wrapped source. close() is not overridden, so closing this stream leaves it open.
	 */
	private InputSSLIO in;

     /**
      * Constructor for the InputSSLIOStreamWrapper class.
      * @param in - The InputSSLIO to wrap.
      */
     public InputSSLIOStreamWrapper(InputSSLIO in)
	{
          this.in = in;
     }

     /**
     * Method available - returns how many bytes can be read from the wrapped
     * InputSSLIO without blocking.
     *
     * @return int - The number of bytes that can be read.
     * @see java.io.InputStream
     **/
     public int available() throws IOException 
	{
          return in.available();
     }

     /**
      * Reads a single byte from the underlying I/O stream.
      * @return int - The next byte of data read from the stream, or -1 at the end of the stream.
      * @exception IOException - Thrown if any errors occur while reading from the stream.
	 * @see java.io.InputStream
	 */
     public int read() throws IOException 
	{
		// Each call allocates a one-byte buffer and reads through read(byte[]).
		byte[] b = new byte[1];
		// The mask turns a byte such as 0xFF, which is -1 as a Java byte, into 255. That way only
		// end of stream yields -1.
		if (read(b) != -1)
			return (b[0] & 0xff);
		return -1;
	}

     /**
      * Read a block of bytes from the stream into a byte array.
      * @param b - The byte array to use.
      * @return - int - The number of bytes read from the stream.
      * @exception IOException - Thrown if any errors occur while reading from the stream.
      * @see java.io.InputStream
      */
     public int read(byte[] b) throws IOException 
	{
		// Calls the wrapped object's single-array read rather than read(b,0,b.length). A subclass
		// overriding only the three-argument form therefore does not change this path or read().
		return in.read(b);
	}

     /**
      * Reads a block of bytes from the stream to a byte array.
      * @param b - The byte array to use.
      * @param offset - The index to begin copying into.
      * @param len - The number of bytes to copy.
      * @return int - The number of bytes copied.
      * @exception IOException - Thrown if any errors occur while reading from the stream.
      * @see java.io.InputStream
      */
     public int read(byte[] b, int offset, int len) throws IOException 
	{
          return in.read(b,offset,len);
     }

}
