/*
 * Models a signed certificate revocation list as a three-slot sequence: TBSCertList at index 0,
 * the algorithm identifier at 1 and the signature bits at 2. Signing writes the identifier into
 * TBSCertList slot 1 and the outer slot 1, signs the TBSCertList's encode(2) bytes and stores the
 * result. Verification re-encodes slot 0 and checks slot 2 against a key. Unlike Certificate,
 * sign(Signature) and verify(Signature) let SignatureException propagate instead of wrapping it.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.StaticLog;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

public class CertificateList extends AsnSequence
{

	public static final String INFO = "CertificateList Information";
	public static final String ALGORITHM = "Signature Algorithm";
	public static final String SIGNATURE = "Signature";

	static Class tbsCertListClass;
	static Class signatureAlgorithmIdentifierClass;
	static Class asnBitStringClass;
	/**
	 * The member order fixes the indexes used by every setValue and getValue call below.
	 */
	private static AsnMember[] info = {
			new AsnMember(tbsCertListClass == null
					? (tbsCertListClass = loadClass("com.pribenix.pkix.pkix1explicit.TBSCertList"))
					: tbsCertListClass, INFO, false),
			new AsnMember(signatureAlgorithmIdentifierClass == null ? (signatureAlgorithmIdentifierClass = loadClass("com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier"))
					: signatureAlgorithmIdentifierClass, ALGORITHM, false),
			new AsnMember(asnBitStringClass == null ? (asnBitStringClass = loadClass("com.pribenix.asn.AsnBitString"))
					: asnBitStringClass, SIGNATURE, false) };

	public CertificateList()
	{
		super(info);
	}

	public CertificateList(TBSCertList tbsCRL, SignatureAlgorithmIdentifier sigID, AsnBitString sigVal)
	{
		super(info);
		setValue(0, tbsCRL);
		setValue(1, sigID);
		setValue(2, sigVal);
	}

	/**
	 * The identifier goes into TBSCertList slot 1 before encoding so that the signed bytes include
	 * it. Unlike Certificate.sign, initSign here gets no explicit random source.
	 */
	public void sign(String sigName, AlgorithmParameters sigParams, PrivateKey privKey) throws IOException, SignatureException
	{
		SignatureAlgorithmIdentifier sigID = new SignatureAlgorithmIdentifier(sigName, sigParams);
		((TBSCertList) getValue(0)).setValue(1, sigID);
		setValue(1, sigID);
		java.security.Signature jsseSig = null;

		try
		{
			jsseSig = SecurityUtils.getSignature(AsnIdentifierMap.getName("SignatureAlgorithms", sigName));
			jsseSig.initSign(privKey);
		}
		catch (Exception e)
		{
			StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 2, e);
			throw new IOException(e.toString());
		}

		sign(jsseSig);
	}

	public void sign(java.security.Signature signature) throws IOException, SignatureException
	{
		TBSCertList value = (TBSCertList) getValue(0);
		byte[] encoding = value.encode(2);
		signature.update(encoding);
		byte[] sig = signature.sign();
		// Re-reads the identifier from TBSCertList slot 1, so the outer slot matches what was
		// signed even when a caller supplies its own Signature.
		setValue(1, value.getValue(1));
		setValue(2, new AsnBitString(sig));
	}

	/**
	 * The verifier comes from the algorithm name in outer slot 1, and setup failures are logged
	 * and rethrown as IOException.
	 */
	public boolean verify(PublicKey publicKey) throws IOException, SignatureException
	{
		java.security.Signature jsseSig = null;

		try
		{
			jsseSig = SecurityUtils.getSignature(getSignatureAlg());
			jsseSig.initVerify(publicKey);
		}
		catch (Exception e)
		{
			StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 2, e);
			throw new IOException(e.toString());
		}

		return verify(jsseSig);
	}

	/**
	 * A mismatch returns false, and a SignatureException propagates unchanged.
	 */
	public boolean verify(java.security.Signature signature) throws IOException, SignatureException
	{
		byte[] encoding = ((TBSCertList) getValue(0)).encode(2);
		signature.update(encoding);
		byte[] rawSig = ((AsnBitString) getValue(2)).getRawValue();
		return signature.verify(rawSig);
	}

	public String getSignatureAlg()
	{
		return ((SignatureAlgorithmIdentifier) getValue(1)).getAlgorithm();
	}

	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
