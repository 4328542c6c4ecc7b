/*
 * Describes a certificate paired with an optional encrypted private key and optional publication
 * information. It is an ASN.1 sequence whose three members are declared in info and whose classes
 * are loaded by name on first use.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

public class CertifiedKeyPair extends AsnSequence {
	public static final String CERTIFICATE = "Certificate";
	public static final String PRIVATE_KEY = "Private Key";
	public static final String PUBLICATION_INFO = "Publication Information";
	/**
	 * Tags numbered 0 and 1 mark the two optional members, so that a decoder can tell which one,
	 * if either, follows the certificate.
	 */
	public static final AsnTag tagPrivateKey = new AsnTag(0L, true);
	public static final AsnTag tagPublicationInfo = new AsnTag(1L, true);

	/**
	 * The certificate member is mandatory and comes first; the other two carry their tags and may
	 * be absent.
	 */
	private static AsnMember[] info = {
		new AsnMember(CertifiedKeyPair.certOrEncCertClass == null ? (CertifiedKeyPair.certOrEncCertClass = classForName ("com.pribenix.pkix.cmp.CertOrEncCert")) : CertifiedKeyPair.certOrEncCertClass, 
			CERTIFICATE, false), 
		new AsnMember(CertifiedKeyPair.encryptedValueClass == null ? (CertifiedKeyPair.encryptedValueClass = classForName ("com.pribenix.pkix.crmf.EncryptedValue")) : CertifiedKeyPair.encryptedValueClass, 
			PRIVATE_KEY, tagPrivateKey, true), 
		new AsnMember(CertifiedKeyPair.pkiPublicationInfoClass == null ? (CertifiedKeyPair.pkiPublicationInfoClass = classForName ("com.pribenix.pkix.crmf.PKIPublicationInfo")) : CertifiedKeyPair.pkiPublicationInfoClass, 
			PUBLICATION_INFO, tagPublicationInfo, true)
	};

	public CertifiedKeyPair() {
		super(info);
	}

        static Class certOrEncCertClass;
        static Class encryptedValueClass;
        static Class pkiPublicationInfoClass;


        static Class classForName (String name) {
                try {
                        return Class.forName(name);
                } catch (ClassNotFoundException ex) {
                        throw new NoClassDefFoundError(ex.getMessage());
                }
        }
}
