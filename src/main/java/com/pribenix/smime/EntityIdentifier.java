package com.pribenix.smime;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber;

/**
 * EntityIdentifier ::= CHOICE  {
 *   issuerAndSerialNumber IssuerAndSerialNumber,
 *   subjectKeyIdentifier SubjectKeyIdentifier }
 */
public class EntityIdentifier extends AsnChoice {

  public final static AsnTag tagIssuerAndNum = AsnTag.TagSequence;
  public final static AsnTag tagKeyId = AsnTag.TagOctetString;
  /**
   * Members follow the CHOICE order in the class header. Each member class is loaded once by name,
   * and a missing class fails class initialization with NoClassDefFoundError.
   */
  private static AsnMember[] info = {
    new AsnMember(EntityIdentifier.issuerAndSerialNumberClass == null ? (issuerAndSerialNumberClass = loadClass("com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber")) : EntityIdentifier.issuerAndSerialNumberClass, 
                  "Issuer And Serial Number", false),
    new AsnMember(EntityIdentifier.asnOctetStringClass == null ? (asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")) : EntityIdentifier.asnOctetStringClass, 
                  "Subject Key Identifier", false)
  };

  // Default Constructor
  public EntityIdentifier() {
    super(info);
  }

  // Specific Entity Constructor
  public EntityIdentifier(AsnObject obj) {
    super(info);
    // Only these two types are accepted. Anything else, including null (which fails instanceof),
    // throws IllegalArgumentException.
    if (obj instanceof IssuerAndSerialNumber) {
      setChoice(tagIssuerAndNum, obj);
    } else if (obj instanceof AsnOctetString) {
      setChoice(tagKeyId, obj);
    } else {
      throw new IllegalArgumentException(SMIMELogFacility.getString("SMIME_UnrecognizedObject",
                                                                  new Object[] {obj}));
    }
  }

  // Key Identifier Constructor
  public EntityIdentifier(byte[] keyId) {
    super(info);
    // A null key id is rejected rather than encoded as an empty octet string.
    if (keyId != null) {
      AsnOctetString octets = new AsnOctetString(keyId);
      setChoice(tagKeyId, octets);
    } else {
      throw new IllegalArgumentException(SMIMELogFacility.getString("SMIME_InvalidNullInput",
                                                                    new Object[] {keyId}));
    }
  }

  /**
   * Lets a caller or subclass supply its own member table instead of the standard one.
   */
  public EntityIdentifier(AsnMember[] info) {
    super(info);
  }


  // Accessor to Issuer And Serial Number entity
  public IssuerAndSerialNumber getIssuerAndSerialNumber() {
    // Returns null unless the selected alternative carries the SEQUENCE tag of issuer-and-serial.
    if (defaultTag.equals(tagIssuerAndNum)) {
      return (IssuerAndSerialNumber)getChoice();
    } else {
      return null;
    }
  }

  // Accessor to Subject Key Identifier
  public AsnOctetString  getSubjectKeyIdentifier() {
    // Returns null unless the selected alternative carries the OCTET STRING tag.
    if (defaultTag.equals(tagKeyId)) {
      return (AsnOctetString)getChoice();
    } else {
      return null;
    }
  }


	/**
	 * Helper routine for class loading
	 * "Class.forName" throws a checked exception. This does not belong to the body of static
	 * initializer blocks. This helper routine turns that exception into an Error (unchecked)
	 */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


  // Static Class Cache
  static Class issuerAndSerialNumberClass;
  static Class asnOctetStringClass;

}
