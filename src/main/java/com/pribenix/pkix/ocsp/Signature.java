/*
 * Models a signature block as an ASN.1 sequence of an algorithm identifier, the signature bits and
 * an optional tagged certificate list. The convenience constructor fills the three slots by
 * position, so its indexes must follow the order of the static info table. getSignatureAlgorithm
 * reads slot 0 back as a name.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;

public class Signature
				extends AsnSequence {

	// MEMBER NAMES

	public static final String ALGORITHM = "Algorithm Identifier";
	public static final String SIGNATURE = "Signature";
  public static final String CERTIFICATES = "Certificates";

	// MEMBER TAGS

  public static final AsnTag tagCertificates = new AsnTag(0L,true);

	// MEMBER INFO

	private static AsnMember[] info = {
		new
		AsnMember(
			Signature.SignatureAlgorithmIdentifierClass == null ? Signature.SignatureAlgorithmIdentifierClass = classForName("com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier") : Signature.SignatureAlgorithmIdentifierClass, ALGORITHM, false),
		new
		AsnMember(Signature.AsnBitStringClass == null ? Signature.AsnBitStringClass = classForName("com.pribenix.asn.AsnBitString") : Signature.AsnBitStringClass, SIGNATURE, false),
    new
    AsnMember(Signature.CertificatesClass == null ? Signature.CertificatesClass = classForName("com.pribenix.pkix.ocsp.Certificates") : Signature.CertificatesClass, CERTIFICATES, tagCertificates, true)
		};

	// MEMBER CLASSES

	static Class   SignatureAlgorithmIdentifierClass;
	static Class   AsnBitStringClass;
  static Class   CertificatesClass;

	// CONSTRUCTORS

	public
	Signature()
	{
		super(info);
	}

  public
  Signature(SignatureAlgorithmIdentifier algorithm, byte[] signature, Certificates certificates)
  {
    this();
    setValue(0, algorithm);
    // The raw signature bytes are wrapped in an AsnBitString because slot 1 is declared with that
    // class.
    setValue(1, new AsnBitString(signature));
    setValue(2, certificates);
  }
  
  // ACCESSORS
  
  public String
  getSignatureAlgorithm()
  {
    // Slot 0 holds the algorithm; if it is still empty, the call on the next line throws
    // NullPointerException.
    SignatureAlgorithmIdentifier algorithmIdentifier = (SignatureAlgorithmIdentifier) getValue(0);
    return algorithmIdentifier.getAlgorithm();
  }

	// INITIALIZATION

	static Class
	classForName(String className)
	{
		try {
			return
				Class.forName(className);
			}
		catch (ClassNotFoundException e) {
			// NoClassDefFoundError is unchecked, so the static info initializer can call this
			// without a try block, and a missing class stops Signature from initializing.
			throw new NoClassDefFoundError(e.getMessage());
			}
		}
	}
