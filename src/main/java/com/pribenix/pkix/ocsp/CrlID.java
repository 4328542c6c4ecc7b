package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/**
 * Extension id-pkix-ocsp-extended-revoke
 * <pre>
 * CrlID ::= SEQUENCE {
 *       crlUrl               [0]     EXPLICIT IA5String OPTIONAL,
 *       crlNum               [1]     EXPLICIT INTEGER OPTIONAL,
 *       crlTime              [2]     EXPLICIT GeneralizedTime OPTIONAL }
 * </pre>
 */
public class CrlID extends AsnSequence {

   public final static String CRL_URL = "crl url";

   public final static String CRL_NUMBER = "crl number";

   public final static String CRL_TIME   = "crl time";

   /**
    * The ASN.1 above marks these EXPLICIT, so they are built with the true flag, unlike the
    * IMPLICIT CertStatus tags.
    */
   public final static AsnTag tagUrl = new AsnTag (0, true);

   public final static AsnTag tagNum = new AsnTag (1, true);

   public final static AsnTag tagTime = new AsnTag (2, true);
   
   /**
    * All three members are optional, so an empty CrlID is a valid value.
    */
   private static AsnMember[] info = {
      new AsnMember (CrlID.asnIA5StringClass        == null ? (asnIA5StringClass        = classForName("com.pribenix.asn.AsnIA5String"))        : CrlID.asnIA5StringClass,        CRL_URL,  tagUrl, true),
      new AsnMember (CrlID.asnIntegerClass          == null ? (asnIntegerClass          = classForName("com.pribenix.asn.AsnInteger"))          : CrlID.asnIntegerClass,          CRL_NUMBER,    tagNum, true),
      new AsnMember (CrlID.asnGeneralizedTimeClass  == null ? (asnGeneralizedTimeClass  = classForName("com.pribenix.asn.AsnGeneralizedTime"))  : CrlID.asnGeneralizedTimeClass, CRL_TIME ,   tagTime, true),
   };

   static Class asnIA5StringClass;
   static Class asnIntegerClass;
   static Class asnGeneralizedTimeClass;

   public CrlID() {
      super (info);
   }
   
   /**
    * Same failure conversion as the other ASN.1 classes.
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
