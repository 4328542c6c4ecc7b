package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/**
 * <p>
 * &nbsp;&nbsp;The PKI message body type that when sent by a server to the client indicates that the server requires more time to complete the issuing
 * or revocation of a certificate.<br>
 * 
 * 
 * <pre>
 *     <strong>pollRep</strong>:  PollRepContent ::= <b>
 *       SEQUENCE</b>
 *     {
 *       &nbsp;&nbsp;&nbsp;&nbsp;checkAfter &nbsp;&nbsp;&nbsp;&nbsp;[0] INTEGER, -- time in seconds
 *       &nbsp;&nbsp;&nbsp;&nbsp;reason &nbsp;&nbsp;&nbsp;&nbsp;[1] PKIFreeText OPTIONAL
 *     }
 * </pre>
 * <p>
 * &nbsp;&nbsp;<i>checkAfter</i> indicates the time (in seconds) the client should wait before repeating its <b>PollReq</b>.<i> <br>
 * &nbsp;&nbsp;reason</i> indicates the reason why polling is required.
 * 
 * </p>
 */
public class PollRepContent extends AsnSequence
{

    public static final String CHECK_AFTER = "Check After";
    public static final String REASON = "Reason";
    public static final AsnTag tagCheckAfter = new AsnTag(0L, true);

    public static final AsnTag tagReason = new AsnTag(1L, true);

    /**
     * Member order fixes the index used by setValue and getValue: 0 is checkAfter, 1 is reason.
     * The final flag marks a member optional, so reason may be absent.
     */
    private static AsnMember[] info = {
            new AsnMember(PollRepContent.asnIntegerClass == null ? (PollRepContent.asnIntegerClass = classForName("com.pribenix.asn.AsnInteger"))
                    : PollRepContent.asnIntegerClass, CHECK_AFTER, tagCheckAfter, false), // mandatory
            new AsnMember(
                    PollRepContent.pkiFreeTextClass == null ? (PollRepContent.pkiFreeTextClass = classForName("com.pribenix.pkix.cmp.PKIFreeText"))
                            : PollRepContent.pkiFreeTextClass, REASON, tagReason, true) // optional
    };

    /**
     * These fields are declared after info but are only read while info is built. Static
     * initializers run in text order, so they are still null then, and the ternary always loads
     * the class.
     */
    static Class asnIntegerClass;
    static Class pkiFreeTextClass;

    public PollRepContent()
    {
        super(info);
    }

    public PollRepContent(
                          int checkAfter,
                          String reason)
    {
        this();

        // checkAfter is mandatory and always set. A null reason leaves member 1 empty rather than
        // holding an empty PKIFreeText.
        setValue(0, new AsnInteger(checkAfter));
        if (reason != null)
        {
            setValue(1, new PKIFreeText(reason));
        }
    }

    public PollRepContent(
                          int checkAfter,
                          String[] reason)
    {
        this();

        setValue(0, new AsnInteger(checkAfter));
        if (reason != null)
        {
            setValue(1, new PKIFreeText(reason));
        }
    }

    public void setCheckAfterTime(
            int time)
    {
        setValue(0, new AsnInteger(time));
    }

    /**
     * Returns the number of seconds you should wait before repeating your
     * polling request.
     * 
     * @return check after time.
     */

    public int getCheckAfterTime()
    {
        // Throws ClassCastException or NullPointerException if checkAfter was never set, for
        // example after the no-argument constructor.
        return ((AsnInteger) getValue(0)).getInt();
    }

    /**
     * Creates the PKIFreeText on first use, so repeated calls append to one list instead of
     * replacing it.
     */
    public void addReason(
            String msg)
    {
        PKIFreeText text = (PKIFreeText) getValue(1);
        if (text == null)
        {
            text = new PKIFreeText();
            setValue(1, text);
        }

        text.addText(msg);
    }

    public void setReason(
            String[] msg)
    {
        // Replaces any reasons added earlier. It does not append to them.
        setValue(1, new PKIFreeText(msg));
    }

    /**
     * Returns 0 when no reason member is present. getText returns null in the same case rather
     * than throwing.
     */
    public int getReasonCount()
    {
        PKIFreeText text = (PKIFreeText) getValue(1);
        if (text != null)
        {
            return text.size();
        }
        return 0;
    }

    public String getText(
            int i)
    {
        PKIFreeText text = (PKIFreeText) getValue(1);
        if (text != null)
        {
            return text.getText(i);
        }
        return null;
    }

    /**
     * Turns the checked ClassNotFoundException into an Error, so a missing member class fails
     * class initialization instead of needing a throws clause.
     */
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
