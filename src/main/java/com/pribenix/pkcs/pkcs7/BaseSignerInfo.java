/*
 * Accessors over a signer info sequence: position 2 is the digest algorithm, 3 the signed
 * attributes, 4 the signature algorithm, 5 the signature octets and 6 the unsigned attributes.
 * getSignatureAlg joins the digest name and the encryption name through SignatureAlgorithmMap to
 * get the name used to build a Signature.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;

public abstract class BaseSignerInfo extends AsnSequence {
	public final static AsnTag tagAuthAttributes = new AsnTag(0, false);
	public final static AsnTag tagUnauthAttributes = new AsnTag(1, false);

	protected BaseSignerInfo(AsnMember[] info) {
		super(info);
	}

	public String getDigestAlg() {
		AlgorithmIdentifier aid = (AlgorithmIdentifier)getValue(2);
		return aid.getAlgorithm();
	}

	public String getEncryptionAlg() {
		AlgorithmIdentifier aid = (AlgorithmIdentifier)getValue(4);
		if (aid == null)
			return null;
		String oid = aid.getAlgorithm();
		if (oid == null)
			return null;
		// A value without "with" is returned as it is; otherwise the text after "with" is looked
		// up in the DigestEncryptionAlgorithms map.
		if (oid.indexOf("with") == -1)
			return oid;
		return AsnIdentifierMap.getName(
				"DigestEncryptionAlgorithms",
				oid.substring(oid.indexOf("with") + 4));
	}

	public String getSignatureAlg() {
		String signatureAlg = SignatureAlgorithmMap.getSigAlg(getDigestAlg(), getEncryptionAlg());
		// An unmapped pair throws NullPointerException naming both algorithms instead of returning
		// null.
		if (signatureAlg == null)
			throw new NullPointerException(PKCS7LogFacility.format(
					"SI_NoSigAlgFound",
					getDigestAlg(),
					getEncryptionAlg()));
		return signatureAlg;
	}

	public byte[] getSignature() {
		return ((AsnOctetString)getValue(5)).getValue();
	}

	public void setSignature(byte[] sig) {
		setValue(5, new AsnOctetString(sig));
	}

	public Attributes getAuthAttributes() {
		return (Attributes)getValue(3);
	}

	public Attributes getUnauthAttributes() {
		return (Attributes)getValue(6);
	}
}
