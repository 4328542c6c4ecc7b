/*
 * Describes error message content as a sequence of a required status info followed by an optional
 * integer error code and optional free-text details.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

public class ErrorMsgContent extends AsnSequence{
	public static final String STATUS = "Status";
	public static final String ERROR = "Error";
	public static final String DETAILS = "Details";

	/**
	 * The trailing boolean marks a member as optional: the status must be present, while the error
	 * code and the details may be left out.
	 */
	private static AsnMember[] info = {
		new AsnMember(ErrorMsgContent.pkiStatusInfoClass == null ? (ErrorMsgContent.pkiStatusInfoClass = classForName ("com.pribenix.pkix.cmp.PKIStatusInfo")) : ErrorMsgContent.pkiStatusInfoClass, STATUS, false), 
		new AsnMember(ErrorMsgContent.asnIntegerClass == null ? (ErrorMsgContent.asnIntegerClass = classForName ("com.pribenix.asn.AsnInteger")) : ErrorMsgContent.asnIntegerClass, ERROR, true), 
		new AsnMember(ErrorMsgContent.pkiFreeTextClass == null ? (ErrorMsgContent.pkiFreeTextClass = classForName ("com.pribenix.pkix.cmp.PKIFreeText")) : ErrorMsgContent.pkiFreeTextClass, DETAILS, true)
	};

	public ErrorMsgContent() {
		super(info);
	}

        static Class pkiStatusInfoClass;
        static Class asnIntegerClass;
        static Class pkiFreeTextClass;


        /**
         * Loads a member class by name and turns ClassNotFoundException into NoClassDefFoundError,
         * so a missing class surfaces as a linkage error while the static info array is built.
         */
        static Class classForName (String name) {
                try {
                        return Class.forName(name);
                } catch (ClassNotFoundException ex) {
                        throw new NoClassDefFoundError(ex.getMessage());
                }
        }
}
