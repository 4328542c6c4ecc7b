package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnInteger;

/**
 * Version ::= INTEGER { v1(0), v2(1), v3(2) }
 */
public class Version extends AsnInteger {

  public Version() {
  }

  /**
   * Takes the INTEGER value, so v3 is 2, not 3.
   */
  public Version(int version) {
    super(version);
  }
}
