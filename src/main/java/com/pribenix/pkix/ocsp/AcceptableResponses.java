/*
 * Holds a SEQUENCE OF object identifiers, with the AsnObjectId class loaded by name and cached the
 * first time the member entry is built.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequenceOf;

public class AcceptableResponses extends AsnSequenceOf {

   public static final String VALUE = "Identifier List";

   private static AsnMember info = new AsnMember (AcceptableResponses.asnObjectIdClass == null ? (asnObjectIdClass = classForName("com.pribenix.asn.AsnObjectId")) : AcceptableResponses.asnObjectIdClass, VALUE, false);

   static Class asnObjectIdClass;

   public AcceptableResponses() {
      super (info);
   }

   /**
    * Runs the empty constructor first so the member entry is in place, then appends the identifier
    * as the first element.
    */
   public AcceptableResponses(AsnObjectId id) {
      this();
      addValue(id);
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
