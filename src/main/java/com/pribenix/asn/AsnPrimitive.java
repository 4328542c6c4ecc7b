/*
 * Decodes a primitive value in steps: startDecodingData prepares a streamed helper for constructed
 * form or a byte buffer otherwise, and each proceedWithDecodingData call reads one more chunk.
 * Once all content bytes arrive, the subclass decodeContents runs and the object is marked done.
 * setOutputStream routes the bytes to an output instead.
 */
package com.pribenix.asn;

import com.pribenix.io.OutputSSLIO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class AsnPrimitive extends AsnObject 
{  
  private ByteArrayOutputStream value;
  private OutputSSLIO   outVal = null; 
  private AsnStreamedPrimitive constructed;
  /**
   * Cleared by setOutputStream: bytes then go to outVal and are not decoded into this object.
   */
  private boolean       needDecodeContents = true;
    
  AsnPrimitive( AsnTag inTag ) 
  {
    super(inTag);
  }

  public void proceedWithEncodingData() throws IOException 
  {
    if( isDataEncodingDone() ) {
      return;
    }

    // Contents are encoded in full into memory first, so tryWrite gets them as one array.
    ByteArrayOutputStream encodingCache = new ByteArrayOutputStream();
    encodeContents( encodingCache, scheme );

    byte[] encodedObject = encodingCache.toByteArray();

    if( encodedObject != null && encodedObject.length > 0 ) {
      tryWrite( encodedObject );
    }

    setDataEncodingDone();
  }

  public void startDecodingData() throws AsnException, IOException 
  {
    super.startDecodingData();
    if( decodedTag.isConstructed() ) {
      constructed = new AsnStreamedPrimitive(decodedTag);
      constructed.startDecoding( in, decodedTag, decodedLen, 
                                 readState, scheme, false, bufSize); 
    }
    else {
      // A maximum of zero or less disables the size check.
      int maxLen = AsnLen.getMaxDefiniteLength();
      if( maxLen > 0 && dataLeft > maxLen ) 
        throw new AsnException(AsnLogFacility.getString("Asn_Exception23"));
      value = new ByteArrayOutputStream();
    }
  }
  
  protected
  void setOutputStream( OutputSSLIO outVal )
  {
    this.outVal = outVal;    
    needDecodeContents = false;
    value = null;
  }
  
  protected
  int proceedWithDecodingData() throws IOException, AsnException 
  {
    if( decodedTag.isConstructed() ) {
      int ret = constructed.proceedWithDecoding();
      if( constructed.isDone() ) {
        byte[] val = constructed.getData();
        // The gathered bytes are decoded as one definite-length block under the inner tag.
        decodeContents(new ByteArrayInputStream( val ), constructed.getInnerTag(),
          new AsnLen( val.length ), scheme);
        setDone();
      }
      return ret;
    }
    
    int readBytes = 0;
    
    if( dataLeft > 0 ) {
      // Each call reads at most one buffer, sized by getBufSize from the bytes still due.
      byte[] buf = new byte[getBufSize( dataLeft )];
      int numRead = in.read( buf );
      if( numRead > 0 ) {
        readBytes += numRead;
        dataLeft -= numRead;
        if( dataLeft < 0 ) {
          throw new AsnException(
                "Internal error while decoding ASN object");
        }

        if( outVal != null ) {
          outVal.write(buf, 0, numRead);
          if( outVal.hasPendingBytes() ) {
            readState.writeFailed(outVal);
          }
        } else {
          value.write( buf, 0, numRead );
        }
      } else if( numRead == -1 && dataLeft > 0 ) {
        throw new AsnException(
                "Unexpected EOF while decoding ASN object");
      } else if( numRead == 0 ) {
        readState.readFailed();
      }
    }

    // Data delivered through setOutputStream is never decoded, but the object is still marked
    // done.
    if( dataLeft == 0 ) {
      if( needDecodeContents ) {
      decodeContents(new ByteArrayInputStream( value.toByteArray() ), 
                     decodedTag, decodedLen, scheme);
      }
      setDone();
    }
    
    if( dataLeft < 0 ) {
      throw new AsnException(
              "Inconsistent " + "data length, negative amount left!");
    }
    return readBytes;
  }
  
}
