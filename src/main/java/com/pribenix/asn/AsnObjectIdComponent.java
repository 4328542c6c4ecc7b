/*
 * Reads the base-128 sub-identifiers of an object identifier encoding one by one from a byte
 * array; each call resumes where the previous one stopped, and clone copies both array and
 * position.
 */
package com.pribenix.asn;

class AsnObjectIdComponent implements Cloneable {
  byte[] value;
  int index;

  public AsnObjectIdComponent( byte[] arg_value ) {
    if( arg_value == null ) {
      throw new NullPointerException(
              AsnLogFacility.getString("Asn_Exception29"));
    }
    value = arg_value;
    index = 0;
  }

  /**
   * Returns -1 once every byte is used and accepts at most four bytes per value; bytes 0x86 0x48
   * give (6 << 7) | 0x48 = 840.
   */
  public int getComponent() throws AsnException {
    if( index >= value.length ) {
      return -1;
    }

    int ret = 0;
    for( int i = 0; i < 4; i++ ) {
      ret <<= 7;
      if( index >= value.length ) {
        throw new AsnException(
                AsnLogFacility.getString("Asn_InvalidOidEncoding"));
      }
      byte b = value[index];
      index++;
      ret = ret | (b & 0x7f);
      if( (b & 0x80) == 0 ) {
        return ret;
      }
    }
    throw new AsnException(AsnLogFacility.getString("Asn_Exception30"));
  }

  public Object clone() {
    try {
      AsnObjectIdComponent c = (AsnObjectIdComponent)super.clone();
      c.value = (byte[])value.clone();
      return c;
    }
    catch( CloneNotSupportedException e ) {
      // Can't happen.
      throw new Error(e.toString());
    }
  }
}
