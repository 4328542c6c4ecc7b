/*
 * Models DSA parameters as a SEQUENCE of three required INTEGERs: index 0 p, 1 q, 2 g. The value
 * constructor wraps each BigInteger in an AsnInteger, and each getter unwraps the one at the same
 * index.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

import java.math.BigInteger;

/**
 * Dss-Parms ASN.1 Module
 *
 *    DSAParameters ::= SEQUENCE {  p INTEGER,  q INTEGER,  g INTEGER}
 */
public class DssParams extends AsnSequence {

  public static final String P                 = "Prime";
  public static final String Q                 = "Base";
  public static final String G                 = "Generator";

  /**
   * A single AsnInteger Class, loaded by the first entry and then cached, serves all three
   * members, and none of them is optional.
   */
  private static AsnMember[] info = new AsnMember[] { 
      new AsnMember(DssParams.asnIntegerClass == null ? (DssParams.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")) : DssParams.asnIntegerClass, P, false),
      new AsnMember(DssParams.asnIntegerClass == null ? (DssParams.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")) : DssParams.asnIntegerClass, Q, false),
      new AsnMember(DssParams.asnIntegerClass == null ? (DssParams.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")) : DssParams.asnIntegerClass, G, false)};

  static Class asnIntegerClass;

  public DssParams() {
    super(info);
  }

  public DssParams(BigInteger p, BigInteger q, BigInteger g) {
    super(info);
    // Arguments are taken in p, q, g order to match this member table, not the p, g, q order of
    // DomainParameters.
    setValue(0, new AsnInteger(p));
    setValue(1, new AsnInteger(q));
    setValue(2, new AsnInteger(g));
  }

  public BigInteger getP() {
    return ((AsnInteger)getValue(0)).getBigInteger();
  }

  public BigInteger getQ() {
    return ((AsnInteger)getValue(1)).getBigInteger();
  }

  public BigInteger getG() {
    return ((AsnInteger)getValue(2)).getBigInteger();
  }

  static Class loadClass(String name) {
    try { return Class.forName(name); } 
    catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }
}
