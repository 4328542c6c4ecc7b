/*
 * Models an ASN.1 SEQUENCE of a certificate hash octet string and an optional issuer-serial
 * member. One constructor computes the hash as SHA-1 over the encoding of the given object. The
 * other stores a hash that was computed elsewhere. Accessors return the hash as an object or as
 * raw bytes, and return the issuer serial only when it is present.
 */
package com.pribenix.smime;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.security.SecurityUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ESSCertID extends AsnSequence {
  public static final String HASH = "Certificate Hash";
  public static final String ISSUER_SERIAL = "Issuer Serial";
  static Class signingIssuerSerialClass;
  static Class asnOctetStringClass;
  private static AsnMember[] info =
  {
	new AsnMember(
      (asnOctetStringClass==null) ?
	  (asnOctetStringClass=classForName("com.pribenix.asn.AsnOctetString")) :
	  asnOctetStringClass, HASH, false),
	new AsnMember(
      (signingIssuerSerialClass==null) ?
	  (signingIssuerSerialClass=classForName("com.pribenix.smime.SigningIssuerSerial")) :
	  signingIssuerSerialClass, ISSUER_SERIAL, true)
  };

  public ESSCertID() {
    super(info);
  }

  /**
   * Hashes the encoding of `ao`. This throws NoSuchAlgorithmException when no SHA1 digest is
   * available and AsnException when encoding fails.
   */
  public ESSCertID(AsnObject ao, SigningIssuerSerial asi) throws NoSuchAlgorithmException, AsnException {
    super(info);
    MessageDigest md = SecurityUtils.getMessageDigest("SHA1");
    setValue(0, new AsnOctetString(md.digest(ao.encode(2))));
    // A null issuer serial leaves the optional member absent.
    if(asi != null)
      setValue(1, asi);
  }

  public ESSCertID(AsnOctetString aos, SigningIssuerSerial asi) {
    super(info);
    setValue(0, aos);
    if(asi != null)
      setValue(1, asi);
  }

  public AsnOctetString getHash() {
    return (AsnOctetString)getValue(0);
  }

  /**
   * Assumes the hash member is set and returns its raw bytes.
   */
  public byte[] getHashBytes() {
    return (((AsnOctetString)getValue(0)).getValue());
  }

  /**
   * Null when the optional issuer serial was not set.
   */
  public SigningIssuerSerial getIssuerSerial() {
    if(getValue(1) != null)
      return (SigningIssuerSerial)getValue(1);
    return null;
  }

  static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch(ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
