package com.pribenix.pkix.cmp;

/**
 * GenRepContent ::= SEQUENCE OF InfoTypeAndValue
 */
public class GenRepContent extends GenMsgContent {

	/**
	 * Same SEQUENCE OF InfoTypeAndValue layout as GenMsgContent; only the type differs.
	 */
	public GenRepContent() {
		super();
	}
}
