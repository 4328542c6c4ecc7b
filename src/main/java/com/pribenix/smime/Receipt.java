/*
 * Builds the ESS Receipt, a four-member ASN.1 SEQUENCE whose slots 0 to 3 hold the version,
 * content type OID, signed content identifier and signature value, in that order. Each filling
 * constructor writes version 1 into slot 0, and the getters cast the same slots back. The String
 * constructor turns a content-type name into an OID through the EncapsulatedContentInfos table.
 * The SignerInfo constructor takes the content type and the ReceiptRequest's identifier from that
 * signer's authenticated attributes, plus its signature bytes.
 */
package com.pribenix.smime;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.cms.SignerInfo;
import com.pribenix.pkcs.pkcs6.Attributes;

/**
 * The S/MIME content for generating a receipt:
 *
 * <pre>
 * Receipt ::= SEQUENCE {
 *   version                 ESSVersion,
 *   contentType             ContentType,
 *   signedContentIdentifier ContentIdentifier,
 *   originatorSignatureValue OCTET STRING }
 *
 * ESSVersion ::= INTEGER {v1(1) }
 * </pre>
 *
 * @see Attributes
 * @see ReceiptRequest
 * @see SignerInfo
 */
public class Receipt extends AsnSequence {
    /**
     * Lookup table for content-type names; getTableName reports it for the whole sequence.
     */
    public static final String TABLE = "EncapsulatedContentInfos";

    public static final int ESSVersion = 1;

    public static final String VERSION = "ESS Version";
    public static final String TYPE    = "Content Type";
    public static final String ID      = "Content Identifier";
    public static final String VALUE   = "Signature Value";

    /**
     * The structure associated with a receipt.
     */
    static private AsnMember info[] = {
        new AsnMember(AsnInteger.class, VERSION, false),
        new AsnMember(AsnObjectId.class, TYPE, false),
        new AsnMember(AsnOctetString.class, ID, false),
        new AsnMember(AsnOctetString.class, VALUE, false),
    };

    /**
     * Leaves all four members unset.
     */
    public Receipt() {
        super(info);
    }

    public Receipt(AsnObjectId type, AsnOctetString id, AsnOctetString signature) {
        super(info);
        setValue(0, new AsnInteger(ESSVersion));
        setValue(1, type);
        setValue(2, id);
        setValue(3, signature);
    }

    public Receipt(String type, AsnOctetString id, AsnOctetString signature) {
        super(info);
        setValue(0, new AsnInteger(ESSVersion));
        // An unknown name yields null here, so the check below throws IllegalArgumentException
        // naming both the type and the table.
        AsnObjectId oid = (AsnObjectId)
                AsnIdentifierMap.getObjectIdentifier(TABLE, type);
        if (oid == null)
            throw new IllegalArgumentException(
              SMIMELogFacility.getString("SMIME_NoOidFound",
                    new Object[] {type, TABLE}));
        setValue(1, oid);
        setValue(2, id);
        setValue(3, signature);
    }

    public Receipt(SignerInfo info) {
        // The parameter named info hides the static member layout, so the class name is needed to
        // reach it.
        super(Receipt.info);
        Attributes attrs = info.getAuthAttributes();
        AsnObjectId type = (AsnObjectId)
            attrs.getAttribute(attrs.find("ContentType", 0)).getValue(0);
        // The receipt copies the identifier the request carried, which ties the receipt to the
        // content it acknowledges.
        ReceiptRequest request = (ReceiptRequest)
            attrs.getAttribute(attrs.find("ReceiptRequest", 0)).getValue(0);
        AsnOctetString id = request.getContentIdentifier();
        byte[] value = info.getSignature();
        setValue(0, new AsnInteger(ESSVersion));
        setValue(1, type);
        setValue(2, id);
        // The raw signature bytes are wrapped in a new octet string for slot 3.
        setValue(3, new AsnOctetString(value));
    }

    public int getVersion() {
        return ((AsnInteger) getValue(0)).getInt();
    }

    public AsnObjectId getContentType() {
        return (AsnObjectId) getValue(1);
    }

    public AsnOctetString getContentIdentifier() {
        return (AsnOctetString) getValue(2);
    }

    public AsnOctetString getSignatureValue() {
        return (AsnOctetString) getValue(3);
    }

    /**
     * The location argument is ignored; every slot maps to the same table.
     */
    public String getTableName(int location) {
        return TABLE;
    }
}
