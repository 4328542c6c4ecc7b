package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.utils.ArrayUtils;

/**
 * A sequence of certificates that must not be empty when checked.
 */
public class Certificates extends AsnSequenceOf {
	public static final String VALUE = "Certificate Response";

	private static AsnMember info = new AsnMember(Certificates.certificateClass == null ? (Certificates.certificateClass = classForName ("com.pribenix.pkix.pkix1explicit.Certificate")) : Certificates.certificateClass, VALUE, false);

	public Certificates() {
		super(info);
	}

        /**
         * Places the certificate at index 0 of the new, empty sequence.
         */
        public Certificates(Certificate cert) {
                this();
                setValue(0, cert);
        }

	/**
	 * Null entries are skipped, so the result may be shorter than the array and may end up empty.
	 */
	public Certificates(Certificate[] cert) {
                this();
                for (int i = 0; i < cert.length; i++)
			if (cert[i] != null)
				addValue(cert[i]);
	}

        /**
         * An empty sequence fails the constraint check.
         */
        protected void checkConstraint() throws AsnException {
                if (size() < 1)
                        throw new AsnException(CMPLogFacility.getString("CMP_NoCert"));
        }

	/**
	 * Returns a fresh array, so changes to it do not alter the sequence.
	 */
	public Certificate[] getCertificates() {
                Certificate[] certArray = new Certificate[members.size()];
                members.copyInto(certArray);
                return certArray;
        }

	// Builds the chain from the subject certificate up through its issuers, stopping at a self-issued one
	public Certificate[] chain(Name uDN) {
		// Without a certificate whose subject is uDN the result is an empty array.
		Certificate[] certList = getCertificates();

		Certificate[] certChain = new Certificate[0];
		Certificate subjectCert = getSubjectCertificate(certList, uDN);
		if (subjectCert == null)
			return certChain;
		certChain = (Certificate[]) ArrayUtils.expand(certChain, certChain.length + 1);
		certChain[certChain.length - 1] = subjectCert;
		// A self-issued subject certificate ends the chain after one entry.
		if (uDN.equals(subjectCert.getIssuerName()))
			return certChain;
		uDN = subjectCert.getIssuerName();
		// Each step looks up the certificate whose subject is the previous issuer; the loop stops
		// when none is found, a self-issued one is reached, or the chain holds as many entries
		// as the list, which ends issuers that refer back to each other.
		while (certChain.length < certList.length && (subjectCert = getSubjectCertificate(certList, uDN)) != null) {
			certChain = (Certificate[]) ArrayUtils.expand(certChain, certChain.length + 1);
			certChain[certChain.length - 1] = subjectCert;
			if (uDN.equals(subjectCert.getIssuerName()))
				break;
			uDN = subjectCert.getIssuerName();
		}
		return certChain;
	}

	/**
	 * Returns the first match only, so duplicate subjects resolve to the earlier certificate.
	 */
	private Certificate getSubjectCertificate(Certificate[] certList, Name uDN) {
		for (int i = 0; i < certList.length; i++)
			if (uDN.equals(certList[i].getSubjectName()))
				return certList[i];
		return null;
	}

        static Class certificateClass;


        static Class classForName (String name) {
                try {
                        return Class.forName(name);
                } catch (ClassNotFoundException ex) {
                        throw new NoClassDefFoundError(ex.getMessage());
                }
        }
}
