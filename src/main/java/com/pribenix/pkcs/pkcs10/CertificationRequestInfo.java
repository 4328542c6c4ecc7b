package com.pribenix.pkcs.pkcs10;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs7.IgnorableAttributes;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;

/**
 *  The ASN.1 structure representing a CertificationRequestInfo list, as
 *  definded in PKCS #10.  This consists of four member components,
 *  as defined by:
 *  <br>
 *  CertificationRequestInfo ::= SEQUENCE (
 *  <br>
 *  <i>     Version                     AsnInteger,</i><br>
 *  <i>     Subject                     RDNSequence,</i><br>
 *  <i>     Key Information             SubjectPublicKeyInfo,</i><br>
 *  <i>     Additional Attributes   [0] IgnorableAttributes)</i><br>
 *  <br>
 *  @see com.pribenix.pkcs.pkcs10.CertificationRequest
 *  @see com.pribenix.pkcs.pkcs7.IgnorableAttributes
*/
public class CertificationRequestInfo extends AsnSequence
{
    /** The name of the version field of a certificate request.
    */
  public static final String VERSION = "Version";

   /** The name of the subject field of a certificate request.
    */
  public static final String SUBJECT = "Subject";

   /** The name of the key information field of a certificate request.
    */
  public static final String KEY_INFO = "Key Information";

   /** The name of the additional attributes field of a certificate request.
    */
  public static final String ATTRIBUTES = "Additional Attributes";

   /** The ASN.1 tag for the context-specific information in a certificate request.
    * This should be used before the IgnorableAttributes field in order to decode
    * it correctly.
    */
  public static final AsnTag attributesIdTag = new AsnTag(0L,false);

   /** The AsnMember array for creating an ASN.1 abstraction of a certificate request.
    */

  private static AsnMember[] info =
  {
          new AsnMember(CertificationRequestInfo.asnIntegerClass != null ? CertificationRequestInfo.asnIntegerClass : (CertificationRequestInfo.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")),VERSION,false),
          new AsnMember(CertificationRequestInfo.rdnSequenceClass != null ? CertificationRequestInfo.rdnSequenceClass : (CertificationRequestInfo.rdnSequenceClass = loadClass("com.pribenix.pkix.pkix1explicit.RDNSequence")),SUBJECT,false),
          new AsnMember(CertificationRequestInfo.subjectPublicKeyInfoClass != null ? CertificationRequestInfo.subjectPublicKeyInfoClass : (CertificationRequestInfo.subjectPublicKeyInfoClass = loadClass("com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo")),KEY_INFO,false),
          new AsnMember(CertificationRequestInfo.ignorableAttributesClass != null ? CertificationRequestInfo.ignorableAttributesClass : (CertificationRequestInfo.ignorableAttributesClass = loadClass("com.pribenix.pkcs.pkcs7.IgnorableAttributes")),ATTRIBUTES,attributesIdTag,true)
  };

   /** The Class objects for the member types.
    */

  static Class asnIntegerClass;
  /**
   * These Class fields are declared after info and have no initializers, so each is null while
   * info is built and is set by its entry. attributesIdTag, by contrast, must stay declared above
   * info: static initializers run in text order and info reads it.
   */
  static Class rdnSequenceClass;
  static Class subjectPublicKeyInfoClass;
  static Class ignorableAttributesClass;

   /** The constructor for the CertificationRequestInfo class.
    * Creates an empty request info.
    */
  public CertificationRequestInfo()
    { super(info); }

  /** Construct a CertificationRequestInfo object from
    * its member parts.  Version '0' is assumed.
    *  @param subject - the subject name.
    *  @param keydata - the public key data to use for the object.
    *  @param attribs - the additional attributes; an empty set is used if null.
    */
  public CertificationRequestInfo(RDNSequence subject, SubjectPublicKeyInfo keydata, IgnorableAttributes attribs)
  {
    // Here info is the static member table, and the indices follow it: 0 Version, 1 Subject, 2 Key
    // Information, 3 Additional Attributes.
    super(info);
    // Version is always 0.
    setValue(0,new AsnInteger(0));
    setValue(1,subject);
    setValue(2,keydata);
    // A null attribs becomes an empty IgnorableAttributes, so this constructor always sets all
    // four members.
    if (attribs != null)
        setValue(3,attribs);
    else
        setValue(3,new IgnorableAttributes());
  }

    // Loads a member class by name for the member table.
    static Class loadClass(String className) {
	try {
	    // A checked ClassNotFoundException cannot escape the static initializer, so it becomes
	    // NoClassDefFoundError.
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
