/*
 * Wraps the SEC1-style EC private key of the parent codec in a PKCS#8 PrivateKeyInfo, and unwraps
 * it again. encode lets the parent build the ECPrivateKey bytes in result[1], then replaces them
 * with a PrivateKeyInfo that carries oid and the curve parameters. decode parses PrivateKeyInfo
 * from the first doff bytes of data and checks the algorithm. It then sets curve, puts the inner
 * key bytes into data and doff, and hands off to the parent decode.
 */
package com.pribenix.ecc;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkcs.pkcs8.PrivateKeyAlgorithmIdentifier;
import com.pribenix.pkcs.pkcs8.PrivateKeyInfo;

/**
 * A <code>PKCS</code> format private key codec.
 *
 */

public class PKCSPrivKeyCodec extends SECGPrivKeyCodec {

  /**
   * Algorithm identifier that encode writes and that decode requires.
   */
  static private final AsnObjectId oid = new AsnObjectId("1.2.840.10045.2.1");

  /**
   * Initalizes the codec to use PKCS#8 format.
   */

  public PKCSPrivKeyCodec() {
    super("PKCS#8");
  }

  protected void encode() {
    super.encode();

    // after super.encode result[1] hold the privateKey
    // we need to wrap it in PrivateKeyInfo

    Parameters adprm = ECConverter.toParameters(curve);
    PrivateKeyInfo prk = new PrivateKeyInfo(new PrivateKeyAlgorithmIdentifier(oid, adprm), 
      new AsnOctetString((byte[]) result[1]), null);
    try {
      result[1] = prk.encode(2);
    } catch(AsnException ae) {
      throw new IllegalArgumentException("cannot encode key" +
                ae.getLocalizedMessage());
    }
  }

  protected void decode() {
    byte[] tmp;

    tmp = new byte[doff];
    System.arraycopy(data, 0, tmp, 0, doff);

    PrivateKeyInfo prk = new PrivateKeyInfo();

    try {
      prk.decode(tmp, 1);
    } catch(AsnException ae) {
      throw new IllegalArgumentException("cannot decode key: "
         + ae.getLocalizedMessage());
    }

    AsnSequence rsInfo = (AsnSequence)prk.getValue(1);
    Object alg = rsInfo.getValue(0);
    // Any other algorithm aborts with IllegalArgumentException before curve or data is changed.
    if(!alg.equals(oid))
      throw new IllegalArgumentException(prk.getAlgorithm() +
              " not an ECPrivateKey.");
    // Set before super.decode, which falls back to curve when the inner ECPrivateKey carries no
    // parameters.
    curve = ECConverter.toValues((Parameters)rsInfo.getValue(1));

    AsnOctetString privKey = (AsnOctetString)prk.getValue(2);
    tmp = privKey.getValue();
    // A longer data array is reused in place and doff bounds the parent to the new bytes; for
    // example, with 200 bytes of data and a 121-byte key, the key is copied to the front and doff
    // becomes 121.
    if(data.length > tmp.length)
      System.arraycopy(tmp, 0, data, 0, tmp.length);
    else
      data = tmp;

    doff = tmp.length;
    tmp = null;

    // we got what we needed from PKCS#8
    // now process it as SEC1
    super.decode();
  }

}
