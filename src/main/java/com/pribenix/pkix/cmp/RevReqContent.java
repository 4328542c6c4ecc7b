package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * <p>
 * &nbsp;&nbsp;The client sends one of these to the CA to request certificate revocation.<br>
 *
 * <pre>
 *  <strong>rr</strong>: RevReqContent ::= <b>SEQUENCE OF</b> RevDetails
 *
 * RevDetails ::= <b>SEQUENCE</b>
 *  {
 *   &nbsp;&nbsp;&nbsp;&nbsp;certDetails &nbsp;&nbsp;&nbsp;&nbsp;CertTemplate,
 *   &nbsp;&nbsp;&nbsp;&nbsp;revocationReason &nbsp;&nbsp;&nbsp;&nbsp;BIT STRING  OPTIONAL,
 *   &nbsp;&nbsp;&nbsp;&nbsp;badSinceDate &nbsp;&nbsp;&nbsp;&nbsp;PKIXGeneralizedTime  OPTIONAL,
 *   &nbsp;&nbsp;&nbsp;&nbsp;crlEntryDetails &nbsp;&nbsp;&nbsp;&nbsp;Extensions  OPTIONAL
 *  }
 * </pre>
 * <p>
 * &nbsp;&nbsp;<i>certDetails</i> - Contains fields that identify the certificate that the client wants revoked.<br>
 * &nbsp;&nbsp;<i>crlEntryDetails</i> - CRL entry extensions for the certificate, such as the reason for revoking it. <br>
 * </p>
 */
public class RevReqContent extends AsnSequenceOf{
    /**
     * This is a constant that defines the field name.
     */
    public static final String VALUE = "Revocation Details";

    /**
     * Each element is a RevDetails. This class sets no size constraint, so an empty request is not
     * rejected here.
     */
    private static AsnMember info = new AsnMember(RevReqContent.revDetailsClass == null ? 
            (RevReqContent.revDetailsClass = classForName("com.pribenix.pkix.cmp.RevDetails"))
            : RevReqContent.revDetailsClass, VALUE, false);
 
   /**
    * Declared after info, so it is null during its initialization and RevDetails is loaded by
    * name.
    */
   static Class revDetailsClass;
    
    public RevReqContent() {
        super(info);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
