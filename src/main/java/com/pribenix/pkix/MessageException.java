package com.pribenix.pkix;

/**
 * Thrown when a PKIX message can't be built, protected, verified or read.
 */
public class MessageException extends Exception
{
	public MessageException(String message)
	{
		// No cause is kept; CertificateRequestMessage passes the cause's toString() as text.
		super(message);
	}
}
