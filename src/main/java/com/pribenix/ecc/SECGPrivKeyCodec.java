package com.pribenix.ecc;

import com.certicom.ecc.codec.ECCodec;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;

/**
 * A <code>SECG</code> format private key codec.
 *
 */

public class SECGPrivKeyCodec extends ECCodec {

  /**
   * Initalizes the codec to use SECG format.
   */

  public SECGPrivKeyCodec() {
    super("SECG");
  }
    
  protected SECGPrivKeyCodec(String secg) {
    super(secg);
  }
    
    /**
      * This <code>Codec</code> has one result prefixed with the String identifier denoting the key type.
     * @return the result size
      */
  public int outputSize() {
    // Slot 0 holds the key type string and slot 1 the encoded bytes. Decode uses a larger result
    // of its own.
    return 2;
  }
    
  protected void initResult(int count) {
    super.initResult(count);
    // Every result starts with this tag, even after decode resizes the result.
    result[0] = "ECPrivateKey";
  }
    
  protected void encode() {
    initResult(outputSize());
    byte[] tmp = new byte[doff];
    System.arraycopy(data, 0, tmp, 0, doff);

        Parameters ecp = ECConverter.toParameters(curve);

        // we use an ECPrivateKey as an envelope even for PKCS#8

    ECPrivateKey prk = new ECPrivateKey(1, tmp, ecp, null);
    try {
      tmp = prk.encode(2);
    } catch(AsnException ae) {
      throw new IllegalArgumentException("cannot encode key" +
                ae.getLocalizedMessage());
    }
    result[1] = tmp;
  }

  protected void decode() {
    byte[] tmp;

    tmp = new byte[doff];
    System.arraycopy(data, 0, tmp, 0, doff);

    ECPrivateKey prk = new ECPrivateKey();

    try {
      prk.decode(tmp, 1);
    } catch(AsnException ae) {
      throw new IllegalArgumentException("cannot decode key: "
         + ae.getLocalizedMessage());
    }

    // A key without parameters is on the curve the caller gave (for PKCS#8, its algorithm's).
    Object[] prms = (prk.getValue(2) == null) ? curve : ECConverter.toValues((Parameters)prk.getValue(2));

        // A null result means implicitlyCA, and a single element means a named curve; neither
        // carries explicit values.
        if ( prms==null || prms.length==1 ) {
            // Parameters are implicit, either known or fetchable from the CA
            initResult(3);
            if ( prms==null ) {
                result[1] = "ImplicitlyCA";
            } else {
                result[1] = prms[0];
            }
        } else {
            // Explicit parameters start at index 3, after the type tag, the kind string and the
            // private key. For example, 5 values give a result of length 8.
            initResult(3 + prms.length);
            result[1] = "ECParameters";
            int i = 3;
            for(int j = 0; j < prms.length; j++, i++)
                result[i] = prms[j];
        }

    AsnObject pvt = prk.getValue(1);
    tmp = ((AsnOctetString)pvt).getValue();
    // The raw private scalar octets are set last, at index 2, whichever parameter form was found.
    result[2] = tmp;
  }

}
