package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.crmf.CertTemplate;
import com.pribenix.pkix.pkix1explicit.Extensions;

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
public class RevDetails extends AsnSequence
{

    public static final String CERT_DETAILS = "Certificate Details";
    public static final String REVOCATION_REASON = "Revocation Reason";
    public static final String BAD_SINCE = "Bad Since";
    public static final String CRL_DETAILS = "CRL Details";

    /**
     * Index 0 certDetails is mandatory. Index 1 reason, 2 badSinceDate and 3 crlEntryDetails are
     * optional, with the reason held as a named bit string.
     */
    private static AsnMember[] info = {
            new AsnMember(
                    RevDetails.certTemplateClass == null ? (RevDetails.certTemplateClass = classForName("com.pribenix.pkix.crmf.CertTemplate")) : RevDetails.certTemplateClass,
                    CERT_DETAILS, false),
            new AsnMember(RevDetails.asnNamedBitStringClass == null ? (RevDetails.asnNamedBitStringClass = classForName("com.pribenix.asn.AsnNamedBitString")) : RevDetails.asnNamedBitStringClass,
                    REVOCATION_REASON, true),
            new AsnMember(
                    RevDetails.pkixGeneralizedTimeClass == null ? (RevDetails.pkixGeneralizedTimeClass = classForName("com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime")) : RevDetails.pkixGeneralizedTimeClass,
                    BAD_SINCE, true),
            new AsnMember(RevDetails.extensionsClass == null ? (RevDetails.extensionsClass = classForName("com.pribenix.pkix.pkix1explicit.Extensions")) : RevDetails.extensionsClass,
                    CRL_DETAILS, true) };

    /**
     * Declared below info, so these are null during its initialization and each class is loaded by
     * name.
     */
    static Class certTemplateClass;
    static Class asnNamedBitStringClass;
    static Class pkixGeneralizedTimeClass;
    static Class extensionsClass;

    public RevDetails()
    {
        super(info);
    }

    public RevDetails(
            CertTemplate certDetails,
            Extensions crlEntryDetails)
    {
        this();
        // Sets indexes 0 and 3 directly. The reason and badSinceDate members stay unset, and a
        // null crlEntryDetails is passed on as is.
        setValue(0, certDetails);
        setValue(3, crlEntryDetails);
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
