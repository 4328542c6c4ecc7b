/*
 * Shared base for PKCS #7 signed-data sequences. Position 1 of the sequence holds the digest
 * algorithm set, position 2 the content info and position 5 the signer infos. The signing
 * overloads turn an algorithm OID into a name and build a Signature seeded from RandomManager.
 * They then pass it to the subclass's addSignature, which can use calculateSignature to register
 * the digest algorithm, add the ContentType and MessageDigest attributes, and sign. Verification
 * walks the signer infos and finds each certificate through the subclass's findCert. It checks
 * each signature over the content or over the signed attributes, comparing the MessageDigest
 * attribute with a fresh hash.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.asn.AsnSetOfAny;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkix.pkix1explicit.Attribute;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.security.RandomManager;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Vector;

public abstract class BaseSignedData extends AsnSequence {
	/**
	 * Tag numbers 0 and 1 mark the certificate and CRL fields of the sequence.
	 */
	public final static AsnTag certsTag = new AsnTag(0, false);
	public final static AsnTag crlsTag = new AsnTag(1, false);

	protected BaseSignedData(AsnMember[] info) {
		super(info);
	}

	public void addSignature(
			String sigAlgOid,
			PrivateKey key,
			Certificate cert)
			throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		addSignature(sigAlgOid, key, cert, null);
	}

	public void addSignature(
			String sigAlgOid,
			PrivateKey key,
			Certificate cert,
			byte[] sigFood)
			throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		addSignature(sigAlgOid, key, cert, sigFood, null, null);
	}

	public void addSignature(
			String sigAlgOid,
			PrivateKey key,
			Certificate cert,
			byte[] sigFood,
			Attributes authAttrs,
			Attributes unauthAttrs)
			throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		// The OID is looked up in the SignatureAlgorithms map, so an unknown OID fails here before
		// any key or random source is used.
		String sigAlgName = AsnIdentifierMap.getName("SignatureAlgorithms", sigAlgOid);
		if (sigAlgName == null) {
			throw new NoSuchAlgorithmException("Signature algorithm " + sigAlgOid + " is not supported");
		}
		SecureRandom random = RandomManager.getInstance().getRandomInstance();
		Signature sig = SecurityUtils.getSignature(sigAlgName);
		if (sigAlgName == null) {
			throw new NoSuchAlgorithmException("Signature algorithm " + sigAlgName + " is not supported");
		}
		// Signing is initialised with the shared SecureRandom, so schemes that need randomness
		// draw it from there; the Signature then goes, ready to sign, to the subclass.
		sig.initSign(key, random);
		addSignature(sig, cert, sigFood, authAttrs, unauthAttrs);
	}

	public void addSignature(
			Signature sig,
			Certificate cert) throws SignatureException {
		addSignature(sig, cert, null, null, null);
	}

	public void addSignature(
			Signature sig,
			Certificate cert,
			byte[] sigFood) throws SignatureException {
		addSignature(sig, cert, sigFood, null, null);
	}

	public abstract void addSignature(
			Signature sig,
			Certificate cert,
			byte[] sigFood,
			Attributes authAttrs,
			Attributes unauthAttrs)
			throws SignatureException;

	/**
	 * Returns the signature bytes, or null when there is nothing to sign. The MessageDigest
	 * attribute hashes nsiContent first, then sigFood, then getSigFood(). Without signed
	 * attributes, the signed bytes take sigFood first, then nsiContent, then getSigFood(). Any
	 * authAttrs passed in are extended and reordered in place.
	 */
	protected byte[] calculateSignature(
			Signature sig,
			String digestAlg,
			DigestAlgorithmIdentifier digestId,
			Attributes authAttrs,
			byte[] sigFood,
			byte[] nsiContent)
			throws SignatureException {
		// Add the digest algorithm first, if not present
		DigestAlgorithmIdentifiers digestIds = (DigestAlgorithmIdentifiers)getValue(1);
		int i;
		// The scan compares with equals; when no match is found, i ends equal to the size and the
		// identifier is appended, so a second signer with the same digest adds no duplicate.
		for (i = 0; i < digestIds.size(); i++) {
			if (digestIds.getValue(i).equals(digestId))
				break;
		}
		if (i >= digestIds.size())
			digestIds.addValue(digestId);

		// The digest identifier stays registered even when this returns null for lack of any data.
		if (sigFood == null && getSigFood() == null && nsiContent == null)
			return null;

		// Add mandatory auth attributes, ContentType and MessageDigest
		if (authAttrs != null) {
			if (authAttrs.findFirst("ContentType") == null) {
				AsnSetOfAny contentType = new AsnSetOfAny();
				// The ContentType value is the first member of the content info at position 2,
				// wrapped in a one-element set.
				contentType.addValue(((BaseContentInfo)getValue(2)).getValue(0));
				authAttrs.addValue(new Attribute("ContentType", contentType));
			}
			if (authAttrs.findFirst("MessageDigest") == null) {
				byte[] digest;
				try {
					if (nsiContent != null)
						digest = SecurityUtils.getMessageDigest(digestAlg).digest(nsiContent);
					else if (sigFood != null)
						digest = SecurityUtils.getMessageDigest(digestAlg).digest(sigFood);
					else
						digest = SecurityUtils.getMessageDigest(digestAlg).digest(getSigFood());
				}
				catch (NoSuchAlgorithmException nsae) {
					PKCS7LogFacility.log(5, nsae);
					// Checked failures are logged and rethrown as SignatureException, so callers
					// handle one exception type.
					throw new SignatureException(nsae.toString());
				}
				AsnSetOfAny digests = new AsnSetOfAny();
				digests.addValue(new AsnOctetString(digest));
				authAttrs.addValue(new Attribute("MessageDigest", digests));
			}
		}
		byte[] sum;
		if (authAttrs != null) {
			try {
				// With signed attributes, the signature covers their sorted encoding instead of
				// the content; the content is bound only through the MessageDigest attribute.
				sum = encodeSigned(authAttrs);
			}
			catch (IOException ioe) {
				PKCS7LogFacility.log(5, ioe);
				throw new SignatureException(ioe.toString());
			}
		}
		else {
			if (sigFood != null)
				sum = sigFood;
			else if (nsiContent != null)
				sum = nsiContent;
			else
				sum = getSigFood();
		}
		sig.update(sum);
		return sig.sign();
	}

	/**
	 * Puts the attributes in the order of their DER encoding (SET OF sorted), so that any encoding,
	 * BER too, writes them as signed (RFC 5652, 5.3); returns that DER encoding.
	 */
	protected static byte[] encodeSigned(Attributes attrs) throws IOException {
		// Insertion sort: each element slides left while its predecessor's encoding orders after
		// it. For example, encodings ordered B, A, C become A, B, C after one swap at i=1 and none
		// at i=2. Each comparison encodes both attributes again.
		for (int i = 1; i < attrs.size(); i++)
			for (int j = i; j > 0 && ArrayUtils.order(attrs.getValue(j - 1).encode(2), attrs.getValue(j).encode(2)) > 0; j--) {
				AsnObject a = attrs.getValue(j);
				attrs.setValue(j, attrs.getValue(j - 1));
				attrs.setValue(j - 1, a);
			}
		return attrs.encode(2);
	}

	public abstract void addCert(Certificate cert);

	public boolean verifySignatures(Certificate[] certs) throws SignatureException {
		return verifySignatures(certs, null);
	}

	/**
	 * Stops at the first signer whose check fails, and an empty signer set yields true. A null
	 * content makes each check use getSigFood() instead.
	 */
	public boolean verifySignatures(Certificate[] certs, byte[] content) throws SignatureException {
		BaseSignerInfos sis = (BaseSignerInfos)getValue(5);
		for (int i = 0; i < sis.size(); i++) {
			if (!verifySignature((BaseSignerInfo)sis.getValue(i), certs, content))
				return false;
		}
		return true;
	}

	public boolean verifySignature(
			BaseSignerInfo si,
			Certificate[] certs,
			byte[] content) throws SignatureException {
		Certificate cert = findCert(si, certs);
		PublicKey key;
		try {
			key = cert.getPublicKey();
		}
		catch (NoSuchAlgorithmException nsae) {
			PKCS7LogFacility.log(5, nsae);
			throw new SignatureException(nsae.toString());
		}
		return verifySignature(si, key, content);
	}

	protected abstract Certificate findCert(BaseSignerInfo si, Certificate[] certs) throws SignatureException;


	protected boolean verifySignature(BaseSignerInfo si, PublicKey key, byte[] content) throws SignatureException {
		Signature sig;
		try {
			sig = SecurityUtils.getSignature(si.getSignatureAlg());
			sig.initVerify(key);
		}
		catch (Exception e) {
			PKCS7LogFacility.log(5, e);
			throw new SignatureException(e.toString());
		}
		// Without signed attributes, the signature is checked directly over the content. With
		// them, the content is hashed with the signer's digest algorithm for comparison with the
		// MessageDigest attribute.
		if (si.getAuthAttributes() == null) {
			return verifySignature(si, sig, content);
		}
		else {
			byte[] contentHash;
			try {
				MessageDigest digest = SecurityUtils.getMessageDigest(si.getDigestAlg());
				if (content != null)
					digest.update(content);
				else
					digest.update(getSigFood());
				contentHash = digest.digest();
			}
			catch (Exception e) {
				PKCS7LogFacility.log(5, e);
				throw new SignatureException(e.toString());
			}
			return verifySignatureWithSignedAttrs(si, sig, contentHash);
		}
	}

	protected boolean verifySignature(BaseSignerInfo si, Signature sig, byte[] content) throws SignatureException {
		si.getAuthAttributes();
		if (content != null)
			sig.update(content);
		else
			sig.update(getSigFood());
		if (!sig.verify(si.getSignature()))
			return false;

		return true;
	}

	protected boolean verifySignatureWithSignedAttrs(BaseSignerInfo si, Signature sig, byte[] contentHash)
			throws SignatureException {
		Attributes authAttrs = si.getAuthAttributes();
		try {
			sig.update(authAttrs.encode(2));
		}
		catch (IOException ioe) {
			PKCS7LogFacility.log(5, ioe);
			throw new SignatureException(ioe.toString());
		}

		// A bad signature returns false before any digest comparison; a valid signature whose
		// MessageDigest attribute is missing or empty throws instead.
		if (!sig.verify(si.getSignature()))
			return false;

		AsnSetOf ms = authAttrs.findFirst("MessageDigest");
		if (ms == null || ms.size() == 0)
			throw new SignatureException(PKCS7LogFacility.format("SD_MissingMsgDig"));
		AsnOctetString msgDig = (AsnOctetString)ms.getValue(0);

		// The first octet string of the attribute must equal the freshly computed content hash
		// byte for byte.
		if (!ArrayUtils.areEqual(msgDig.getValue(), contentHash))
			return false;

		return true;
	}

	/**
	 * Returns one verifying Signature per signer info, in signer order, each already fed the
	 * signer's encoded signed attributes if it has any. The caller finishes with update and
	 * verify.
	 */
	public Signature[] createSignatures(Certificate[] certs) throws SignatureException {
		Vector v = new Vector();
		BaseSignerInfos sis = (BaseSignerInfos)getValue(5);
		for (int i = 0; i < sis.size(); i++)
			v.add(createSignature((BaseSignerInfo)sis.getValue(i), certs));
		return (Signature[])v.toArray(new Signature[]{});
	}

	public MessageDigest[] createDigests() throws SignatureException {
		Vector v = new Vector();
		DigestAlgorithmIdentifiers digestIds = (DigestAlgorithmIdentifiers)getValue(1);
		int digestCount = digestIds.size();
		// Creates one MessageDigest per identifier in the digest algorithm set, in set order; an
		// unknown algorithm aborts the whole call with SignatureException.
		for (int i = 0; i < digestCount; i++) {
			String digestAlg = ((DigestAlgorithmIdentifier)digestIds.getValue(i)).getAlgorithm();
			MessageDigest md = null;
			try {
				md = SecurityUtils.getMessageDigest(digestAlg);
			}
			catch (NoSuchAlgorithmException nsae) {
				throw new SignatureException(nsae.getMessage());
			}
			v.add(md);
		}
		return (MessageDigest[])v.toArray(new MessageDigest[]{});
	}

	public Signature createSignature(BaseSignerInfo si, Certificate[] certs) throws SignatureException {
		Certificate cert = findCert(si, certs);
		PublicKey key;
		try {
			key = cert.getPublicKey();
		}
		catch (NoSuchAlgorithmException nsae) {
			PKCS7LogFacility.log(5, nsae);
			throw new SignatureException(nsae.toString());
		}
		Signature sig;
		try {
			sig = SecurityUtils.getSignature(si.getSignatureAlg());
			sig.initVerify(key);
		}
		catch (Exception e) {
			PKCS7LogFacility.log(5, e);
			throw new SignatureException(e.toString());
		}
		Attributes authAttrs = si.getAuthAttributes();
		if (authAttrs != null) {
			try {
				sig.update(authAttrs.encode(2));
			}
			catch (IOException ioe) {
				PKCS7LogFacility.log(5, ioe);
				throw new SignatureException(ioe.toString());
			}
		}
		return sig;
	}

	protected abstract byte[] getSigFood() throws SignatureException;

	public String getContentType() {
		return ((BaseContentInfo)getValue(2)).getContentType();
	}

	public abstract AsnObject getContent();

	/**
	 * Accepts only the content type Data, in any case. A null type throws AsnException and any
	 * other type throws IllegalStateException. Absent content gives null.
	 */
	public byte[] getData() throws AsnException {
		String ct = getContentType();
		if (ct == null)
			throw new AsnException("Could not get content type");
		if (!ct.equalsIgnoreCase("Data"))
			throw new IllegalStateException(PKCS7LogFacility.format("ED_CTNotData", getContentType()));
		AsnOctetString content = (AsnOctetString)getContent();
		if (content == null)
			return null;
		return content.getValue();
	}
}
