/*
 * Models a signed certificate as a three-slot ASN sequence: the to-be-signed TBSCertificate at
 * index 0, the signature algorithm identifier at 1 and the signature bit string at 2. Signing
 * first stores the algorithm identifier inside the TBSCertificate, then signs that structure's
 * encode(2) bytes and copies the identifier and the resulting signature into the outer slots.
 * Verification re-encodes the same TBSCertificate and checks the stored bits against a key. The
 * other accessors read fixed TBSCertificate slots, and toFriendlyString with getThumbprint turn
 * them into a display summary.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.security.RandomManager;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;

public class Certificate extends AsnSequence
{

	public static final String INFO	 = "Certificate Information";
	public static final String ALGORITHM = "Signature Algorithm";
	public static final String SIGNATURE = "Signature";

	/**
	 * The Constant for the newline character(s).
	 */
	private static final String nl = StringUtils.NL;

	/**
	 * The human-readable Certificate issuer.
	 */
	private static final String CERT_ISSUER = PKIX1ExplicitLogFacility.getString("PKIX1Explicit_CertIssuer").replace('.', ' ');

	/**
	 * The human-readable Certificate owner.
	 */
	private static final String CERT_USER = PKIX1ExplicitLogFacility.getString("PKIX1Explicit_CertUser").replace('.', ' ');

	/**
	 * The human-readable Certificate serial number.
	 */
	private static final String CERT_SERIAL = PKIX1ExplicitLogFacility.getString("PKIX1Explicit_CertSerialNumber").replace('.', ' ');

	/**
	 * The human-readable Certificate validity information.
	 */
	private static final String CERT_VALIDITY = PKIX1ExplicitLogFacility.getString("PKIX1Explicit_CertValidity").replace('.', ' ');

	/**
	 * The human-readable Certificate key information.
	 */
	private static final String CERT_KEY_TYPE = PKIX1ExplicitLogFacility.getString("PKIX1Explicit_CertKeyType").replace('.', ' ');

	/**
	 * The human-readable SHA1 Certificate thumbprint.
	 */
	private static final String CERT_SHA1_PRINT = PKIX1ExplicitLogFacility.getString("PKIX1Explicit_CertSHA1Print").replace('.',
			' ');

	/**
	 * The human-readable MD5 Certificate thumbprint.
	 */
	private static final String CERT_MD5_PRINT = PKIX1ExplicitLogFacility.getString("PKIX1Explicit_CertMD5Print").replace('.',
			' ');

	/**
	 * The human-readable "From" validity time.
	 */
	private static final String FROM = PKIX1ExplicitLogFacility.getString("PKIX1Explicit_From");

	/**
	 * The human-readable "To" vaildity time.
	 */
	private static final String TO = PKIX1ExplicitLogFacility.getString("PKIX1Explicit_To");

	/**
	 * Class handles for the member types; each is filled by loadClass when the info array is built
	 * and is reused if it is already set.
	 */
	static Class tbsCertificateClass;
	static Class signatureAlgorithmIdentifierClass;
	static Class asnBitStringClass;
	/**
	 * Member layout shared by every instance, with TBSCertificate at 0,
	 * SignatureAlgorithmIdentifier at 1 and AsnBitString at 2. Every setValue and getValue index
	 * in this class depends on this order.
	 */
	private static AsnMember[] info = {
			new AsnMember(tbsCertificateClass == null
					? (tbsCertificateClass = loadClass("com.pribenix.pkix.pkix1explicit.TBSCertificate"))
					: tbsCertificateClass, INFO, false),
			new AsnMember(signatureAlgorithmIdentifierClass == null
					? (signatureAlgorithmIdentifierClass = loadClass("com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier"))
					: signatureAlgorithmIdentifierClass, ALGORITHM, false),
			new AsnMember(asnBitStringClass == null ? (asnBitStringClass = loadClass("com.pribenix.asn.AsnBitString"))
					: asnBitStringClass, SIGNATURE, false) };

	public Certificate()
	{
		super(info);
	}

	/**
	 * Partial constructors fill only the leading slots, so a certificate built with them gets its
	 * remaining slots from a later sign call.
	 */
	public Certificate(TBSCertificate tbsCert)
	{
		this();
		setValue(0, tbsCert);
	}

	public Certificate(TBSCertificate tbsCert, SignatureAlgorithmIdentifier sigID)
	{
		this();
		setValue(0, tbsCert);
		setValue(1, sigID);
	}

	public Certificate(TBSCertificate tbsCert, SignatureAlgorithmIdentifier sigID, AsnBitString sigVal)
	{
		this();
		setValue(0, tbsCert);
		setValue(1, sigID);
		setValue(2, sigVal);
	}

	/**
	 * Builds an identifier from sigName and sigParams and maps sigName through the
	 * SignatureAlgorithms table to a JCA name. It then initialises a Signature with the private
	 * key and the random source from RandomManager. Any lookup or init failure is logged and
	 * rethrown as an IOException that carries the original text.
	 */
	public void sign(String sigName, AlgorithmParameters sigParams, PrivateKey privKey) throws IOException
	{
		SignatureAlgorithmIdentifier sigID = new SignatureAlgorithmIdentifier(sigName, sigParams);
		TBSCertificate tbsCert = getTBSCertificate();
		// The identifier must be in the TBSCertificate before sign(Signature) encodes it, so that
		// the algorithm choice is part of the signed bytes.
		tbsCert.setValue(2, sigID);

		String jsseSigName = AsnIdentifierMap.getName("SignatureAlgorithms", sigName);
		java.security.Signature jsseSig = null;
		SecureRandom random = RandomManager.getInstance().getRandomInstance();

		try
		{
			jsseSig = SecurityUtils.getSignature(jsseSigName);
			jsseSig.initSign(privKey, random);
		}
		catch (Exception e)
		{
			StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 2, e);
			throw new IOException(e.toString());
		}

		sign(jsseSig);
	}

	/**
	 * Works with any already initialised Signature and signs the TBSCertificate's encode(2) bytes.
	 * It then sets outer slot 1 from TBSCertificate slot 2 so the two identifiers match, and
	 * stores the signature in slot 2. Both slots are set only after signing succeeds, so a
	 * SignatureException, which is logged and wrapped as IOException, leaves the certificate
	 * unchanged.
	 */
	public void sign(java.security.Signature signature) throws IOException
	{
		try
		{
			TBSCertificate tbsCert = getTBSCertificate();
			byte[] encoding = tbsCert.encode(2);
			signature.update(encoding);
			byte[] sig = signature.sign();
			setValue(1, tbsCert.getValue(2));
			setValue(2, new AsnBitString(sig));
		}
		catch (SignatureException e)
		{
			StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 2, e);
			throw new IOException(e.toString());
		}
	}

	/**
	 * The verifier is chosen from the algorithm name in outer slot 1, not from the copy inside the
	 * TBSCertificate. Setup failures become IOException.
	 */
	public boolean verify(PublicKey publicKey) throws IOException
	{
		java.security.Signature jsseSig = null;
		RandomManager.getInstance().getRandomInstance();

		try
		{
			jsseSig = SecurityUtils.getSignature(getSignatureAlg());
			jsseSig.initVerify(publicKey);
		}
		catch (Exception e)
		{
			StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 5, e);
			throw new IOException(e.toString());
		}

		return verify(jsseSig);
	}

	/**
	 * A mismatch returns false, while a signature that makes Signature throw SignatureException is
	 * reported as IOException.
	 */
	public boolean verify(java.security.Signature signature) throws IOException
	{
		try
		{
			byte[] encoding = getTBSCertificate().encode(2);
			signature.update(encoding);
			byte[] rawSig = ((AsnBitString) getValue(2)).getRawValue();
			return signature.verify(rawSig);
		}
		catch (SignatureException e)
		{
			StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 5, e);
			throw new IOException(e.toString());
		}
	}

	public TBSCertificate getTBSCertificate()
	{
		return (TBSCertificate) getValue(0);
	}

	public PublicKey getPublicKey() throws NoSuchAlgorithmException
	{
		return getPublicKeyInfo().getKey();
	}

	public String getSignatureAlg()
	{
		return ((SignatureAlgorithmIdentifier) getValue(1)).getAlgorithm();
	}

	public String getSignatureAlgObjectIdentifier()
	{
		return ((SignatureAlgorithmIdentifier) getValue(1)).getObjectIdentifier();
	}

	/**
	 * Returns null when the key info raises AsnException, and toFriendlyString then prints that as
	 * the text null.
	 */
	public String getPublicKeyAlg()
	{
		try
		{
			return getPublicKeyInfo().getAlgorithm();
		}
		catch (AsnException e)
		{
			return null;
		}
	}

	public String getPublicKeyAlgObjectIdentifier()
	{
		return getPublicKeyInfo().getObjectIdentifier();
	}

	/**
	 * The accessors read fixed TBSCertificate slots: 1 serial, 3 issuer, 4 validity, 5 subject, 6
	 * key info and 9 extensions. Each casts its value, so a value of another type throws
	 * ClassCastException.
	 */
	public SubjectPublicKeyInfo getPublicKeyInfo()
	{
		return (SubjectPublicKeyInfo) getTBSCertificate().getValue(6);
	}

	/**
	 * BigInteger.toByteArray gives the minimal two's-complement form, so a serial of 128 returns
	 * the two bytes 00 80 and a serial of 127 returns the single byte 7F.
	 */
	public byte[] getSerialNumber()
	{
		return ((AsnInteger) getTBSCertificate().getValue(1)).getBigInteger().toByteArray();
	}

	public Name getIssuerName()
	{
		return (Name) getTBSCertificate().getValue(3);
	}

	public Name getSubjectName()
	{
		return (Name) getTBSCertificate().getValue(5);
	}

	public Validity getValidity()
	{
		return (Validity) getTBSCertificate().getValue(4);
	}

	/**
	 * Returns null while slot 2 holds no bit string.
	 */
	public byte[] getSignature()
	{
		AsnBitString signature = (AsnBitString) getValue(2);
		if (signature != null)
		{
			return signature.getRawValue();
		}
		else
		{
			return null;
		}
	}

	public Extensions getExtensions()
	{
		return (Extensions) getTBSCertificate().getValue(9);
	}

	/**
	 * This routine creates a string representation of this Certificate type intented for general consumption.
	 * Its format is this:
	 * 
	 * <table>
	 * <tr>
	 * <td>Issued by:</td>
	 * <td>issuer RDN Sequence</td>
	 * </tr>
	 * <tr>
	 * <td>issued to:</td>
	 * <td>subject RDN Sequence</td>
	 * </tr>
	 * <tr>
	 * <td>Serial number:</td>
	 * <td>Certificate serial number</td>
	 * </tr>
	 * <tr>
	 * <td>Issued from/to:</td>
	 * <td>validity period</td>
	 * </tr>
	 * <tr>
	 * <td>Key Type</td>
	 * <td>public key type {DSA, RSA} </td>
	 * </tr>
	 * <tr>
	 * <td>SHA1 Thumbprint:</td>
	 * <td>SHA1 thumbprint of this certificate</td>
	 * </tr>
	 * <tr>
	 * <td>MD5 Thumbprint:</td>
	 * <td>MD5 thumbprint of this certificate</td>
	 * </tr>
	 * </table>
	 * 
	 * @param tab_count the number of tab indents to include in this output
	 * 
	 * @return String
	 *         a friendly representation of this Certificate
	 */
	public String toFriendlyString(int tab_count)
	{
		// Only the lines after the first get the indent, so the caller positions the first line,
		// and the last line has no trailing newline.
		String indent = Indent.indent(tab_count);
		Validity validity = getValidity();

		StringBuffer buffer = new StringBuffer();
		buffer.append(CERT_ISSUER).append((getIssuerName()).getRDNSequence()).append(nl);
		buffer.append(indent).append(CERT_USER).append((getSubjectName()).getRDNSequence()).append(nl);
		buffer.append(indent).append(CERT_SERIAL).append(ArrayUtils.toHex(getSerialNumber(), ':')).append(nl);
		buffer.append(indent).append(CERT_VALIDITY).append(FROM).append(" ").append(validity.getStart().getTime()).append(" ").append(
				TO).append(" ").append(validity.getExpiration().getTime()).append(nl);
		buffer.append(indent).append(CERT_KEY_TYPE).append(getPublicKeyAlg()).append(nl);
		buffer.append(indent).append(CERT_SHA1_PRINT).append(getThumbprint("SHA1")).append(nl);
		buffer.append(indent).append(CERT_MD5_PRINT).append(getThumbprint("MD5"));

		return (buffer.toString());
	}

	/**
	 * Hashes encode(2) of the whole certificate, signature included, with the named digest and
	 * formats it as hex with ':' passed as the separator. An unknown digest or a failed encoding
	 * is logged and returns an empty string instead of throwing.
	 */
	public String getThumbprint(String digestName)
	{
		try
		{
			return ArrayUtils.toHex(SecurityUtils.getMessageDigest(digestName).digest(encode(2)), ':');
		}
		catch (Exception e)
		{
			StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 2, e);
		}

		return ("");
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, an Error, so a failure while building the
	 * member table aborts class initialisation.
	 */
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
