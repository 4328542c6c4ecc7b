/*
 * Builds, signs and checks an OCSP request held as an ASN.1 sequence: member 0 is the to-be-signed
 * request, and member 1, under context tag 0, is the signature. sign encodes member 0 with
 * encode(2), signs it and stores a Signature in member 1. Both verify methods re-encode member 0
 * the same way and test it against that signature's bit string.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.StaticLog;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

public class OCSPRequest extends AsnSequence {
	public static final String REQUEST = "Request";
	public static final String SIGNATURE = "Signature";
	public static final AsnTag tagRequestBytes =
		new AsnTag(0L, true);
	/**
	 * AsnSequence layout. Member 1 is the slot that sign fills and verify reads, and it may be
	 * empty until the request is signed.
	 */
	private static AsnMember[] info = {
		new AsnMember(OCSPRequest.tbsRequestClass == null ?
            (OCSPRequest.tbsRequestClass = classForName("com.pribenix.pkix.ocsp.TBSRequest")) : OCSPRequest.tbsRequestClass, REQUEST, false),
		new AsnMember(OCSPRequest.signatureClass == null ?
            (OCSPRequest.signatureClass = classForName("com.pribenix.pkix.ocsp.Signature")) :  OCSPRequest.signatureClass, SIGNATURE, tagRequestBytes, true)
	};

	public OCSPRequest() {
		super(info);
	}

	public void sign(
		String sigAlg,
		AlgorithmParameters sigParams,
		PrivateKey key,
		Certificate[] certs)
		throws IOException, SignatureException {

		TBSRequest tbsRequest =
			(TBSRequest) getValue(0);

		// Signing requires a requestor name; without one it fails with IOException before any
		// cryptographic work starts.
		if (tbsRequest.getRequestorName() == null) {
			throw new IOException(OCSPLogFacility.getString("OCSP_RequestorNameRequired"));
		}

		java.security.Signature signEngine = null;
		SignatureAlgorithmIdentifier sigAlgId = null;
		String sigAlgName = null;
		try {
			// The mapped name selects the engine and later builds the algorithm identifier; any
			// failure up to update is logged and rethrown as IOException.
			sigAlgName = AsnIdentifierMap.getName("SignatureAlgorithms", sigAlg);
			signEngine = SecurityUtils.getSignature(sigAlgName);
			signEngine.initSign(key);
			signEngine.update(tbsRequest.encode(2));
		} catch (Exception e) {
			StaticLog.write(OCSPLogFacility.getFacility(), 2, e);
			throw new IOException(e.toString()); 
		}

		// This call is outside the try, so a SignatureException here propagates unwrapped.
		byte[] sig = signEngine.sign();
		sigAlgId = new SignatureAlgorithmIdentifier(sigAlgName, sigParams);
		Signature signature = new Signature(sigAlgId, sig, new Certificates(certs));

		setValue(1, signature);
	}
	
	public boolean verify(PublicKey pubKey) throws IOException {
		Signature signature = null; 
		if ((signature = (Signature) getValue(1)) == null) {
			throw new IOException(OCSPLogFacility.getString("OCSP_RequestNotSigned"));
		} else {
			java.security.Signature signEngine = null;
			try {
				signEngine = SecurityUtils.getSignature(signature.getSignatureAlgorithm());
				signEngine.initVerify(pubKey);
			} catch (Exception e) {
				StaticLog.write(OCSPLogFacility.getFacility(), 2, e);
				throw new IOException(e.toString());
			}
			return verify(signEngine);
		}
	}

	/**
	 * Verify the OCSP request signature based on the specified signature engine.
	 * @param engine Signature engine to be used in verification.
	 * @return A boolean value that indicates whether the signature in this object is verified.
	 * @throws IOException
	 */
	public boolean verify(java.security.Signature engine) throws IOException {
		Signature signature = null; 
		if ((signature = (Signature) getValue(1)) == null) {
			throw new IOException(OCSPLogFacility.getString("OCSP_RequestNotSigned"));
		} else {
			try {
				// The engine must arrive initialised for verification; this method only feeds it
				// data.
				engine.update(((TBSRequest) getValue(0)).encode(2));
				AsnBitString sigAsBitStr = (AsnBitString) signature.getValue(1);
				byte[] sigBytes = sigAsBitStr.getRawValue();
				return engine.verify(sigBytes);
			} catch (Exception e) {
				// IOExceptions from encoding pass through unchanged, and other exceptions, such as
				// SignatureException, are logged and wrapped; a signature mismatch returns false
				// instead of throwing.
				if(e instanceof IOException) {
					throw (IOException)e;
				}
				
				StaticLog.write(OCSPLogFacility.getFacility(), 2, e);
				throw new IOException(e.toString());
			}
		}
	}

    /**
     * These fields have no initializers because they are set while info is built, and an explicit
     * = null would run later in textual order and reset them.
     */
    static Class tbsRequestClass;
    static Class signatureClass;

    /**
     * A missing member class becomes NoClassDefFoundError, which fails static initialisation of
     * this class.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
