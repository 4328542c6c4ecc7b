/*
 * Builds an ORAddress SEQUENCE from a member table. Index 0 holds the built-in standard
 * attributes, which are required. Index 1 holds the built-in domain-defined attributes, which are
 * optional and limited to sizes one through four. Only the empty constructor exists, so member
 * values come through the inherited AsnSequence methods.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSizeConstraint;

/**
 * X.509 model
 *
 *    ORAddress ::= SEQUENCE {
      built-in-standard-attributes BuiltInStandardAttributes,
      built-in-domain-defined-attributes BuiltInDomainDefinedAttributes OPTIONAL,
      -- see also teletex-domain-defined-attributes
      extension-attributes ExtensionAttributes OPTIONAL }

 */
public class ORAddress extends AsnSequence {

  public static final String STANDARD_ATTRIBUTES = "Standard Attributes";
  public static final String DOMAIN_ATTRIBUTES = "Domain Attributes";
  public static final String EXTENSION_ATTRIBUTES = "Extension Attributes";

  /**
   * Each member's Class is loaded on first use and cached in the static fields below, which have
   * no initializers, so the cached values survive class initialization.
   */
  protected static AsnMember[] info = new AsnMember[] { 
    new AsnMember(ORAddress.builtInStandardAttributesClass == null ? (ORAddress.builtInStandardAttributesClass = loadClass("com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes")) : ORAddress.builtInStandardAttributesClass, 
                  STANDARD_ATTRIBUTES, false),
    new AsnMember(ORAddress.builtInDomainDefinedAttributesClass == null ? (ORAddress.builtInDomainDefinedAttributesClass = loadClass("com.pribenix.pkix.pkix1explicit.BuiltInDomainDefinedAttributes")) : ORAddress.builtInDomainDefinedAttributesClass, 
                  DOMAIN_ATTRIBUTES, true, new AsnSizeConstraint(1,4))};

  static Class builtInStandardAttributesClass;
  static Class builtInDomainDefinedAttributesClass;

	public ORAddress() {
		super(info);
		}

  static Class loadClass(String name) {
    try { return Class.forName(name); } 
    catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }
}
