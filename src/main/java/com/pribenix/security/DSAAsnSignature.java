package com.pribenix.security;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.BigIntegerUtils;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECKey;

/**
 * A DSA or ECDSA signature as two integers, and conversions between it and the raw
 * (IEEE P1363) form r||s where r and s each take the byte size of the curve order.
 * <pre>
 * Dss-Sig-Value ::= SEQUENCE { r INTEGER, s INTEGER }
 * </pre>
 */
public class DSAAsnSignature extends AsnSequence {

  public static final String R = "R";
  public static final String S = "S";

  private static AsnMember[] info = {
    new AsnMember(AsnInteger.class, R, false),
    new AsnMember(AsnInteger.class, S, false) };

  public DSAAsnSignature() {
    super(info);
  }

  /**
   * Encodes a raw r||s signature, split in two equal halves, as DER.
   */
  public static byte[] getAsnECDSASignature(byte[] raw) throws AsnException {
    // An odd length puts the extra byte in s: 65 bytes give an r of 32 bytes and an s of 33.
    int half = raw.length / 2;
    DSAAsnSignature sig = new DSAAsnSignature();
    sig.setValue(0, new AsnInteger(ArrayUtils.subarray(raw, 0, half)));
    sig.setValue(1, new AsnInteger(ArrayUtils.subarray(raw, half, raw.length - half)));
    return sig.encode(2);
  }

  /**
   * Decodes a DER signature into r||s, each padded to orderSize bytes.
   */
  public static byte[] getRawECDSASignature(byte[] der, int orderSize) throws AsnException {
    DSAAsnSignature sig = new DSAAsnSignature();
    sig.decode(der, 2);
    // Each integer is cut or zero-padded to orderSize bytes, so the result is always 2 * orderSize
    // long. For a 256-bit order that is 64 bytes.
    return ArrayUtils.concatenate(
      BigIntegerUtils.byteArray(((AsnInteger)sig.getValue(0)).getBigInteger(), orderSize),
      BigIntegerUtils.byteArray(((AsnInteger)sig.getValue(1)).getBigInteger(), orderSize));
  }

  /**
   * The key must be an ECKey. A key of any other kind fails the cast with ClassCastException.
   */
  public static int getPointOrderSize(PublicKey key) {
    return getPointOrderSize((ECKey)key);
  }

  /**
   * As above, a private key that is not an ECKey fails the cast.
   */
  public static int getPointOrderSize(PrivateKey key) {
    return getPointOrderSize((ECKey)key);
  }

  /**
   * The byte size of the order of the key's base point.
   */
  public static int getPointOrderSize(ECKey key) {
    // The bit length is rounded up to whole bytes: a 521-bit order needs 66 bytes, a 256-bit one
    // 32.
    return (key.getParams().getOrder().bitLength() + 7) / 8;
  }
}
