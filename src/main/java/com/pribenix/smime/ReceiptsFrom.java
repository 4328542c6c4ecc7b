package com.pribenix.smime;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1implicit.GeneralNames;

import java.math.BigInteger;

/**
 * This corresponds to the ReceiptsFrom component of Receipt.
 *
 * <pre>
 *  ReceiptsFrom ::= CHOICE {
 *     allOrFirstTier  [0] AllOrFirstTier, --- originator signed attribute only
 *     receiptList     [1] ReceiptList }
 *
 *  ALL_RECEIPTS INTEGER {allReceipts (0)}
 *  FIRST_TIER_RECIPIENTS INTEGER { firstTierRecipients (1) }
 *
 *  AllOrFirstTier ::= INTEGER
 *
 *  ReceiptList ::=  SEQUENCE OF GeneralNames
 * </pre>
 *
 * @see Receipt
 * @see ReceiptsTo
 * @see ReceiptList
 */
public class ReceiptsFrom extends AsnChoice {
    /**
     * Whether receipts from all receivers is requested.
     */
    public static final int ALL_RECEIPTS = 0;

    /**
     * Whether receipts from only first-tier receivers is requested.
     */
    public static final int FIRST_TIER_RECIPIENTS = 1;

    /**
     * Indicates no AllOrFirstTier value is selected.
     */
    public static final int NONE            = -1;

    /**
     * The tag for the AllOrFirstTier option.
     */
    public static final AsnTag tagAllOrFirst  = new AsnTag(0, false);

    /**
     * The tag for the ReceiptList option.
     */
    public static final AsnTag tagReceiptList = new AsnTag(1, false);

    private static AsnMember info[] = {
        new AsnMember(AsnInteger.class   , "allOrFirstTier", tagAllOrFirst , false),
        new AsnMember(ReceiptList.class, "receiptList", tagReceiptList, false)
    };

    public ReceiptsFrom() {
        super(info);
    }

    /**
     * Constructs the ReceiptsFrom object with a BigInteger value.
     *
     * @param value  The value to which the object is set. This parameter can be
     *                  one of the following:
     * <OL><LI>ALL_RECEIPTS: Receipts from all recipients is requested.</LI>
     *   <LI>FIRST_TIER_RECIPIENTS: Receipts from only first-tier recipients
     *         are requested.</LI></OL>
     */

    public ReceiptsFrom(BigInteger value) {
        super(info);
        // Only intValue() is tested, so a BigInteger whose low 32 bits are 0 or 1 but whose full
        // value is larger also passes this check.
        if (value.intValue() != ALL_RECEIPTS &&
                value.intValue() != FIRST_TIER_RECIPIENTS)
            throw new IllegalArgumentException(
                SMIMELogFacility.getString("SMIME_InvalidInput",
                    new Object[] {value}));
        // Selecting this option leaves the receiptList option unselected; a ReceiptsFrom holds
        // exactly one of the two.
        setChoice(tagAllOrFirst, new AsnInteger(value));
    }

    /**
     * Constructs the ReceiptsFrom object with an int value.
     *
     * @param value  The value to which the object is set. This parameter can be
     *                  one of the following:
     * <OL><LI>ALL_RECEIPTS: Receipts from all recipients is requested.</LI>
     *   <LI>FIRST_TIER_RECIPIENTS: Receipts from only first-tier recipients
     *         are requested.</LI></OL>
     */

    public ReceiptsFrom(int value) {
        super(info);
        if (value != ALL_RECEIPTS &&
                value != FIRST_TIER_RECIPIENTS)
            throw new IllegalArgumentException(
                SMIMELogFacility.getString("SMIME_InvalidInput",
                    new Object[] {new Integer(value)}));
        setChoice(tagAllOrFirst, new AsnInteger(value));
    }

    /**
     * Uses the caller's member table in place of the standard one, so the tag constants and
     * getters here only work if that table uses the same tags.
     */
    public ReceiptsFrom(AsnMember[] info) {
        super(info);
    }

    /**
     * Constructs the ReceiptsFrom object with the specified member.
     *
     * @param tag      The tag value.
     * @param variable The object to which to set the member.
     */
    public ReceiptsFrom(AsnTag tag, AsnObject variable) {
        // The tag picks the option and must match the type of variable: an AsnInteger for
        // tagAllOrFirst, a ReceiptList for tagReceiptList.
        super(info, tag, variable);
    }

    /**
     * Returns the AllOrFirstTier member.
     *
     * @return     NONE if the tag indicates that the ReceiptList member is
     *         selected. Some other value otherwise.
     */
    public int getAllOrFirstTier() {
        // defaultTag records which option is selected; NONE (-1) cannot clash with the two allowed
        // values 0 and 1.
        if (defaultTag.equals(tagAllOrFirst))
            return ((AsnInteger) getChoice()).getInt();
        return NONE;
    }

    /**
     * Returns the ReceiptList member.
     *
     * @return    null if the AllOrFirstTier option is selected. Some other
     *        value otherwise.
     */
    public GeneralNames[] getReceiptList() {
        // Can also return null when the list option is selected but holds no non-null entries.
        if (defaultTag.equals(tagReceiptList))
            return ((ReceiptList) getChoice()).getReceiptList();
        return null;
    }
}
