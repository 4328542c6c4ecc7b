package com.pribenix.utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class for reading data.
 */
public class StreamUtils
{

  // initial buffer size when reading a known number of bytes
  private static final int INITIAL_BUFFER_SIZE = 8192;

  /**
   * Private constructor prevents construction of this class.
   */
  private StreamUtils ()
  {
  }

  /**
   * Reads a guaranteed number of bytes.
   *
   * @param in the input stream to read from
   * @param length the number of bytes to read
   *
   * @exception IOException when the input stream cannot be read
   */
  public static byte[] readFully (InputStream in, int length) throws IOException
  {
    // The buffer starts at most 8192 bytes and grows only as data arrives, so a large claimed
    // length allocates memory only as bytes are actually read.
    byte[] result = new byte [Math.min (length, INITIAL_BUFFER_SIZE)];
    int offset = 0;
    while (offset < length)
    {
      if (offset == result.length)
      {
        // The buffer doubles but never exceeds length, so the returned array is always exactly
        // length bytes. For length 20000 the sizes go 8192, 16384, 20000. The long math avoids
        // overflow when doubling.
        int newLength = (int) Math.min ((long) length, 2L * result.length);
        byte[] grown = new byte [newLength];
        System.arraycopy (result, 0, grown, 0, offset);
        result = grown;
      }
      int readLen = in.read (result, offset, result.length - offset);
      // Reaching end of stream before length bytes throws an EOFException, so the caller never
      // gets a partial array.
      if (!(readLen > 0))
        throw new EOFException ();
      offset += readLen;
    }
    return result;
  }

  /**
   * Reads a guaranteed number of bytes.
   *
   * @param in the input stream
   * @param result the array in which to place the read bytes
   *
   * @exception IOException when the input stream cannot be read
   */
  public static void readFully (
    InputStream in, byte[] result) throws IOException
  {
    readFully (in, result, 0, result.length);
  }

  /**
   * Reads a guaranteed number of bytes.
   *
   * @param in the input stream
   * @param result the array in which to place the read bytes
   * @param offset the offset in the buffer at which to place the bytes
   * @param length the number of bytes to read
   *
   * @exception IOException when the input stream cannot be read
   */
  public static void readFully (
    InputStream in, byte[] result, int offset, int length) throws IOException
  {
    while (length > 0)
    {
      int readLen = in.read (result, offset, length);
      if (!(readLen > 0))
        break;
      offset += readLen;
      length -= readLen;
    }

    // A stream that ends early leaves the bytes already read in result and then throws.
    if (length > 0)
      throw new EOFException ();
  }

  /**
   * Reads all bytes up to end-of-stream.
   *
   * @param in the input stream
   *
   * @exception IOException when the input stream cannot be read
   */
  public static byte[] readAll (InputStream in) throws IOException
  {
    byte[] result = new byte[5000];
    int    resultLen = 0;
    int    readLen;

    // The loop ends at end of stream. It also ends on a zero-byte read, which can only happen when
    // the buffer has no space left.
    while ((readLen = in.read (result, resultLen, result.length-resultLen)) > 0)
    {
      resultLen += readLen;
      // The buffer grows by 5000 whenever the free space is smaller than the last read. This keeps
      // space available for the next read.
      if (result.length - resultLen < readLen)
        result = ArrayUtils.expand (result, result.length + 5000);
    }

    return ArrayUtils.trim (result, resultLen);
  }

  /**
   * Reads all bytes up to end-of-stream.
   *
   * @param in the input stream
   * @param result the array in which to place the read bytes
   *
   * @return the number of bytes read
   * @exception IOException when the input stream cannot be read
   */
  public static int readAll (InputStream in, byte[] result) throws IOException
  {
    return readAll (in, result, 0);
  }

  /**
   * Reads all bytes up to end-of-stream.
   *
   * @param in the input stream
   * @param result the array in which to place the read bytes
   * @param offset the offset in the buffer at which to place the bytes
   *
   * @return the number of bytes read
   * @exception IOException when the input stream cannot be read
   */
  public static int readAll (
    InputStream in, byte[] result, int offset) throws IOException
  {
    int readLen;
    int resultLen = offset;

    // Reading stops silently when the array is full, so any further stream data is left unread and
    // is not reported.
    while (resultLen < result.length &&
           ((readLen = in.read (
              result, resultLen, result.length - resultLen)) > 0))
    {
      resultLen += readLen;
    }
    // The return value counts only the bytes placed from offset onward.
    return resultLen - offset;
  }
}
