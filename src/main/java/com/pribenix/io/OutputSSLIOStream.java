package com.pribenix.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class adapts a java.io.OutputStream to the OutputSSLIO interface.
 * @see java.io.OutputStream
 */
public final class OutputSSLIOStream implements OutputSSLIO
{
  /**
   * Closed by close() but never flushed by flush(). Data this OutputStream buffers stays there
   * until it is closed.
   */
  private OutputStream out;
  /**
   * Cleared before the wrapped stream is closed, so isOpen() reports false even if that close
   * throws. The write methods do not check it.
   */
  private boolean isOpen = true;

   /**
    * Constructor for the OutputSSLIOStream class.  Use the underlying OutputStream as the output for the stream.
    * @param  out - The OutputStream to use as output.
    */
   public OutputSSLIOStream(OutputStream out)
     { this.out = out; }

  /**
  * Writes a byte array into the data buffer for output.
  * @param b - The byte array to be written.
  * @return int - The number of bytes written.
  * @exception IOException - Thrown if any errors occur while writing to the stream.
  */
  public int write(byte [] b) throws IOException
    { return write(b,0,b.length); }

  /**
  * Writes a byte array into the data buffer for output, beginning at offset and for length bytes.
  * @param b - The byte array to be written.
  * @param offset - The index offset to begin copying.
  * @param length - The number of bytes to copy.
  * @return int - The number of bytes written.
  * @exception IOException - Thrown if any errors occur while writing to the stream.
  */
  public int write(byte [] b, int offset, int length) throws IOException
  {
    // OutputStream.write either writes all length bytes or throws, so length is returned as the
    // count.
    out.write(b,offset,length);
    return length;
  }

  /**
  * Forces any buffered data to be sent to the opposite side.  Does nothing for this class.
  */
  public void flush() {}

 /**
  * Flag which returns wether or not this stream is currently open.
  * @return boolean - true = stream open: false = stream closed.
  */
  public boolean isOpen()
    { return isOpen; }

 /**
  * Close the current stream.
  * @exception IOException - Thrown if any errors occur while closing the stream.
  */
  public void close() throws IOException
    { this.isOpen = false; this.out.close(); }

  /**
   * This class buffers nothing itself, so it never has pending bytes.
   */
  public boolean hasPendingBytes() {
	  return false;
  }
}
