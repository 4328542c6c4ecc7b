/*
 * Represents a SEQUENCE OF whose single member entry admits IdentifiedMessage elements, with that
 * class loaded by name and cached on first use.
 */
package com.pribenix.pkix.management;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * MessageList ::= SEQUENCE OF IdentifiedMessage
 */
public class MessageList extends AsnSequenceOf {

   public static final String VALUE = "Identified Message List";

   private static AsnMember info =
      new AsnMember (MessageList.identifiedMessageClass == null ? (identifiedMessageClass = classForName ("com.pribenix.pkix.management.IdentifiedMessage")) : MessageList.identifiedMessageClass, VALUE, false);

   /**
    * Stays null until the member entry above fills it during class initialization.
    */
   static Class identifiedMessageClass;

   public MessageList() {
      super (info);
   }

   /**
    * Starts the list with the given message at position 0, whereas the no-argument form leaves it
    * empty.
    */
   public MessageList(IdentifiedMessage identifiedMessage) {
   	
      super (info);
      setValue (0, identifiedMessage);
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
