package com.pribenix.io;

import java.io.IOException;

/**
 * Defines an interface that should be followed by all input
 * streams which want to support extensions to the security
 * stream classes. Unlike an InputStream, a read may return 0 when
 * no data is available yet.
 * @see FilterInputSSLIO
 * @see OutputSSLIO
 */
public interface InputSSLIO
{
  /**
  * Reads bytes into the whole of a byte array.
  * @param b - The buffer to fill.
  * @return int - The number of bytes read, 0 if none is available yet, -1 at the end of the data.
  * @exception IOException - Thrown if any errors occur while reading from the stream.
  */
	public int read(byte [] b) throws IOException;

 /**
  * Reads up to length bytes into a byte array, beginning at offset.
  * @param b - The buffer to fill.
  * @param offset - The index at which to store the first byte.
  * @param length - The largest number of bytes to read.
  * @return int - The number of bytes read, 0 if none is available yet, -1 at the end of the data.
  * @exception IOException - Thrown if any errors occur while reading from the stream.
  */
	public int read(byte [] b, int offset, int length) throws IOException;

  /**
  * The number of bytes that can be read now without waiting.
  * @exception IOException - Thrown if any errors occur while checking the stream.
  */
	public int available() throws IOException;

    /**
    * Flag which returns wether or not this stream is currently open.
    * @return boolean - true = stream open: false = stream closed.
    */
	public boolean isOpen();

    /**
    * Close the current stream.
    * @exception IOException - Thrown if any errors occur while closing the stream.
    */
	public void close() throws IOException;
}
