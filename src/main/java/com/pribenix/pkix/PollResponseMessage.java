package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;
import com.pribenix.pkix.cmp.PollRepContent;

/**
 *
 * The base class for a PKI Management polling response.  Response messages are
 * replies to polling requests (PollRequestMessage).
 *
 * @see PollRequestMessage
 *
 */
public
class PollResponseMessage extends Message
{

	/**
	 * Every instance starts with its own empty content, so the setters below can write to it
	 * without a null check until setBody replaces it.
	 */
	private PollRepContent pollRep = new PollRepContent();

	//
	//	Constructors
	//

	/**
	 * Constructs a reply message for polling requests with 
	 * no checkAfterTime and no reason.
	 */
	public PollResponseMessage()
	{}	

	/**
	 * Constructs a reply message for polling requests with a check after
	 * time, but no reason.
	 * @param checkAfterTime this number represents an interval of time after
	 * which the client should check to see whether the message has been
	 * completed.  It is specified in seconds.
	 */
	public PollResponseMessage(int checkAfterTime) 
	{
		// Goes through the overridable setter, so a subclass override runs here before that
		// subclass's own fields are initialized.
		this.setCheckAfterTime(checkAfterTime);
	}	
	
        /**
	 * Return the type associated with this class.
	 * @return type The tag for this message.
	 */
        public AsnTag getType() {	
		return PKIBody.tagPollResp;
	}	


	/**
	 * Gets the polling response body associated with this class.  Note
	 * that this may not include all the information stored in this object
	 * because of modifications made directly to the
	 * returned value.  The Body should
	 * always be obtained immediately before it is to be
	 * used.
	 * @return the current PKIBody representing this object.
	 */
	public PKIBody getBody() {
		// The body wraps the live content object rather than a copy, so changes made to it
		// afterwards show up in this message.
		return new PKIBody(this.getType(), pollRep);
	}

	
	/**
	 * Sets the polling response body associated with this class.  Note
	 * that this will not change the object properties in the 
	 * PollResponseMessage to reflect the new data.  Instead the object map
	 * will be loaded from the body choice.
	 * @param body the polling response body as a PKIBody.
	 */
	public void setBody(PKIBody body)
	{
		//check the type
		AsnTag t = body.getTag();
		// Only the tag is compared; a body with this tag but some other choice type fails at the
		// cast below with a ClassCastException.
		if (!t.equals( this.getType() )) {
			throw new IllegalArgumentException(
			PKIXLogFacility.getString("Invalid_PollResponseMessage"));
		} 

		//load the map from the body choice
		pollRep = (PollRepContent)body.getChoice();	
	}

	/**
	 * Sets the time after which the requestor is supposed to check with
	 * the responder to see if the request has been completed.
	 * @param time this number represents an interval of time after
	 * which the client should check to see whether the message has been
	 * completed.  It is specified in seconds.
	 */
	public void setCheckAfterTime(int time) {
		pollRep.setCheckAfterTime(time);
	}

	/**
	 * Gets the time after which the requestor is supposed to check with
	 * the responder to see if the request has been completed.
	 * @return the number of seconds to wait in between polling
	 */
	public int getCheckAfterTime() {
		return pollRep.getCheckAfterTime();
	}

	/**
	 * Add a reason to the reply message.
	 * @param word one of the words in the reason string
	 */
	public void addReason(String word) {
		// Each call appends one more free-text entry; getReasonCount grows by one.
		pollRep.addReason(word);
	}

	/**
	 * Get the number of free text reasons in the reply message.
	 * @return the current reason count 
	 */
	public int getReasonCount() {
		return pollRep.getReasonCount();
	}

	/**
	 * Gets the reason string for this message.  
	 * @return the reason string 
	 */	
	public String getReason(int index) {
		// The index is passed through unchecked, so out-of-range handling is whatever getText
		// does.
		return pollRep.getText(index);
	}	

}
