package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSetOf;

/**
 * Common base of the SET OF signer information entries; the subclass gives the entry type.
 */
public abstract class BaseSignerInfos extends AsnSetOf {

/**
 * Each subclass passes the member that types every entry of the set.
 */
protected BaseSignerInfos (AsnMember info) {
    super(info);
}
}
