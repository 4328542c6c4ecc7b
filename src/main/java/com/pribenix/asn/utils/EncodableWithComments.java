package com.pribenix.asn.utils;

import com.pribenix.utils.Encodable;

/**
 * This class is used to overcome a limitation in Java's 
 * multiple return value capability. It is used to hold 
 * <em>Decodable</em> objects and their associated comments.
 */
public class EncodableWithComments {

	private Encodable [] objects;
	private String [] comments;
	
	/**
	 * Class constructor.
	 *
	 * @param objects the Encodable objects found in the input
	 * @param comments the comments associated with the objects
	 */
	public EncodableWithComments (Encodable [] objects, String [] comments) {
		// The arrays are stored by reference, not copied, so changes the caller makes later show
		// through the getters.
		this.objects = objects;
		this.comments = comments;
	}
	
	/**
	 * Returns the Encoadable objects in this class.
	 *
	 * @return the objects decoded
	 */
	public Encodable [] getEncodables () {
		// This returns the stored array itself, not a copy.
		return objects;
	}
	
	/**
	 * Returns the comments.
	 *
	 * @return the comments in the encoding
	 */
	public String [] getComments () {
		return comments;
	}

	/**
	 * Set the encondables.
	 *
	 * @param objects the objects that decoded
	 */
	public void setEncodables (Encodable [] objects) {
		this.objects = objects;
	}
	
	/**
	 * Set the comments in the encoding.
	 *
	 * @param comments the comments in the encoding
	 */
	public void setComments (String [] comments) {
		this.comments = comments;
	}

}
