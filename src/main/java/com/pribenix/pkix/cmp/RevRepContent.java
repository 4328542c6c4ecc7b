package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

/**
 * <p>
 * &nbsp;&nbsp;
 * 
 * <pre>
 *  <strong>rp</strong>: RevRepContent ::=  <b>SEQUENCE</b>
 *  {
 *    &nbsp;&nbsp;&nbsp;&nbsp;status &nbsp;&nbsp;&nbsp;&nbsp;PKIStatusInfos,
 *    &nbsp;&nbsp;&nbsp;&nbsp;revCerts &nbsp;&nbsp;&nbsp;&nbsp;[0] RevCerts OPTIONAL,
 *    &nbsp;&nbsp;&nbsp;&nbsp;crls &nbsp;&nbsp;&nbsp;&nbsp;[1] CRLS OPTIONAL 
 * }
 * </pre>
 * <p>
 * &nbsp;&nbsp;<b>rp</b> body type is used to return status information after revoking a certificate.<br>
 * &nbsp;&nbsp;status - One entry for each certificate to be revoked.<br>
 * &nbsp;&nbsp;revCerts - Identifies the revoked certificates; see explanation in RevReqContent<br>
 * &nbsp;&nbsp;crls - CRLs to be issued.
 * </p>
 */
public class RevRepContent extends AsnSequence
{

    public static final String STATUS = "Status";
    public static final String REV_CERTS = "Revoked Certificates";
    public static final String CRLS_FIELD = "CRLS";
    public static final AsnTag tagRevCerts = new AsnTag(0L, true);
    public static final AsnTag tagCRLS = new AsnTag(1L, true);

    /**
     * status at index 0 is mandatory and untagged. revCerts uses tag [0] and crls uses tag [1],
     * matching the syntax above.
     */
    private static AsnMember[] info = {
            new AsnMember(
                    RevRepContent.pkiStatusInfosClass == null ? (RevRepContent.pkiStatusInfosClass = classForName("com.pribenix.pkix.cmp.PKIStatusInfos"))
                            : RevRepContent.pkiStatusInfosClass, STATUS, false),
            new AsnMember(
                    RevRepContent.revCertsClass == null ? (RevRepContent.revCertsClass = classForName("com.pribenix.pkix.cmp.RevCerts"))
                            : RevRepContent.revCertsClass, REV_CERTS, tagRevCerts, true),
            new AsnMember(
                    RevRepContent.crlsClass == null ? (RevRepContent.crlsClass = classForName("com.pribenix.pkix.cmp.CRLS")) : RevRepContent.crlsClass,
                    CRLS_FIELD, tagCRLS, true, new AsnSizeConstraint(1, AsnSizeConstraint.MAX))

    };

    /**
     * These are null while info is built, so the ternaries always call classForName.
     */
    static Class pkiStatusInfosClass;
    static Class revCertsClass;
    static Class crlsClass;

    public RevRepContent()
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
