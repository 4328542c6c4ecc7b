package com.pribenix.pkix.pkix1explicit.util;

import com.pribenix.asn.AsnLen;
import com.pribenix.asn.AsnTag;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Decorator for an <code>InputStream</code> that captures, in an internal
  * buffer, bytes as they are read from the stream.  <b>This is an internal
  * class for the ASN.1 runtime environment and should not be used by
  * applications.</b>
  */
public class CapturingInputStream extends InputStream {
  protected InputStream is;
  protected ByteArrayOutputStream buffer;

  /** Constructor.  <b>For internal use only.</b>
    */
  //////////////////////////////////////////////////////////////////////////
  public CapturingInputStream(InputStream inputStream) {
    is = inputStream;
    // The 1500-byte size is only the starting capacity; the buffer grows as needed.
    buffer = new ByteArrayOutputStream(1500);
  }

  /** Constructor.  <b>For internal use only.</b>
    */
  //////////////////////////////////////////////////////////////////////////
  public CapturingInputStream(InputStream inputStream, AsnTag tagInfo)
    throws IOException
  {
    this(inputStream);

    // The tag bytes go in before anything is read, so getBytes() returns a complete encoding whose
    // header was already consumed by the caller.
    tagInfo.encode(buffer);
  }

  /** Constructor.  <b>For internal use only.</b>
    */
  //////////////////////////////////////////////////////////////////////////
  public CapturingInputStream(
   InputStream inputStream,
   AsnTag tagInfo,
   AsnLen lenInfo,
   int encodingRule)
    throws IOException
  {
    this(inputStream, tagInfo);

    // The length follows the tag, which keeps the captured header in encoding order.
    lenInfo.encode(buffer, encodingRule);
  }

  /** <b>For internal use only.</b>
    */
  //////////////////////////////////////////////////////////////////////////
  public int read() throws IOException {
    int toReturn;

    // End of stream (-1) is passed back to the caller but never written, so the buffer holds only
    // real data bytes.
    if ((toReturn = is.read()) != -1)
      buffer.write(toReturn);

    return toReturn;
  }

  /** Returns the complete bytes of the object.  <b>For internal use
    * only.</b>
    */
  //////////////////////////////////////////////////////////////////////////
  public byte[] getBytes() {
    // Returns a copy of everything captured so far; later reads do not change an array already
    // returned.
    return buffer.toByteArray();
  }
}
