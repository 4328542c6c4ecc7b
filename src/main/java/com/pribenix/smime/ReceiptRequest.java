package com.pribenix.smime;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1implicit.GeneralNames;

/**
 * The SignerInfo Authenticated Attribute for generating a receipt request:
 *
 * <pre>
 * ReceiptRequest ::= SEQUENCE {
 *   signedContentIdentifier ContentIdentifier,
 *   receiptsFrom            ReceiptsFrom,
 *   receiptsTo              ReceiptsTo }
 *
 * ContentIdentifier ::= OCTET STRING
 * </pre>
 *
 * @see Receipt
 * @see ReceiptsFrom
 * @see ReceiptsTo
 */
public class ReceiptRequest extends AsnSequence {
    public  static final String ID      = "Signed Identifier";
    public  static final String FROM    = "Receipts Froms";
    public  static final String TO      = "Receipts To";

    /**
     * The structure for the authenticated attribute.
     */
    static private AsnMember info[] = {
        new AsnMember(AsnOctetString.class, ID, false),
        new AsnMember(ReceiptsFrom.class, FROM    , false),
        new AsnMember(ReceiptsTo.class, TO, false)
    };

    public ReceiptRequest() {
        super(info);
    }

    /**
     * All three members are required, so none of id, from or to should be left unset before
     * encoding.
     */
    public ReceiptRequest(AsnOctetString id, ReceiptsFrom from, ReceiptsTo to) {
        super(info);
        setValue(0, id);
        setValue(1, from);
        setValue(2, to);
    }

    public GeneralNames[] getReceiptsTo() {
        // Assumes the receiptsTo member is set; the result is null when that list has no non-null
        // entries.
        ReceiptsTo to = (ReceiptsTo) getValue(2);
        return to.getReceiptList();
    }

    /**
     * This identifier is copied into a Receipt as its signedContentIdentifier.
     */
    public AsnOctetString getContentIdentifier() {
        return (AsnOctetString) getValue(0);
    }
}
