package com.pribenix.cms;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber;
import com.pribenix.pkix.pkix1explicit.Certificate;

/**
 * Class for the RecipientIdentifier ASN.1 choice type.
 * 
 * The NewCMS definition is as follows: <br><br>
 * 
 * RecipientIdentifier ::= CHOICE <br>
 * 		issuerAndSerialNumber [0]  IssuerAndSerialNumber, <br>
 *   	subjectKeyId [1]           OCTET STRING; <br>
 * <br>
 *  
 * The NewCMS and PKCS #7 both define RecipientIdentifer as follows: <br><br>
 * 
 * RecipientIdentifer ::= CHOICE <br>
 * 		issuerAndSerialNumber IssuerAndSerialNumber, <br>
 * 		subjectKeyId SubjectKeyId;
  */
public class RecipientIdentifier extends EntityIdentifier
{
	
	
	/**
	 * No-arg constructor
	 */
	public RecipientIdentifier ()
	{
		super();
	}
	
	/**
	 * Wraps the given IssuerAndSerialNumber to create a RecipientIdentifer.
	 * @param iAndS
	 */
	public RecipientIdentifier (IssuerAndSerialNumber iAndS)
	{
		// The choice tag is taken from the IssuerAndSerialNumber itself, so that alternative is
		// encoded untagged.
		super(iAndS.getTag(), iAndS);
	}
	
	/**
	 * Creates a recipient identifier from a subject key ID
	 * @param subjKeyId
	 */
	public RecipientIdentifier (byte[] subjKeyId)
	{
		// The key ID bytes are wrapped as an OCTET STRING under the subject key ID tag.
		super(subjKeyIdTag, new AsnOctetString(subjKeyId));
	}
	
	/**
	 * Creates a recipient ID from the given certificate.
	 * @param cert The certificate from which to create the recipient ID.
	 * @param issuerAndSerialNumberFlag If true, an IssuerAndSerialNumber is 
	 * used.  If false, a key ID is used.
	 * @throws AsnException
	 */
	public RecipientIdentifier (Certificate cert, boolean issuerAndSerialNumberFlag)
	throws AsnException
	{
		// Which alternative is chosen, and how the certificate's fields are read, is left to
		// EntityIdentifier.
		super(cert, issuerAndSerialNumberFlag);
	}
	
	

}
