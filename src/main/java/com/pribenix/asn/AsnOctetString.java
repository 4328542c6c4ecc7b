/*
 * Holds an OCTET STRING value as a byte array and converts it to and from its encoded contents.
 * decodeFormat reads either one primitive segment or a constructed encoding of definite or
 * indefinite length, whose nested segments are read recursively and appended to one shared growing
 * buffer. decodeContents then trims that buffer to the bytes actually filled. Encoding writes the
 * bytes unchanged, and setValue and clone keep their own copies.
 */
package com.pribenix.asn;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AsnOctetString extends AsnPrimitive {
  private static final byte[] empty = {};

  /**
   * Starts as the shared empty array rather than null, so length-based methods work before any
   * value is set.
   */
  protected byte[] octetString = empty;

  public AsnOctetString() {
    super(AsnTag.TagOctetString);
  }

  public
  AsnOctetString( byte[] arg_os ) {
    this();
    setValue(arg_os);
  }


  protected long decodeContents(InputStream in, AsnTag tag, AsnLen len,
                                int scheme) throws IOException {

    byte[][] retVal = new byte[1][];
    long[] numRetVal = new long[1];

    long ret = decodeFormat(in, tag, len, scheme, retVal, numRetVal,
                            AsnTag.TagOctetString);
    // The buffer may be larger than the data because it is allocated ahead; numRetVal holds how
    // many bytes were filled.
    octetString = ArrayUtils.trim(retVal[0], (int)numRetVal[0]);
    return ret;
  }



  /**
   * retVal and numRetVal are one-element holders shared by every recursive call: each primitive
   * segment appends at offset numRetVal[0] and then advances it. Returns the content bytes
   * consumed for this tag, inner headers included.
   */
  static final long decodeFormat(InputStream in, AsnTag tag, AsnLen len,
                                 int scheme, byte[][] retVal, long[] numRetVal,
                                 AsnTag parentTag)
          throws IOException {
    if( tag.isConstructed() ) {
      // Constructed form is refused when scheme is 2.
      if( scheme == 2 ) {
        throw new AsnException(AsnLogFacility.getString("Asn_Exception2"));
      }
      long ret = 0;
      long bytesLeft = len.length();
      boolean isIndefinite = len.length() < 0;

      if( !isIndefinite ) {
        checkMaxLength(len.length());
      }

      // Allocate the definite length, up to what the stream can supply
      // right away, or a best guess for indefinite-length encodings.
      // The buffer grows as the inner parts are read.
      if( retVal[0] == null ) {
        int initialSize;
        if( isIndefinite ) {
          if( in.available() > 0 ) {
            initialSize = in.available();
          }
          else {
            initialSize = 2048;
          }
        }
        else {
          // For example, a definite length of 10000 with 500 bytes available gives min(10000,
          // max(500, 2048)) = 2048.
          initialSize = (int)Math.min(len.length(),
                                      Math.max(in.available(), 2048));
        }
        retVal[0] = new byte[initialSize];
      }

      while( true ) {
        if( !isIndefinite ) {
          if( bytesLeft == 0 ) {
            // Registered that we have successfully decoded all the bytes
            // of the inner part.
            return ret;
          }
          else {
            // Inner parts whose headers and contents exceed the outer length drive the count below
            // zero.
            if( bytesLeft < 0 ) {
              throw new AsnException(
                      AsnLogFacility.getString("Asn_DecodeOverrun"));
            }
          }
        }

        // Both header reads count toward the return value and the remaining definite length.
        AsnTag innerTag = new AsnTag(in);
        ret += innerTag.numRead();
        bytesLeft -= innerTag.numRead();

        AsnLen innerLen = new AsnLen(in);
        ret += innerLen.numRead();
        bytesLeft -= innerLen.numRead();

        // OK, we've found the inner tag, but before going down one level,
        // see if we found an end-of-contents marker, in which case we're done.
        if( innerTag.equals(AsnTag.TagEOC) ) {
          if( !isIndefinite ) {
            throw new AsnException(
                    AsnLogFacility.getString("Asn_SpuriousEOC"));
          }
          else {
            if( len.length() >= 0 ) {
              throw new AsnException(
                      AsnLogFacility.getString("Asn_InvLenEOC",
                                               new Object[] { new Long(
                        len.length()
                        ) } ));
            }
          }

          return ret;
        }
        else {
          // Every nested segment must carry the parent's tag, which is passed down too, so deeper
          // levels check against the same tag.
          if( !innerTag.equals(parentTag) ) {
            throw new AsnException(
                    AsnLogFacility.getString("Asn_InvTag",
                                             new Object[] {
                      innerTag.toString(),
                      parentTag.toString() }
            ));
          }

          long innerRet = decodeFormat(in, innerTag, innerLen, scheme, retVal,
                                       numRetVal, parentTag);
          if( innerRet < 0 ) {
            throw new AsnException(
                    AsnLogFacility.getString("Asn_PrematureEOF"));
          }
          ret += innerRet;
          bytesLeft -= innerRet;
        }
      }

    }
    else {
      if( len.length() < 0 ) {
        throw new AsnException(
                AsnLogFacility.getString("Asn_PrimCantUseIndef"));
      }
      // Checks the running total across all segments, not only this one.
      checkMaxLength(numRetVal[0] + len.length());

      // Save the byte array representing the OCTET STRING.
      retVal[0] = ArrayUtils.expand(retVal[0],
                                    (int)(numRetVal[0] + len.length()));

      StreamUtils.readFully(in, retVal[0], (int)numRetVal[0],
                            (int)len.length());
      numRetVal[0] += len.length();

      // Only this segment's content length is returned; the caller adds its own header bytes.
      return len.length();
    }
  }


  long encodeContents(OutputStream out, int scheme) throws IOException {
    // Output the contents.
    out.write(octetString);

    return octetString.length;
  }


  public long contentsLength(int scheme) throws AsnException {
    return octetString.length;
  }


  /**
   * Returns the held array itself, not a copy.
   */
  public byte[] getValue() {
    return octetString;
  }
  
  /**
   * null is stored as the empty array; any other array is copied, so later changes by the caller
   * do not reach this object.
   */
  public void setValue( byte[] arg_os ) {
    try {
      if( arg_os == null ) {
        octetString = empty;
      }
      else {
        octetString = (byte[])arg_os.clone();
      }
    }
    catch( Throwable ex ) {
      throw rethrow(ex);
    }
  }


  public String toString(int indentLevel) {
    String ret = AsnTag.TagOctetString.toString(indentLevel) + "(";

    ret = ret + ArrayUtils.toHex((indentLevel+2), octetString);

    ret = ret + lineSeparator +
            Indent.indent(indentLevel) + ")";

    return ret;
  }


  public boolean equals( Object o ) {
    if( !(o instanceof AsnOctetString) ) {
      return false;
    }

    return equals((AsnOctetString)o);
  }

  public boolean equals( AsnOctetString x ) {
    return ArrayUtils.areEqual(octetString, x.octetString);
  }


  public int hashCode() {
    // Bytewise summation of the contents, so equal byte sequences
    // give equal hash codes.
    int ret = 0;
    for( int index = 0; index < octetString.length; index++ ) {
      ret += octetString[index];
    }
    return ret;
  }


  /**
   * The copy gets its own byte array, so changing one object's bytes leaves the other's unchanged.
   */
  public Object clone() {
    try {
      AsnOctetString ret = (AsnOctetString)super.clone();

      ret.octetString = (byte[])octetString.clone();

      return ret;
    }
    catch( Throwable ex ) {
      throw rethrow(ex);
    }
  }

  // Rejects lengths beyond the configured maximum definite length.
  private static void checkMaxLength( long length ) throws AsnException {
    int maxLen = AsnLen.getMaxDefiniteLength();
    if( length > Integer.MAX_VALUE || ( maxLen > 0 && length > maxLen ) ) {
      throw new AsnException(AsnLogFacility.getString("Asn_Exception23"));
    }
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow( Throwable ex ) throws T {
    throw (T)ex;
  }
}
