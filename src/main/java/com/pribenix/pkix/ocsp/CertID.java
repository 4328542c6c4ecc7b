/*
 * Describes a four-field SEQUENCE of hash algorithm identifier, issuer name hash, issuer key hash
 * and serial number. Code elsewhere in this package fills and reads it purely by position, so the
 * entry order in the member table is the contract for indexes 0 to 3.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

/**
 *    CertID          ::=     SEQUENCE {
 *       hashAlgorithm       AlgorithmIdentifier,
 *       issuerNameHash      OCTET STRING, -- Hash of Issuer's DN for the peer
 *       issuerKeyHash       OCTET STRING, -- Hash of Issuers public key
 *       serialNumber        CertificateSerialNumber }
 */
public class CertID extends AsnSequence {

   public static final String HASH_ALGORITHM = "Certificate Identifier";

   public static final String NAME_HASH = "Issuer Name Hash";

   public static final String KEY_HASH = "Issuer Key Hash";

   public static final String SERIAL_NUMBER = "Serial Number";

   /**
    * Both hash fields share the AsnOctetString cache, so the second entry reuses the class loaded
    * by the first. All four fields are required.
    */
   private static AsnMember[] info = {
   	  new AsnMember (CertID.algorithmIdentifierClass == null ? (algorithmIdentifierClass = classForName ("com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier")) : CertID.algorithmIdentifierClass,HASH_ALGORITHM, false),
      new AsnMember (CertID.asnOctetStringClass      == null ? (asnOctetStringClass      = classForName("com.pribenix.asn.AsnOctetString"))               : CertID.asnOctetStringClass,      NAME_HASH,	  false),
      new AsnMember (CertID.asnOctetStringClass      == null ? (asnOctetStringClass      = classForName("com.pribenix.asn.AsnOctetString"))               : CertID.asnOctetStringClass,      KEY_HASH,      false),
      new AsnMember (CertID.asnIntegerClass          == null ? (asnIntegerClass          = classForName("com.pribenix.asn.AsnInteger"))                   : CertID.asnIntegerClass,          SERIAL_NUMBER, false)
   };

   static Class algorithmIdentifierClass;
   static Class asnOctetStringClass;
   static Class asnIntegerClass;   
   
   /**
    * Creates an empty sequence whose fields are then filled through setValue, as getCertID in OCSP
    * does.
    */
   public CertID() {
      super (info);
   }

   static Class classForName (String className) {
      try {
         return (Class.forName (className));
      }
      catch (ClassNotFoundException cnfe) {
         throw (new NoClassDefFoundError (cnfe.getMessage ()));
      }
   }
}
