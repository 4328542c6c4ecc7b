package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;
import com.pribenix.pkix.cmp.TransportPollRepContent;

/**
 *
 * This is the polling response message.
 * 
 *
 */

public
class TransportPollResponseMessage extends PollResponseMessage
{

	/**
	 * Shadows the parent's content field; the parent's setters would reach the unused parent copy,
	 * so the overrides below use this one.
	 */
	private TransportPollRepContent pollRep;

	//
	//	Constructors
	//

	/**
	 * Constructs a reply message for polling requests 
	 */
	public TransportPollResponseMessage()
	{}	

	/**
	 * Constructs a reply message for polling response
	 * @param pollingId the polling id to send back
	 * @param checkAfterTime time interval for waiting until polling response
	 */
	public TransportPollResponseMessage(int pollingId,int checkAfterTime) {
		// Only this constructor creates the content; after the no-argument constructor it stays
		// null until setBody is called.
		pollRep = new TransportPollRepContent(pollingId,checkAfterTime);
	}
	
        /**
	 * Return the type associated with this class.
	 * @return type The tag for this message.
	 */
        public AsnTag getType() {	
		return PKIBody.tagTransPollRsp;
	}	


	/**
	 * Gets the polling response body associated with this class.
	 * @return the current PKIBody representing this object.
	 */
	public PKIBody getBody() {
		return new PKIBody(this.getType(), pollRep);
	}

	
	/**
	 * Sets the polling response body associated with this class.  
	 * @param body the PKIBody of the polling repsonse body
	 */
	public void setBody(PKIBody body)
	{
		//check the type
		AsnTag t = body.getTag();
		if (!t.equals( this.getType() )) {
			throw new IllegalArgumentException(
			PKIXLogFacility.getString("Invalid_TransPollResponseMessage"));
		} 

		//load the map from the body choice
		pollRep = (TransportPollRepContent)body.getChoice();	
	}

	/**
	 * Gets the polling id associated with this class.
	 * @return the polling id
	 */
	public int getPollingId() {
		// Throws a NullPointerException if no content has been built or loaded yet.
		return pollRep.getPollingId();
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


}
