/*
 * Models one certificate status entry as an ASN.1 sequence of three members: a certificate hash, a
 * request identifier and an optional status info. The full constructor fills these members by
 * index, in the order set by info. It hashes the encoded certificate with the digest that matches
 * the certificate's signature algorithm. The getters read back the same indexes, and
 * checkConstraint limits the status value whenever a status is present.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.Bits;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CertStatus extends AsnSequence {
	public static final String REQUEST_ID = "Request identifier";
	public static final String STATUS = "Certificate Status";
	public static final String CERT_DIGEST = "Cert Hash";

	/**
	 * Array order fixes the member indexes used by setValue and getValue: 0 is the hash, 1 the
	 * request id and 2 the status, and only the status is optional.
	 */
	private static AsnMember[] info = {
		new AsnMember(CertStatus.asnOctetStringClass == null ? (CertStatus.asnOctetStringClass = classForName ("com.pribenix.asn.AsnOctetString")) : CertStatus.asnOctetStringClass, CERT_DIGEST, false), 
		new AsnMember(CertStatus.asnIntegerClass == null ? (CertStatus.asnIntegerClass = classForName ("com.pribenix.asn.AsnInteger")) : CertStatus.asnIntegerClass, REQUEST_ID, false), 
		new AsnMember(CertStatus.pkiStatusInfoClass == null ? (CertStatus.pkiStatusInfoClass = classForName ("com.pribenix.pkix.cmp.PKIStatusInfo")) : CertStatus.pkiStatusInfoClass, STATUS, true)
	};

	public CertStatus() {
		super(info);
	}

	public CertStatus(int certReqId, int successVal, String message, Bits failInfo, Certificate cert)
	      throws NoSuchAlgorithmException, AsnException {
		this();
		// The digest is chosen from the certificate's signature algorithm through the algorithm
		// map, so the hash algorithm follows whatever algorithm signed the certificate.
		String digestName = AsnAlgorithmMap.getName("SignatureAlgorithms",
                                                    "DigestAlgorithms", cert.getSignatureAlg());
		MessageDigest digester = SecurityUtils.getMessageDigest(digestName);
		setValue(0, new AsnOctetString(digester.digest(cert.encode(2))));
		setValue(1,  new AsnInteger(certReqId));
		setValue(2, new PKIStatusInfo(successVal, message, failInfo));
	}

	protected void checkConstraint() throws AsnException {
		// A missing optional status passes; otherwise only status values 0 and 2 are accepted, so
		// a status of 1, for example, throws.
		if (getValue(2) == null)
			return;
		// if the status is not valid, then throw appropriate exception...
		int statusVal = ((PKIStatusInfo) getValue(2)).getStatus();
		if (statusVal != 0 && statusVal != 2)
			throw new AsnException(CMPLogFacility.getString("CMP_InvalidCertStatus"));
	}
	
	public int getRequestId() {
		return ((AsnInteger) getValue(1)).getInt();
	}

	public PKIStatusInfo getPKIStatus() {
		return (PKIStatusInfo) getValue(2);
	}

	
	
	public byte[] getCertHash() {
		return ((AsnOctetString) getValue(0)).getValue();
	}

        /**
         * These caches have no initializer, so the classes stored in them while info is built stay
         * set instead of being reset to null.
         */
        static Class asnOctetStringClass;
        static Class asnIntegerClass;
        static Class pkiStatusInfoClass;


        static Class classForName (String name) {
                try {
                        return Class.forName(name);
                } catch (ClassNotFoundException ex) {
                        throw new NoClassDefFoundError(ex.getMessage());
                }
        }
}
