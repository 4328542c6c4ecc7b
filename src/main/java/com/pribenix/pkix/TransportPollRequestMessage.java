package com.pribenix.pkix;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;

/**
 *  <p>
 * The class for a simple request to find out how <em>long</em> a client
 * should probe for the availability of a particular response message.
 * </p>
 *
 *
 */
public
class TransportPollRequestMessage extends PollRequestMessage
{
	/**
	 * contains the data that is the polling id.
	 */

	private int pollingId;

	//
	//	Constructors
	//

	/**
	 * Constructs a polling request message.
	 */
	public TransportPollRequestMessage()
	{}	

	/**
	 * Constructs a polling request message with pollingId
	 * @param pollingId identifier for this polling request
	 */
	public TransportPollRequestMessage(int pollingId)
	{ this.pollingId = pollingId; }	
	
	
        /**
	 * Return the type associated with this class.
	 * @return type The tag for this message.
	 */
        public AsnTag getType() {	
		// Has its own tag, separate from the parent polling request's tag.
		return PKIBody.tagTransPollReq;
	}	

	/**
	 * Gets the polling id associated with this class.
	 * @return the polling id
	 */
	public int getPollingId() {
		return pollingId;
	}

	/**
	 * Gets the polling request body associated with this class.  Note
	 * that should this class be changed this may not include all the 
	 * information stored in this object 
	 * because of modifications made directly to the
	 * returned value.  The Body should
	 * always be obtained immediately before it is to be
	 * used.
	 * @return the current PKIBody representing this object.
	 */
	public PKIBody getBody() {
		// The body is just the polling id as an ASN.1 integer, built fresh on every call; 0 when
		// none was given.
		return new 
		  PKIBody(getType(),new AsnInteger(pollingId));
	}

	
	/**
	 * Sets the polling request body associated with this class.
	 */
	public void setBody(PKIBody body)
	{
		//check the type
		AsnTag t = body.getTag();
		if (!t.equals( this.getType() )) {
			throw new IllegalArgumentException(
			PKIXLogFacility.getString("Invalid_TransPollRequestMessage"));
		} 

		pollingId = ((AsnInteger)body.getChoice()).getInt();
	}

}
