package com.pribenix.smime;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.pkix.pkix1implicit.GeneralNames;

import java.util.Vector;

/**
 * This class corresponds to the ReceiptsTo component of Receipt.
 * <pre>
 * ReceiptsTo ::= SEQUENCE SIZE (1..ub-receipts-to) OF GeneralNames
 * ub-receipts-to INTEGER ::= 16
 * </pre>
 *
 * @see ReceiptsFrom
 * @see ReceiptList
 * @see Receipt
 */
public class ReceiptsTo extends AsnSequenceOf {
    /**
     * The upper bound of the list of receipts.
     */
    private final static int ReceiptsSize = 16;

    private static AsnMember info = new AsnMember(GeneralNames.class, "list", false);

    public ReceiptsTo() {
        super(info);
    }

    /**
     * Adds a receipt list to the enclosed sequence.
     *
     * @param targets    The receipt list to add to the SEQUENCE of receipt lists.
     */
    public void addReceiptList(GeneralNames[] targets) {
        // Only the size of this one call is checked, so repeated calls can push the total above
        // 16; checkConstraint is what enforces the total bound of 1 to 16.
        if (targets.length < 1 || targets.length > ReceiptsSize)
            throw new IllegalArgumentException(
                SMIMELogFacility.getString("SMIME_InputOutOfRange",
                    new Object[] {new Integer(1),
                        new Integer(ReceiptsSize)}));
        // Entries are appended in array order after any already present.
        for (int i=0; i<targets.length; i++)
            addValue(targets[i]);
    }

    /**
     * Returns a member of the enclosed sequence.
     *
     * @param index    Indicates which value from the enclosed sequence of
     *                   GeneralNames structure to return.
     * @return    The desired member of the enclosed sequence.
     */
    public GeneralNames getReceiptList(int index) {
        // Bounds are checked against the upper limit of 16, not against the current size(), so an
        // index from 0 to 15 past the end still reaches getValue.
        if (index < 0 || index > ReceiptsSize-1)
            throw new IllegalArgumentException(
                SMIMELogFacility.getString("SMIME_InputOutOfRange",
                    new Object[] {new Integer(1), new Integer(ReceiptsSize)}));
        return (GeneralNames) getValue(index);
    }

    /**
     * Returns an array of all the enclosed sequence.
     *
     * @return     An array of all the enclosed sequence.
     */
    public GeneralNames[] getReceiptList() {
        Vector v = new Vector();
        for (int i = 0; i < size(); i++) {
            GeneralNames entry = (GeneralNames) getValue(i);
            if (entry != null)
                v.addElement(entry);
        }
        // Returns null rather than an empty array when no non-null entries exist.
        if (v.size() == 0) return null;
        GeneralNames[] s = new GeneralNames[v.size()];
        v.copyInto(s);
        return s;
    }

    protected void checkConstraint() throws AsnException {
        // Enforces SIZE (1..16) on the whole sequence, so an empty ReceiptsTo is rejected at this
        // check.
        if (size() < 1 || size() > ReceiptsSize )
            throw new AsnException(SMIMELogFacility.getString("SMIME_MemberOutOfRange"));
    }
}
