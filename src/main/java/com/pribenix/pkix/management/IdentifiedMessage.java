/*
 * Models a five-field ASN.1 SEQUENCE that pairs an octet-string identifier and an integer
 * identifier with two PKIMessage values and an attribute list. The static member table fixes the
 * field order, and every constructor and accessor reads or writes fields by that position, so
 * indexes 0 to 4 must stay in step with the table. Class objects for the field types are loaded by
 * name on first use and cached in static fields.
 */
package com.pribenix.pkix.management;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.cmp.PKIMessage;
import com.pribenix.pkix.pkix1explicit.AttributeTypeAndValues;

/**
 * IdentifiedMessage ::= SEQUENCE
 {
   identifier	   OCTET STRING,
   identifier2    INTEGER,
   message		PKIMessage,
   origMessage	PKIMessage,
   additionalInfo AttributeTypeAndValues
 }
*/
public class IdentifiedMessage extends AsnSequence {

   public static final String IDENTIFIER = "Identifier";

   public static final String IDENTIFIER2 = "Identifier2";

   public static final String MESSAGE = "Message";

   public static final String ORIG_MESSAGE = "OrigMessage";

   public static final String ADD_INFO = "AdditionalInfo";

   /**
    * Each entry loads its type through classForName only while the matching cache field is still
    * null, so the two PKIMessage entries load that class once. The trailing false, which these
    * files set true only for OPTIONAL fields, makes all five fields required.
    */
   private static AsnMember[] info = {
      new AsnMember (IdentifiedMessage.asnOctetStringClass     == null ? (asnOctetStringClass     = classForName ("com.pribenix.asn.AsnOctetString"))     : IdentifiedMessage.asnOctetStringClass,     IDENTIFIER,  false),
      new AsnMember (IdentifiedMessage.asnIntegerClass         == null ? (asnIntegerClass         = classForName ("com.pribenix.asn.AsnInteger"))         : IdentifiedMessage.asnIntegerClass,         IDENTIFIER2, false),
      new AsnMember (IdentifiedMessage.pkiMessageClass         == null ? (pkiMessageClass         = classForName ("com.pribenix.pkix.cmp.PKIMessage"))        		: IdentifiedMessage.pkiMessageClass,         MESSAGE,     false),
	  new AsnMember (IdentifiedMessage.pkiMessageClass         == null ? (pkiMessageClass         = classForName ("com.pribenix.pkix.cmp.PKIMessage"))        		: IdentifiedMessage.pkiMessageClass,         ORIG_MESSAGE,false),
      new AsnMember (IdentifiedMessage.attributeTypeAndValuesClass == null ? (attributeTypeAndValuesClass = classForName ("com.pribenix.pkix.pkix1explicit.AttributeTypeAndValues")) : IdentifiedMessage.attributeTypeAndValuesClass, ADD_INFO,    false),
   };

   static Class asnOctetStringClass;
   static Class asnIntegerClass;
   static Class pkiMessageClass;
   static Class attributeTypeAndValuesClass;

   public IdentifiedMessage() {
      super (info);
   }

   public IdentifiedMessage(byte[] identifier, int identifier2, PKIMessage message, PKIMessage origmsg, AttributeTypeAndValues additionalInfo) {
      super (info);
      setValue (0, new AsnOctetString (identifier));
      setValue (1, new AsnInteger (identifier2));
      setValue (2, message);
	  setValue (3, origmsg);
      // The attribute field is required, so a null argument is replaced by an empty list instead
      // of leaving position 4 unset.
      if (additionalInfo == null) {
         additionalInfo = new AttributeTypeAndValues ();
      }
      setValue (4, additionalInfo);
   }

   public byte[] getIdentifier() {
      return (((AsnOctetString) getValue (0)).getValue ());
   }

   public int getIdentifier2() {
      return (((AsnInteger) getValue (1)).getInt ());
   }

   public void setMessage (PKIMessage msg) {
      setValue (2, msg);
   }

   public PKIMessage getMessage() {
      return ((PKIMessage) getValue (2));
   }

   public PKIMessage getOriginalMessage () {
      return ((PKIMessage) getValue (3));
   }
   
   public AttributeTypeAndValues getAdditionalInfo() {
      return ((AttributeTypeAndValues) getValue (4));
   }

   /**
    * Turns the checked ClassNotFoundException into an Error because this runs inside the static
    * initializer of the member table, which cannot throw checked exceptions.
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
