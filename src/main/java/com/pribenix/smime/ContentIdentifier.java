/*
 * Builds a content identifier octet string from three parts joined in order: the caller's bytes,
 * the time as GeneralizedTime text, and 16 random bytes.
 */
package com.pribenix.smime;

import com.pribenix.asn.AsnGeneralizedTime;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.security.RandomManager;
import com.pribenix.utils.ArrayUtils;

import java.util.Calendar;
import java.util.Random;

public class ContentIdentifier extends AsnOctetString {

  public ContentIdentifier() {
  }

  /**
   * A null postfix is rejected; a null calendar means the current time.
   */
  public ContentIdentifier(byte[] postfix, Calendar cal) {
    if(postfix == null)
      throw new IllegalArgumentException(SMIMELogFacility.getString("SMIME_InvalidNullInput", new Object[]{postfix}));

    if(cal == null)
      cal = Calendar.getInstance();
    AsnGeneralizedTime agt = new AsnGeneralizedTime(cal);
    // The time text is converted with the platform default charset.
    byte[] date = agt.toString().getBytes();
    // The 16 random bytes make identifiers with the same postfix and time differ.
    byte[] seq = new byte[16];
    Random rand = RandomManager.getInstance().getRandomInstance();
    rand.nextBytes(seq);
    // OCTET STRING = ( given bytes || generalized time || 16-octet-random-value )
    setValue(ArrayUtils.concatenate(
                 ArrayUtils.concatenate(postfix, date),
                 seq));
  }
}
