package com.pribenix.cms;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.ExtensionFactory;
import com.pribenix.utils.ArrayUtils;

/**
 * This is the internal choice class.
*/
abstract class EntityIdentifier extends AsnChoice
{
  /**
   * These names are the member names of the choice; SUBJ_KEYID is also used as the extension name
   * looked up in the certificate.
   */
  public static final String ISSUER_AND_SERIAL = "Issuer And Serial Number";
 
  public static final String SUBJ_KEYID = "Subject Key Identifier";
  
  /** The actual Explicit Tag value. */
  public static final AsnTag subjKeyIdTag = new AsnTag(0L, false);
  
  /** The static information */
  protected static AsnMember info[] = 
  {
    new AsnMember(EntityIdentifier.issuerAndSerialNumberClass == null ? (issuerAndSerialNumberClass = loadClass("com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber")) : EntityIdentifier.issuerAndSerialNumberClass, ISSUER_AND_SERIAL, false),
    new AsnMember(EntityIdentifier.asnOctetStringClass == null ? (asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")) : EntityIdentifier.asnOctetStringClass, SUBJ_KEYID, subjKeyIdTag, false)
  };

/**
 * Creates an entity identifier in phase 1 for decoding.
 */
  protected EntityIdentifier()
  {
    super(info);
  }

  protected EntityIdentifier(AsnMember[] info)
  {
    super(info);
  }

  protected EntityIdentifier(AsnTag defaultTag, AsnObject defaultVal)
  {
    super(info, defaultTag, defaultVal);
  }

  protected EntityIdentifier(AsnMember[] info, AsnTag defaultTag, AsnObject defaultVal)
  {
    super(info, defaultTag, defaultVal);
  }

/**
 * Creates a decoded entity identifier from a certificate.
 * The decoding is caused by the lack of setting the default tag and value.
 */
  protected EntityIdentifier(Certificate x509Cert, boolean useSKI) throws AsnException
  {
    this(info, x509Cert, useSKI);
  }
  
  protected EntityIdentifier(AsnMember[] info, Certificate x509Cert, boolean useSKI) throws AsnException
  {
     super(info);

     // If we do not use the subject key info then we are the default
     if(!useSKI)
     {
        // the serial number is at position 1 of the TBS certificate
        IssuerAndSerialNumber rec = new IssuerAndSerialNumber(x509Cert.getIssuerName(),
           ((AsnInteger)x509Cert.getTBSCertificate().getValue(1)).getBigInteger());
           
        setChoice(rec.getTag(), rec);
     }
     else
     {
        ExtensionFactory  x509ExtFactory = new ExtensionFactory(x509Cert.getExtensions());
        AsnOctetString keyId = (AsnOctetString)x509ExtFactory.getExtension(SUBJ_KEYID);
        // A certificate without a subject key identifier extension cannot be identified this way,
        // so an exception is thrown.
        if(keyId == null)
        {
          throw new AsnException(CMSLogFacility.getString("SI_NoKeyIdInCert",
                             new Object[] {x509Cert.toFriendlyString(4)}));
        }

        setChoice(subjKeyIdTag, keyId);
     }
  }

/**
 * Gives a boolean value telling if the entiy identifier is the Certificate ID
 * form of the structure.
 * @return the boolean based on what type of indentifier it is.
 */
  public boolean isCertId()
  {
    // The issuer-and-serial alternative is recognised by its SEQUENCE tag.
    return defaultTag.equals(AsnTag.TagSequence);
  }
  
/**
 * Gives a boolean value telling if the entiy identifier is the KeyID
 * form of the structure.
 * @return the boolean based on what type of indentifier it is.
 */
  public boolean isKeyId()
  {
    return defaultTag.equals(subjKeyIdTag);
  }
  
/**
 * Gets the certificate identification object that has already been decoded.
 * @return the encoded object id or null if the choice is not cert Id.
 */
  public IssuerAndSerialNumber getCertId()
  {
    return isCertId() ? (IssuerAndSerialNumber)getChoice() : null;
  }

/**
 * Gets the raw bytes of the key id within the choice.
 * @return the bytes of the octet string this contains.
 */
  public byte[] getKeyId()
  {
    return isKeyId() ? ((AsnOctetString)getChoice()).getValue() : null;
  }

/**
 * Decides if there is a match between the internal entity identifier and the asn
 * objects passed in.
 * @param certAsn the issuer and serial number to compare with a certificate id.
 * @param keyId the key identifier bytes to compare with a key id.
 * @return true if the matching form of the identifier is equal.
 */
  public boolean matches(IssuerAndSerialNumber certAsn, byte[] keyId)
  {
    // Only the form this identifier actually holds is compared. A null argument for that form, or
    // a form mismatch, gives false.
    if (certAsn != null && isCertId())
      return getChoice().equals(certAsn);
    else if (keyId != null && isKeyId())
      return ArrayUtils.areEqual(((AsnOctetString)getChoice()).getValue(), keyId);
    else 
      return false;
  }

  /** the ASN.1 class obect for the object.*/
  static Class issuerAndSerialNumberClass;
  /** the ASN.1 class obect for the object.*/
  static Class asnOctetStringClass;

  static Class loadClass(String className)
  {
     try
     {
        return Class.forName(className);
     }
     catch (ClassNotFoundException ex)
     {
        throw new NoClassDefFoundError(ex.getMessage());
     }
  } 
}
