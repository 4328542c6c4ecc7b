package com.pribenix.io;

import java.io.IOException;
import java.security.Signature;
import java.security.SignatureException;

/**
 * An InputSSLIO filter which feeds all data read to a set of Signature objects.
 */
public class SignatureInputSSLIO extends FilterInputSSLIO
{
   /** The array of Signature APIs to be fed with the data.
   */
    public Signature[] sigs;

   /**
    * The Constructor for the SignatureInputSSLIO class.
    * @param  sslio - The InputSSLIO object to filter.
    */
   public SignatureInputSSLIO(InputSSLIO sslio)
     { super(sslio); }

   /**
    * Set the signatures for the filter.
    * @param  sigs - The Signature objects to use.
    */
   public void setSignatures(Signature[] sigs)
     { this.sigs = sigs; }

   /**
    * Reads a block of bytes from the SSLIO engine into a byte array.
    * @param  b - The byte array to copy into.
    * @return int - The number of bytes read.
    * @exception  IOException - Thrown if any errors occur while blocking to read or while moving data.
    */
   public int read(byte [] b) throws IOException
   {
      // The read happens first, so each signature is updated with exactly the bytes the caller
      // receives, in the same order.
      int count = super.read(b);
      try {
          // Skips -1 at end of stream and zero-length reads. sigs must be set before any data
          // arrives, since it is dereferenced here.
          if (count > 0)
              for (int i=0;i<sigs.length;i++)
                  sigs[i].update(b,0,count);
          return count;
      } catch (SignatureException se)
        { throw new IOException(se.toString()); }
   }

   /**
    * Reads a block of bytes from the SSLIO engine into a byte array, using the range specified by the arguments.
    * @param  b - The byte array to copy into.
    * @param  offset - The index to begin copying.
    * @param  len - The number of bytes to copy.
    * @return  int - The number of bytes read.  Returns -1 if there there are no more bytes remaining in the stream.
    * @exception  IOException - Thrown if any errors occur while blocking to read or while moving data.
    */
   public int read(byte [] b, int offset, int len) throws IOException
   {
      int count = super.read(b,offset,len);
      try {
          // Bytes land at b[offset], so the signatures are fed from offset, not from 0. If one
          // update throws, the earlier signatures in the array have already taken the bytes.
          if (count > 0)
              for (int i=0;i<sigs.length;i++)
                  sigs[i].update(b,offset,count);
          return count;
      } catch (SignatureException se)
        { throw new IOException(se.toString()); }
   }

}
