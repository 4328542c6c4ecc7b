/*
 * Models a two-member ASN.1 sequence, an algorithm identifier in slot 0 and a bit-string key in
 * slot 1, and turns it into a JCA PublicKey. The constructors fill both slots, and the accessors
 * cast them back to their expected types. getKey re-encodes the whole sequence, wraps it in an
 * X509EncodedKeySpec, maps the stored algorithm name to a KeyFactory name and asks SecurityUtils
 * for a factory. ASN.1 or key-spec failures are logged and rethrown as NoSuchAlgorithmException.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSequence;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.StaticLog;

import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class SubjectPublicKeyInfo extends AsnSequence {
  public static final String ALGORITHM = "Public Key Algorithm";
  public static final String KEY = "Public Key";

  /**
   * Array order fixes the indices that setValue and getValue use: 0 is the algorithm and 1 is the
   * key. The Class fields below have no initializer, so values stored while this array is built
   * persist.
   */
  private static AsnMember info[] = {
    new AsnMember((SubjectPublicKeyInfo.publicKeyAlgorithmIdentifierClass == null) ? SubjectPublicKeyInfo.publicKeyAlgorithmIdentifierClass = classForName("com.pribenix.pkix.pkix1explicit.PublicKeyAlgorithmIdentifier") : SubjectPublicKeyInfo.publicKeyAlgorithmIdentifierClass, ALGORITHM, false),
    new AsnMember((SubjectPublicKeyInfo.asnBitStringClass == null) ? SubjectPublicKeyInfo.asnBitStringClass = classForName("com.pribenix.asn.AsnBitString") : SubjectPublicKeyInfo.asnBitStringClass, KEY, false),
  };

  static Class publicKeyAlgorithmIdentifierClass;
  static Class asnBitStringClass;

  public SubjectPublicKeyInfo() {
    super(info);
  }

  /**
   * Neither argument is checked for null, so later casts and getKey calls may fail if one is
   * missing.
   */
  public
  SubjectPublicKeyInfo(PublicKeyAlgorithmIdentifier alg, AsnBitString key) {
    super(info);
    setValue(0, alg);
    setValue(1, key);
  }

  public
  SubjectPublicKeyInfo(String algorithm, byte[] key) {
    // The cast picks the AlgorithmParameters overload, so the identifier carries no parameters.
    this(new PublicKeyAlgorithmIdentifier(algorithm, (AlgorithmParameters)null), new AsnBitString(key));
  }

  public
  SubjectPublicKeyInfo(String algorithm, AsnObject param, byte[] key) {
    this(new PublicKeyAlgorithmIdentifier(algorithm, param), new AsnBitString(key));
  }

  public
  SubjectPublicKeyInfo(String algorithm, AlgorithmParameters param, byte[] key) {
    this(new PublicKeyAlgorithmIdentifier(algorithm, param), new AsnBitString(key));
  }

  public byte[] getRawKey() {
    // Slot 1 must hold an AsnBitString, or the cast throws ClassCastException.
    return ((AsnBitString)getValue(1)).getRawValue();
  }

  /**
   * With no provider named, a NoSuchProviderException is treated as unexpected: it is logged and
   * rethrown as an unchecked Error.
   */
  public PublicKey getKey() throws NoSuchAlgorithmException {
    try {
      return getKey(null);
    }
    catch (NoSuchProviderException e) {
      StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 2, e);
      throw new Error(e.toString());
    }
  }

  public PublicKey getKey(String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
    try {
      // X509EncodedKeySpec expects a complete SubjectPublicKeyInfo encoding, so the whole sequence
      // is encoded here, not just the bit string.
      EncodedKeySpec spec = new X509EncodedKeySpec(encode(2));
      // If the map has no KeyFactory name for the algorithm, the stored name itself is tried.
      // getAlgorithm throws AsnException when no name is set.
      String alg = AsnAlgorithmMap.getName("PublicKeyAlgorithms", "KeyFactoryAlgorithms", getAlgorithm());
      if (alg == null)
        alg = getAlgorithm();
      KeyFactory factory = SecurityUtils.getKeyFactory(alg, provider);
      return factory.generatePublic(spec);
    }
    catch (AsnException e) {
      StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 2, e);
      throw new NoSuchAlgorithmException(e.toString());
    }
    catch (InvalidKeySpecException e) {
      StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 2, e);
      throw new NoSuchAlgorithmException(e.toString());
    }
  }

  public AlgorithmParameters getParameters() {
    return ((AlgorithmIdentifier)getValue(0)).getParameters();
  }
  public AlgorithmParameters getParameters(String provider) throws NoSuchProviderException {
    return ((AlgorithmIdentifier)getValue(0)).getParameters(provider);
  }
  public String getAlgorithm() throws AsnException {
    String alg = ((AlgorithmIdentifier)getValue(0)).getAlgorithm();
    // A null algorithm name becomes an exception, so callers never receive null.
    if (alg == null)
      throw new AsnException("Could not get algorithm");
    return alg;
  }
  public String getObjectIdentifier() {
    return ((AlgorithmIdentifier)getValue(0)).getObjectIdentifier();
  }

  /**
   * Turns the checked ClassNotFoundException into an Error so that it can be called inside the
   * static array initializer.
   */
  static Class classForName(String value) {
    try {
      return Class.forName(value);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
