/*
 * Models the DomainParameters SEQUENCE as an ordered member table that AsnSequence works from:
 * index 0 p, 1 g, 2 q, 3 optional j, 4 optional validation parameters. The value constructor fills
 * these slots by index, and the getters read them back by the same index, unwrapping each
 * AsnInteger into a BigInteger. loadClass loads the member type classes once while the table is
 * built, and static fields cache them.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

import java.math.BigInteger;

/**
 * DomainParameters ASN.1 Module
 *
 *  DomainParameters ::= SEQUENCE {
 *          p       INTEGER, -- odd prime, p=jq +1
 *          g       INTEGER, -- generator, g
 *          q       INTEGER, -- factor of p-1
 *          j       INTEGER OPTIONAL, -- subgroup factor, j >= 2
 *          validationParams ValidationParams OPTIONAL }
 *
 */
public class DomainParameters extends AsnSequence {

  public static final String P                 = "Prime";
  public static final String G                 = "Generator";
  public static final String Q                 = "Factor of p-1";
  public static final String J                 = "Subgroup Factor";
  public static final String VALIDATION        = "Validation Parameters";

  /**
   * The first entry loads AsnInteger and the next three reuse the cached Class. The cache fields
   * are declared later but have no initializers, so Java does not reset them once this array is
   * built.
   */
  private static AsnMember[] info = new AsnMember[] { 
      new AsnMember(DomainParameters.asnIntegerClass == null ? (DomainParameters.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")) : DomainParameters.asnIntegerClass, P, false),
      new AsnMember(DomainParameters.asnIntegerClass == null ? (DomainParameters.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")) : DomainParameters.asnIntegerClass, G, false),
      new AsnMember(DomainParameters.asnIntegerClass == null ? (DomainParameters.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")) : DomainParameters.asnIntegerClass, Q, false),
      new AsnMember(DomainParameters.asnIntegerClass == null ? (DomainParameters.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")) : DomainParameters.asnIntegerClass, J, true),
      new AsnMember(DomainParameters.validationParamsClass == null ? (DomainParameters.validationParamsClass = loadClass("com.pribenix.pkix.pkix1explicit.ValidationParams")) : DomainParameters.validationParamsClass, VALIDATION, true)};

  static Class asnIntegerClass;
  static Class validationParamsClass;

  public DomainParameters() {
    super(info);
  }

  public DomainParameters(BigInteger p, BigInteger g, BigInteger q) {
    // Passing null for j and the validation parameters leaves slots 3 and 4 unset; both members
    // are marked optional.
    this(p, g, q, null, null);
  }

  public DomainParameters(BigInteger p, BigInteger g, BigInteger q,
                          BigInteger j, ValidationParams parameters) {
    super(info);
    // Slot order follows the member table, so g sits at index 1 and q at index 2, the reverse of
    // DssParams.
    setValue(0, new AsnInteger(p));
    setValue(1, new AsnInteger(g));
    setValue(2, new AsnInteger(q));
    // Optional slots are set only when a value is given, which is why getJ checks for null.
    if (j != null) setValue(3, new AsnInteger(j));
    if (parameters != null) setValue(4, parameters);
  }

  public BigInteger getP()
  {
    return ((AsnInteger)getValue(0)).getBigInteger();
  }

  public BigInteger getG()
  {
    return ((AsnInteger)getValue(1)).getBigInteger();
  }

  public BigInteger getQ()
  {
    return ((AsnInteger)getValue(2)).getBigInteger();
  }

  public BigInteger getJ()
  {
    AsnInteger j = (AsnInteger)getValue(3);
    return (j != null?j.getBigInteger():null);
  }

  public ValidationParams getParameters() {
    return (ValidationParams)getValue(4);
  }

  static Class loadClass(String name) {
    // Turns the checked ClassNotFoundException into an unchecked Error so that it can be thrown
    // from a static field initializer.
    try { return Class.forName(name); } 
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
