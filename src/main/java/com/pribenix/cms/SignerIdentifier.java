/*
 * Identifies a signer's certificate, either by issuer and serial number or by subject key
 * identifier; each constructor only chooses the form and value passed to EntityIdentifier, which
 * holds the choice.
 */
package com.pribenix.cms;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber;
import com.pribenix.pkix.pkix1explicit.Certificate;

public class SignerIdentifier extends EntityIdentifier {

    /**
     * Null Constructor
     */
    public SignerIdentifier() {
        super();
    }

    public SignerIdentifier(IssuerAndSerialNumber data) {
        super(data.getTag(), data);
    }

    public SignerIdentifier(byte[] subjKeyId) {
        super(subjKeyIdTag, new AsnOctetString(subjKeyId));
    }

    public SignerIdentifier(Certificate cert, boolean useSubjKeyId) throws AsnException {
        super(cert, useSubjKeyId);
    }

}
