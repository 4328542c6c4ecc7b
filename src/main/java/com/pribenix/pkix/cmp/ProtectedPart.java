package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

/**
 * <p>
 * &nbsp;&nbsp;Protected portion of the PKI message
 * 
 * <pre>
 *  <STRONG>ProtectedPart</STRONG> ::= <b> SEQUENCE</b>
 *   {
 *     header    PKIHeader
 *    body      PKIBody
 *  }
 * </pre>
 * <p>
 * &nbsp;&nbsp;<I>header</I> - PKI message header.<br>
 * &nbsp;&nbsp;<I>body</I> - Main body of the PKI message.
 * </p>
 */
public class ProtectedPart extends AsnSequence
{

    public static final String HEADER = "Header";
    public static final String BODY = "Body";

    /**
     * Both members have no tag and are mandatory. Header must come before body because index 0 and
     * index 1 below depend on this order.
     */
    private static AsnMember[] info = {
            new AsnMember(ProtectedPart.pkiHeaderClass == null ? (ProtectedPart.pkiHeaderClass = classForName("com.pribenix.pkix.cmp.PKIHeader"))
                    : ProtectedPart.pkiHeaderClass, HEADER, false), // mandatory
            new AsnMember(ProtectedPart.pkiBodyClass == null ? (ProtectedPart.pkiBodyClass = classForName("com.pribenix.pkix.cmp.PKIBody"))
                    : ProtectedPart.pkiBodyClass, BODY, false) // mandatory
    };

    /**
     * These are still null while info is initialized, because they are declared later in the file.
     * So classForName runs for each entry.
     */
    static Class pkiHeaderClass;
    static Class pkiBodyClass;

    public ProtectedPart()
    {
        super(info);
    }

    /**
     * Construct a ProtectedPart object
     * @param header the header of a PKIMessage
     * @param body the body of a PKIMessage
     */
    public ProtectedPart(
                         PKIHeader header,
                         PKIBody body)
    {
        this();

        // Checked before any setValue, so a failed call never leaves a half-filled part. The
        // message text comes from CMPLogFacility's resource keys.
        if (header == null)
        {
            throw new NullPointerException(CMPLogFacility.getString("CMP_HeaderNull"));
        }

        if (body == null)
        {
            throw new NullPointerException(CMPLogFacility.getString("CMP_BodyNull"));
        }

        setValue(0, header);
        setValue(1, body);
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
