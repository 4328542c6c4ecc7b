/*
 * Describes a four-field ASN.1 SEQUENCE made of response data, a signature algorithm identifier, a
 * bit-string signature and a certificate list. The static member table fixes the field order and
 * types, and each type class is resolved by name once and cached in the static fields. Only the
 * last entry is tagged and optional.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/**
 *    BasicOCSPResponse       ::= SEQUENCE {
 *       tbsResponseData      ResponseData,
 *       signatureAlgorithm   AlgorithmIdentifier,
 *       signature            BIT STRING,
 *       certs            [0] IMPLICIT SEQUENCE OF Certificate OPTIONAL }
 */
public class BasicOCSPResponse extends AsnSequence {

   public static final String RESPONSE_DATA = "Response Type";

   public static final String SIGNATURE_ALGORITHM = "Signature Algorithm";
   
   public static final String SIGNATURE = "Signature";

   public static final String CERTIFICATES = "Certificates";

   /**
    * Context tag 0 with the boolean set true, as for CrlID, unlike the false tags used for CertStatus.
    */
   public static final AsnTag tagCertificates = new AsnTag (0, true);

   /**
    * The certificates entry is the only one built with a tag and a trailing true, matching the
    * OPTIONAL mark on certs. The first three fields are required and untagged.
    */
   private static AsnMember[] info = {
      new AsnMember (BasicOCSPResponse.responseDataClass      == null ? (responseDataClass      = classForName("com.pribenix.pkix.ocsp.ResponseData")) : BasicOCSPResponse.responseDataClass,      RESPONSE_DATA,       false),
   	  new AsnMember (BasicOCSPResponse.signatureAlgorithmIdentifierClass == null ? (signatureAlgorithmIdentifierClass = classForName ("com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier")) : BasicOCSPResponse.signatureAlgorithmIdentifierClass, SIGNATURE_ALGORITHM, false),
   	  new AsnMember (BasicOCSPResponse.asnBitStringClass      == null ? (asnBitStringClass      = classForName("com.pribenix.asn.AsnBitString"))      : BasicOCSPResponse.asnBitStringClass,         SIGNATURE,           false),
      new AsnMember (BasicOCSPResponse.certificatesClass      == null ? (certificatesClass      = classForName("com.pribenix.pkix.ocsp.Certificates")) : BasicOCSPResponse.certificatesClass, CERTIFICATES, tagCertificates, true)
   };

   static Class responseDataClass;
   static Class signatureAlgorithmIdentifierClass;
   static Class asnBitStringClass;
   static Class certificatesClass;

   public BasicOCSPResponse() {
      super (info);
   }

   /**
    * Wraps a missing class in NoClassDefFoundError because this runs while the static member table
    * is being built, where checked exceptions cannot be thrown.
    */
   static Class classForName (String className) {
      try {
         return (Class.forName (className));
      }
      catch (ClassNotFoundException cnfe) {
         throw (new NoClassDefFoundError (cnfe.getMessage ()));
      }
   }
}
