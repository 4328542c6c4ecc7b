/*
 * Holds a non-empty ASN.1 sequence of certificate templates, built empty or around one template
 * and read back by index.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.pkix.crmf.CertTemplate;

public class CertTemplates extends AsnSequenceOf {
	public static final String VALUE = "Templates";

	/**
	 * The element class is loaded through classForName on first use and cached in
	 * certTemplateClass, and a missing class becomes a NoClassDefFoundError.
	 */
	private static AsnMember info = new AsnMember(
		CertTemplates.certTemplateClass == null ? (CertTemplates.certTemplateClass = classForName ("com.pribenix.pkix.crmf.CertTemplate")) : CertTemplates.certTemplateClass, VALUE, false);

	public CertTemplates() {	// CertTemplates ::= SEQUENCE SIZE (1..MAX) OF CertTemplate
		super(info);
	}

        /**
         * Enforces the lower bound of SIZE (1..MAX): a sequence with zero templates throws.
         */
        protected void checkConstraint() throws AsnException {
                if (size() < 1)
                        throw new AsnException(CMPLogFacility.getString("CMP_NoTemplate"));
        }

	public CertTemplates(CertTemplate certTemplate) {
		super(info);
		addValue(certTemplate);
	}

	public CertTemplate getTemplate(int i) {
		return (CertTemplate) getValue(i);
	}

        static Class certTemplateClass;


        static Class classForName (String name) {
                try {
                        return Class.forName(name);
                } catch (ClassNotFoundException ex) {
                        throw new NoClassDefFoundError(ex.getMessage());
                }
        }
}
