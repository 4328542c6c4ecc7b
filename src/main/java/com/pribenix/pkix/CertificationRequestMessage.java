package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * A certification request (cr) from an end entity that already has a certificate.
 */
public class CertificationRequestMessage extends CertificateRequestMessages
{
	public CertificationRequestMessage()
	{
		super();
	}

	public AsnTag getType()
	{
		// PKIBody choice tag for this body, cr; answered with cp.
		return(PKIBody.tagCertReq);
	}
}
