package com.pribenix.io;

import java.io.IOException;

/**
 * Defines an interface that should be followed by all output
 * streams which want to support extensions to the security
 * stream classes.
 * @see FilterOutputSSLIO
 * @see SignatureOutputSSLIO
 */
public interface OutputSSLIO
{
  /**
  * Writes a byte array into the data buffer for output.
  * @param b - The byte array to be written.
  * @return int - The number of bytes written.
  * @exception IOException - Thrown if any errors occur while writing to the stream.
  */
	public int write(byte [] b) throws IOException;

 /**
  * Writes a byte array into the data buffer for output, beginning at offset and for length bytes.
  * @param b - The byte array to be written.
  * @param offset - The index offset to begin copying.
  * @param length - The number of bytes to copy.
  * @return int - The number of bytes written.
  * @exception IOException - Thrown if any errors occur while writing to the stream.
  */
	public int write(byte [] b, int offset, int length) throws IOException;

  /**
  * Forces any buffered data to be sent to the opposite side.
  * @exception IOException - Thrown if any errors occur while writing to the stream.
  */
	public void flush() throws IOException;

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
	/**
	 * Tell the caller whether this stream still holds pending bytes.
	 * @return boolean - true if there are pending bytes, false otherwise.
	 */
	public boolean hasPendingBytes();
}
