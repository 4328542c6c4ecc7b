package com.pribenix.smime;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.pkix.pkix1implicit.GeneralNames;

import java.util.Vector;

/**
 * The class for a list of receipt lists.
 *
 * <pre>
 * ReceiptList ::= SEQUENCE OF GeneralNames
 * </pre>
 *
 * @see ReceiptsFrom
 * @see GeneralNames
 */
public class ReceiptList extends AsnSequenceOf {
    private static AsnMember info = new AsnMember(GeneralNames.class, "list", false);

    public ReceiptList() {
        super(info);
    }

    /**
     * Returns a member of the list.
     *
     * @param index   The index of value to return from the list.
     * @return        The GeneralNames structure at the given index.
     * @see ReceiptsTo#getReceiptList
     */
    public GeneralNames getReceiptList(int index) {
        // Returns the entry at index with no range check of its own.
        return (GeneralNames) getValue(index);
    }

    /**
     * Returns an array of all the set members.
     *
     * @return  null if no list is set. Returns the list of Receipts if the
     *  receipts are set.
     * @see ReceiptsTo#getReceiptList
     */
    public GeneralNames[] getReceiptList() {
        // Null entries are skipped, so the returned array can be shorter than size() and its
        // indexes need not match getReceiptList(int).
        Vector v = new Vector();
        for (int i = 0; i < size(); i++) {
            GeneralNames entry = (GeneralNames) getValue(i);
            if (entry != null)
                v.addElement(entry);
        }
        // An empty list, or one holding only nulls, gives null rather than a zero-length array, so
        // callers must test for null.
        if (v.size() == 0) return null;
        GeneralNames[] s = new GeneralNames[v.size()];
        v.copyInto(s);
        return s;
    }
}
