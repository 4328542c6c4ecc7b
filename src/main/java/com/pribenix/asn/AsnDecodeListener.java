package com.pribenix.asn;

/**
 * Listener whose <code>handle</code> method is called for each ASN object
 * encountered while decoding.
 */
public interface AsnDecodeListener
{
	/**
	 * Called when an <code>AsnObject</code> is decoded.
	 * @param depth the depth or level in the tree where the object was added.
	 * @param parent the parent under which the object was added
	 * @param child the decoded object that was added to <code>parent</code>
	 * @exception com.pribenix.asn.AsnException if the listener decides that the object added
	 * does not belong or is somehow invalid.
	 */
	void handle(int depth, AsnObject parent, AsnObject child)throws AsnException;
}
