/*
 * Base for messages whose position 0 holds a type identifier and whose position 1 holds a
 * MessageList of IdentifiedMessage entries. The list methods each fetch position 1 and cast it to
 * MessageList.
 */
package com.pribenix.pkix.management;

import com.pribenix.asn.AsnObjectId;
import com.pribenix.pkix.MessageException;
import com.pribenix.pkix.TypeAndValueMessage;

/**
 * Abstract base for typed messages that carry a list of identified messages
 */
public abstract class Messages extends TypeAndValueMessage {

   public Messages(AsnObjectId type) {
      setValue (0, type);
      MessageList ml = new MessageList ();
      setValue (1, ml);
   }

   /**
    * Rebuilds a typed message from a generic one and rejects it when its type differs. Its value
    * must be a MessageList, or the later casts in size, addMessage and getMessage fail.
    */
   public Messages(AsnObjectId type, TypeAndValueMessage genMsg) {
      if (!genMsg.getInfoType().equals(type)) {
      	throw new IllegalArgumentException(ManagementLogFacility.getString("Management_InvalidType"));
      }
      setValue (0, genMsg.getInfoType());
      setValue (1, genMsg.getValue());
   }

   public int size() {
   	 MessageList msgList = (MessageList) getValue (1);
   	 if (msgList == null) {
   	 	return 0;
   	 }
   	 return msgList.size();
   }
      
   public void addMessage (IdentifiedMessage msg) {
   	 
   	 MessageList msgList = (MessageList) getValue (1);
   	 // Creates the list on first add; until then size reports 0 and getMessage returns null.
   	 if (msgList == null) {
   	 	msgList = new MessageList();
   	 	setValue (1, msgList);
   	 }
   	 msgList.addValue(msg);
   }
   
   public IdentifiedMessage getMessage(int index) throws MessageException {
   	
   	 MessageList msgList = (MessageList) getValue (1);
   	 if (msgList == null) {
   	 	return null;
   	 }
   	 return((IdentifiedMessage)msgList.getValue(index));
   }
}
