package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.wtls.WTLSCertificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * The CMPCertificate implements the ASN CMPCertificate type, a choice
 * between an X509 certificate and an encoded WTLS certificate.
 */
public class CMPCertificate extends AsnChoice {


	private static final String X509 = "X509 Certificate";
	private static final String WTLS = "WTLS Certificate";
	
	// Tag of the WTLS certificate choice
	public static final AsnTag tagWTLSCert			= new AsnTag(0, true);

	/**
	 * The X509 alternative has no explicit tag, while the WTLS alternative is told apart by
	 * context tag 0.
	 */
	protected static AsnMember[] info = {
			new AsnMember(CMPCertificate.certificateClass == null ? CMPCertificate.certificateClass = loadClass("com.pribenix.pkix.pkix1explicit.Certificate")
					: CMPCertificate.certificateClass, X509, false),
						
			new AsnMember(CMPCertificate.asnOctetStringClass == null ? CMPCertificate.asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")
					: CMPCertificate.asnOctetStringClass, WTLS, tagWTLSCert, false)
			
	};
	
	/**
	 * Common Constructor that just calls super constructor of parent class.
	 */
	public CMPCertificate() {
		super(info);
	}

	/**
	 * The WTLS certificate is stored as its encoded bytes inside an octet string, under
	 * tagWTLSCert; encoding failures propagate as Exception.
	 */
	public CMPCertificate(WTLSCertificate cmpCertificate) throws Exception {
		super(info);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		cmpCertificate.encode(baos);
		AsnOctetString aos = new AsnOctetString(baos.toByteArray());
		setChoice(tagWTLSCert, aos);
	}

	/**
	 * Constructor that selects the X509 certificate choice, using the
	 * certificate's own tag.
	 * 
	 * @param selection
	 */
	public CMPCertificate(Certificate selection) {
		// The X509 choice is selected by the certificate's own tag, so selection must not be null.
		super(info, selection.getTag(), selection);
	}

	
	/**
	 * Returns null when the WTLS alternative is chosen.
	 */
	public Certificate getCertificate()
	{
		if (getChoice() instanceof Certificate)
			return (Certificate)getChoice();
		else
			return null;
	}

	/**
	 * Decodes the stored octet string into a new WTLSCertificate on each call; returns null when
	 * the X509 alternative is chosen.
	 */
	public WTLSCertificate getWTLSCertificate() throws Exception
	{
		if (getChoice() instanceof AsnOctetString) {
			WTLSCertificate cmpCertificate = new WTLSCertificate();
			ByteArrayInputStream bais = new ByteArrayInputStream(((AsnOctetString) getChoice()).getValue());
			cmpCertificate.decode(bais);
			return cmpCertificate;
		}
		else
			return null;
	}

	// Helper method
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Classes of the choice members, loaded on first use.
	 */
	static Class certificateClass;
	static Class asnOctetStringClass;

}
