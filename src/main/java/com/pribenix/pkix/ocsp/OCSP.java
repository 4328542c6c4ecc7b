/*
 * Base for OCSP code that builds a CertID naming a certificate. getCertID hashes the certificate's
 * issuer name and the raw public key of its issuer, found in caCertList, with the digest named by
 * hashAlg, then adds the serial number. caCertList must be set before the call, and hashAlg
 * defaults to SHA1.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnNull;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.security.SecurityUtils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class OCSP {
	
	protected String hashAlg;
   	protected Certificates caCertList;

	public OCSP() {
		hashAlg = "SHA1";
		caCertList = null;
	}
	
	protected CertID getCertID(Certificate cer) throws AsnException, IOException, NoSuchAlgorithmException
	{
		  AsnObjectId objectId = null;
		  AlgorithmIdentifier algorithmId = null;

		  // Create CertID
		  CertID certid = new CertID();
		  // The digest name is mapped to its object identifier through the DigestAlgorithms table,
		  // and an unknown name throws NoSuchAlgorithmException before any hashing.
		  objectId = (AsnObjectId) AsnIdentifierMap.getObjectIdentifier ("DigestAlgorithms", hashAlg);
		  if (objectId == null) {
			  throw(new NoSuchAlgorithmException(OCSPLogFacility.getString("OCSP_HashNotSupported", new Object[] {hashAlg})));
		  }
		  algorithmId = new AlgorithmIdentifier (objectId, new AsnNull ());
		  certid.setValue (0, algorithmId);
		  MessageDigest md = SecurityUtils.getMessageDigest(hashAlg);
		  // Put hash of issuer name
		  byte[] nameHash = md.digest(cer.getIssuerName().encode(2));
		  AsnOctetString asnHash = new AsnOctetString(nameHash);
		  certid.setValue (1, asnHash);

		  Certificate ca = null;
		  // The issuer name hash is already computed, but the key hash needs the issuer's
		  // certificate, so a missing list fails here with IOException.
		  if (caCertList == null) {
			  throw(new IOException(OCSPLogFacility.getString("OCSP_CaCertListNotProvided")));
		  }
		  // Picks the first list entry whose subject name equals the certificate's issuer name;
		  // with three entries where only the second matches, i stops at 1.
		  for(int i=0; i<caCertList.size(); i++){
			 if (cer.getIssuerName().equals(((Certificate)caCertList.getValue(i)).getSubjectName()) ) {
					ca = (Certificate)caCertList.getValue(i);
					break;
			 }
		  }

		  if (ca == null) {
			throw new IOException(OCSPLogFacility.getString("OCSP_CaCertNotFound"));
		  }
		  md = SecurityUtils.getMessageDigest(hashAlg);
		  // Put hash of issuer public key
		  byte[] keyHash = md.digest (ca.getPublicKeyInfo().getRawKey());
		  asnHash = new AsnOctetString(keyHash);
		  certid.setValue (2, asnHash);
		  AsnInteger asnSerial = new AsnInteger(cer.getSerialNumber());
		  certid.setValue (3, asnSerial);
		  return new CertIDWrap(certid);
	}
}
