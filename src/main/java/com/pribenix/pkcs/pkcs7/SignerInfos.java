/*
 * Ties the inherited signer-info container to one member description typed SignerInfo.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnMember;

public class SignerInfos extends BaseSignerInfos {

private static AsnMember info = new AsnMember(SignerInfo.class, "Signer Information", false);

public SignerInfos () {
    super(info);
}
}
