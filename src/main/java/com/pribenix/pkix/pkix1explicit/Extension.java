/*
 * Models one X.509 extension as a three-member SEQUENCE: index 0 the object identifier, 1 the
 * critical flag defaulting to false, and 2 the content held as an octet string. The constructors
 * and setValue(AsnObject) encode a structured value into that octet string, while getValue()
 * returns only its raw bytes. The name-based constructor resolves the identifier from the
 * "Extensions" table of AsnIdentifierMap, the same table that getName reads in reverse.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnBoolean;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;

/**
 * X.509 Extension
 *
 *  Extension ::= SEQUENCE {
 *       extnID      OBJECT IDENTIFIER,
 *       critical    BOOLEAN DEFAULT FALSE,
 *       extnValue   OCTET STRING }
 */
public class Extension extends AsnSequence {

  public static final String TABLE     = "Extensions";
  public static final String ID        = "Extension Identifier";
  public static final String CRITICAL  = "Critical";
  public static final String VALUE     = "Extension Encoded Value";

  /**
   * The critical member is given a default of AsnBoolean(false) rather than being marked optional,
   * matching BOOLEAN DEFAULT FALSE.
   */
  private static AsnMember[] info = new AsnMember[] { 
    new AsnMember(Extension.asnObjectIdClass == null ? (Extension.asnObjectIdClass = loadClass("com.pribenix.asn.AsnObjectId")) : Extension.asnObjectIdClass, 
                  ID, false),
    new AsnMember(Extension.asnBooleanClass == null ? (Extension.asnBooleanClass = loadClass("com.pribenix.asn.AsnBoolean")) : Extension.asnBooleanClass, 
                  CRITICAL, new AsnBoolean(false)),
    new AsnMember(Extension.asnOctetStringClass == null ? (Extension.asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")) : Extension.asnOctetStringClass, 
                  VALUE, false)};

  static Class asnObjectIdClass;
  static Class asnBooleanClass;
  static Class asnOctetStringClass;

  public Extension()
  {
    super(info);
  }

  public Extension(AsnObjectId id, AsnBoolean critical, AsnOctetString value) {
    this();
    setValue(0, id);
    // A null critical argument leaves slot 1 unset, so the member default applies.
    if (critical != null) setValue(1, critical);
    setValue(2, value);
  }

  public Extension(AsnObjectId id, boolean critical, AsnObject value) 
      throws AsnException {
    this();
    setValue(0, id);
    setValue(1, new AsnBoolean(critical));
    // The value is encoded first and its bytes are then wrapped, so callers pass an ASN.1 object
    // rather than bytes.
    setValue(2, new AsnOctetString(value.encode(2)));
  }

  public Extension(String name, boolean critical, AsnObject value) 
      throws AsnException {
    this((AsnObjectId)AsnIdentifierMap.getObjectIdentifier(TABLE, name), critical, value);
  }

  public String getName()
  {
    return AsnIdentifierMap.getName(TABLE, getValue(0));
  }

  public boolean isCritical()
  {
    return ((AsnBoolean)getValue(1)).getValue();
  }

  /**
   * This no-argument overload sits beside the inherited getValue(int) and returns the octet-string
   * contents, not an AsnObject.
   */
  public byte[] getValue()
  {
    return ((AsnOctetString)getValue(2)).getValue();
  }

  public void setValue(AsnObject value) throws AsnException {
    setValue(2, new AsnOctetString(value.encode(2)));
  }

  static Class loadClass(String name) {
    try { return Class.forName(name); } 
    catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }
}
