package com.pribenix.pkix.attributecertificate;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;

/**
 * The AttributeCertificateInfo information represents all of the data in the
 * attribute certificate, except for the signature itself.
 *
 * <pre>
 * AttributeCertificateInfo ::= SEQUENCE {
 *     version        AttCertVersion,  -- version is v2
 *     holder         Holder,
 *     issuer         AttCertIssuer,
 *     signature      AlgorithmIdentifier,
 *     serialNumber   CertificateSerialNumber,
 *     attrCertValidityPeriod   AttCertValidityPeriod,
 *     attributes     SEQUENCE OF Attribute,
 *     issuerUniqueID UniqueIdentifier OPTIONAL,
 *     extensions     Extensions OPTIONAL
 * }
 * </pre>
 */

public class AttributeCertificateInfo extends AsnSequence {
  public static final String VERSION    = "Version";
  public static final String HOLDER     = "Holder";
  public static final String ISSUER     = "Issuer";
  public static final String ALG_ID     = "Signature Algorithm";
  public static final String SERIAL     = "Serial Number";
  public static final String VALIDITY   = "Validity";
  public static final String ATTRIBUTES = "Attributes";
  public static final String ISSUER_ID  = "Issuer Unique Identifier";
  public static final String EXTENSIONS = "Extensions";
  static Class classAsnInteger;
  static Class classHolder;
  static Class classAttCertIssuer;
  static Class classSignatureAlgorithmIdentifier;
  static Class classAttCertValidityPeriod;
  static Class classAttributeList;
  static Class classAsnBitString;
  static Class classExtensions;
  /**
   * Positions here are the indices used by AttributeCertificate's accessors and sign(); the order
   * must follow the ASN.1 definition. The version member has default value 0, and the last two
   * members are optional.
   */
  private static AsnMember[] info = {
    new AsnMember(classAsnInteger == null ? classAsnInteger = classForName("com.pribenix.asn.AsnInteger")
                  : classAsnInteger,VERSION, new AsnInteger(0)),
    new AsnMember(classHolder      == null ? classHolder = classForName("com.pribenix.pkix.attributecertificate.Holder")
                  : classHolder,HOLDER,false),
    new AsnMember(classAttCertIssuer == null ? classAttCertIssuer = classForName("com.pribenix.pkix.attributecertificate.AttCertIssuer")
                  : classAttCertIssuer,ISSUER,false),
    new AsnMember(classSignatureAlgorithmIdentifier == null ? classSignatureAlgorithmIdentifier =
                  classForName("com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier")
                  : classSignatureAlgorithmIdentifier,ALG_ID,false),
    new AsnMember(classAsnInteger == null ? classAsnInteger = classForName("com.pribenix.asn.AsnInteger")
                  : classAsnInteger,SERIAL,false),
    new AsnMember(classAttCertValidityPeriod == null ? classAttCertValidityPeriod =
                  classForName("com.pribenix.pkix.attributecertificate.AttCertValidityPeriod")
                  : classAttCertValidityPeriod,VALIDITY,false),
    new AsnMember(classAttributeList == null ? classAttributeList =
                  classForName("com.pribenix.pkix.attributecertificate.AttributeList")
                  : classAttributeList,ATTRIBUTES,false),
    new AsnMember(classAsnBitString == null ? classAsnBitString = classForName("com.pribenix.asn.AsnBitString")
                  : classAsnBitString,ISSUER_ID,true),
    new AsnMember(classExtensions == null ? classExtensions = classForName("com.pribenix.pkix.pkix1explicit.Extensions")
                  : classExtensions,EXTENSIONS,true)
  };

  /**
   * Create a bare object suitable for object reflection or use in building
   * a larger structure.
   */
  public AttributeCertificateInfo() {
    super(info);
  }

  /**
   * Create the certificate information portion of the attribute certificate
   * characterized by the parameters, in order 1 - 6 in the table above.
   * The version is set to 1 (v2). The resulting structure can then be used
   * for signature generation via the AttributeCertificate.sign() method.
   */
  public AttributeCertificateInfo(Holder holder,
                                  AttCertIssuer issuer,SignatureAlgorithmIdentifier signature,AsnInteger serialNumber,AttCertValidityPeriod period,
                                  AttributeList attributes) {
    super(info);
    // The stored integer is 1, which is the encoding for v2; the member default of 0 would encode
    // v1.
    setValue(0, new AsnInteger(1));
    setValue(1, holder);
    setValue(2, issuer);
    // This is overwritten by AttributeCertificate.sign(String, ...), so a null value is acceptable
    // when signing that way.
    setValue(3, signature);
    setValue(4, serialNumber);
    setValue(5, period);
    setValue(6, attributes);
  }

  /**
   * Same as the constructor above plus the optional issuerUniqueID and extensions values.
   */
  public AttributeCertificateInfo(Holder holder,
                                  AttCertIssuer issuer,SignatureAlgorithmIdentifier signature,AsnInteger serialNumber,AttCertValidityPeriod period,
                                  AttributeList attributes, AsnBitString issuerUniqueID,Extensions extensions) {
    this(holder,issuer,signature,serialNumber,period,attributes);
    // Null optional values are left unset so they are omitted from the encoding, not written as
    // empty elements.
    if (issuerUniqueID != null)
      setValue(7,issuerUniqueID);
    if (extensions != null)
      setValue(8,extensions);
  }


  // Loads a class by name for the member table.
  static Class classForName(String name) {
    try { return Class.forName(name); }
    catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
