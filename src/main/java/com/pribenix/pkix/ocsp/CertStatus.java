/*
 * Models a three-way ASN.1 CHOICE between good, revoked information and unknown, each alternative
 * told apart by its context tag 0, 1 or 2. The good and unknown alternatives are both built on
 * AsnNull and the revoked one on RevokedInfo, with each class resolved by name once and cached.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnTag;

/**
 *      CertStatus ::= CHOICE {
 *            good        [0]     IMPLICIT NULL,
 *            revoked     [1]     IMPLICIT RevokedInfo,
 *            unknown     [2]     IMPLICIT UnknownInfo }
 */
public class CertStatus extends AsnChoice {

   public final static String GOOD = "Good";

   public final static String REVOKED_INFO= "Revoked Information";

   public final static String UNKNOWN = "Unknown";

   /**
    * The tag numbers are what separate the two AsnNull-based alternatives, so good and unknown
    * must keep distinct numbers.
    */
   public final static AsnTag tagGood = new AsnTag (0, false);

   public final static AsnTag tagRevokedInfo = new AsnTag (1, false);

   public final static AsnTag tagUnknown = new AsnTag (2, false);

   /**
    * Entries follow tag order 0, 1, 2, and none carries the trailing true used for optional
    * fields.
    */
   private static AsnMember[] members = {
      new AsnMember (CertStatus.asnNullClass        == null ? (asnNullClass        = classForName("com.pribenix.asn.AsnNull"))        : CertStatus.asnNullClass,        GOOD,         tagGood,        false),
      new AsnMember (CertStatus.revokedInfoClass    == null ? (revokedInfoClass    = classForName("com.pribenix.pkix.ocsp.RevokedInfo")) : CertStatus.revokedInfoClass,    REVOKED_INFO, tagRevokedInfo, false),
      new AsnMember (CertStatus.asnNullClass        == null ? (asnNullClass        = classForName("com.pribenix.asn.AsnNull"))        : CertStatus.asnNullClass,        UNKNOWN,      tagUnknown,     false)
   };

   static Class asnNullClass;
   static Class revokedInfoClass;

   public CertStatus() {
      super (members);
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
