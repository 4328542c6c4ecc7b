package com.pribenix.io;

import java.io.IOException;
import java.security.Signature;
import java.security.SignatureException;

/**
 * SignatureOutputSSLIO is an object which wraps another OutputSSLIO object and
 * posts all write data to a set of Signature objects.  The
 * null object is used by default, though binding Signatures later is possible.
 */
public class SignatureOutputSSLIO extends FilterOutputSSLIO
{
   /** The Signature objects to use
   */
	protected Signature[] sig;

   /**
    * The Constructor for the SignatureOutputSSLIO class.
    * @param sig - The array of signatures to apply to write data.  Can be null by default.
    * @param sslio - The output stream to encapsulate.
    */
	public SignatureOutputSSLIO(Signature[] sig, OutputSSLIO sslio)
	{
		super(sslio);
        // sig may be null here. setSignature must supply an array before the first write, because
        // both write methods read its length.
        this.sig = sig;
	}

   /**
    * The Constructor for the SignatureOutputSSLIO class.
    * @param sslio - The output stream to encapsulate.
    */
	public SignatureOutputSSLIO(OutputSSLIO sslio)
      { this(null,sslio); }

   /**
    * Sets the signature objects for this class.
    * @param sig - The array of signatures to apply to write data.
    */
   public void setSignature(Signature[] sig)
    { this.sig = sig; }


   /**
    * Writes a byte array into the data buffer for output.
    * @param b - The byte array to be written.
    * @exception IOException - Thrown if any errors occur while writing to the stream.
    * @return The number of bytes written, which should be the same as the buffer length.
    */
	public int write(byte [] b) throws IOException
	{
        try {
            // Signatures are updated before the data is passed on. If the wrapped write then
            // fails, they already include bytes that were never sent. The whole array b is fed,
            // matching super.write(b).
            for (int i=0;i<sig.length;i++)
                sig[i].update(b);
        } catch (SignatureException se)
        {
            throw new IOException(se.getMessage());
        }
      return super.write(b);
	}

   /**
    * Writes a byte array into the data buffer for output, beginning at offset and for length bytes.
    * @param b - The byte array to be written.
    * @param offset - The index offset to begin copying.
    * @param length - The number of bytes to copy.
    * @exception IOException - Thrown if any errors occur while writing to the stream.
    * @return The number of bytes written, which should be the same as the buffer length.
    */
   public int write(byte [] b, int offset, int length) throws IOException
   {
        try {
            // Only b[offset..offset+length) is fed. A SignatureException from any signature stops
            // the write before anything reaches the wrapped stream.
            for (int i=0;i<sig.length;i++)
            sig[i].update(b,offset,length);
        } catch (SignatureException se)
        {
            throw new IOException(se.getMessage());
        }
      return super.write(b,offset,length);
   }

}
