package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

/**
 * <p>
 * &nbsp;&nbsp;Message body content type that indicates that a CA has revoked or
 * is about to revoke a certificate. <br>
 * 
 * <pre>
 *  &nbsp;&nbsp;<strong>revAnn</strong>: RevAnnContent ::= [<i>tag</i>] 
 *  SEQUENCE
 *  {
 *   status INTEGER,
 *    certId CertId,
 *    willBeRevokedAt PKIXGeneralizedTime,
 *     badSinceDate PKIXGeneralizedTime,
 *     crlDetails Extensions OPTIONAL
 *   }
 * </pre>
 * <p>
 * &nbsp;&nbsp;<i>status</i> - Revocation status.<br>
 * &nbsp;&nbsp;<i>certId</i> - Identifier of the certificate that will be or was revoked. <br>
 * &nbsp;&nbsp;<i>willBeRevokedAt</i> - Time that the CA will or did revoke the certificate. <br>
 * &nbsp;&nbsp;<i>badSinceDate</i> - Date since which the certificate is considered bad.<br>
 * &nbsp;&nbsp;<i>crlDetails</i> - Details of a CRL extension for the certificate.
 * </p>
 */

public class RevAnnContent extends AsnSequence
{

    public static final String STATUS = "Status";
    public static final String CERT_ID = "Certificate Identifier";
    public static final String REVOKED_AT = "Revoked Time";
    public static final String BAD_SINCE = "Bad Since";
    public static final String CRL_DETAILS = "CRL Details";

    /**
     * Order sets the indexes: 0 status, 1 certId, 2 willBeRevokedAt, 3 badSinceDate, 4 crlDetails.
     * Only crlDetails is optional.
     */
    private static AsnMember[] info = {
            new AsnMember(RevAnnContent.asnIntegerClass == null ? (RevAnnContent.asnIntegerClass = classForName("com.pribenix.asn.AsnInteger"))
                    : RevAnnContent.asnIntegerClass, STATUS,  false),
            new AsnMember(
                    RevAnnContent.certIdClass == null ? (RevAnnContent.certIdClass = classForName("com.pribenix.pkix.crmf.CertId")) : RevAnnContent.certIdClass,
                    CERT_ID, false),
            new AsnMember(
                    RevAnnContent.pkixGeneralizedTimeClass == null ? (RevAnnContent.pkixGeneralizedTimeClass = classForName("com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime")) : RevAnnContent.pkixGeneralizedTimeClass,
                    REVOKED_AT, false),
            new AsnMember(
                    RevAnnContent.pkixGeneralizedTimeClass == null ? (RevAnnContent.pkixGeneralizedTimeClass = classForName("com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime")) : RevAnnContent.pkixGeneralizedTimeClass,
                    BAD_SINCE, false),
            new AsnMember(
                    RevAnnContent.extensionsClass == null ? (RevAnnContent.extensionsClass = classForName("com.pribenix.pkix.pkix1explicit.Extensions")) : RevAnnContent.extensionsClass,
                    CRL_DETAILS, true)
    };

    /**
     * These are null when info is initialized, so the first use of each class goes through
     * classForName.
     */
    static Class asnIntegerClass;
    static Class certIdClass;
    static Class pkixGeneralizedTimeClass;
    static Class extensionsClass;

    public RevAnnContent()
    {
        super(info);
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
