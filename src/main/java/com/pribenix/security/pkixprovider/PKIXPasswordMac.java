package com.pribenix.security.pkixprovider;

import com.pribenix.security.PBMParameterSpec;
import com.pribenix.security.PBMacKeySpec;
import com.pribenix.security.SecurityUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Mac;
import javax.crypto.MacSpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * The RFC 4210 password-based MAC. The key holds the password; the parameters give the salt,
 * the one-way function, the iteration count and the inner MAC, either as a
 * {@link PBMParameterSpec} or as a {@link PBMacKeySpec} whose key is already derived.
 * The inner MAC is run with the derived key.
 */
public final class PKIXPasswordMac extends MacSpi {

  private Mac mac;

  protected void engineInit(Key key, AlgorithmParameterSpec params)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    PBMacKeySpec spec;
    // A PBMacKeySpec already holds the derived key, so the key argument is not read.
    if (params instanceof PBMacKeySpec) {
      spec = (PBMacKeySpec)params;
    }
    else if (params instanceof PBMParameterSpec) {
      // The key's encoding is the password. A null key, a key without an encoding, or an empty
      // password is refused.
      byte[] password = (key == null) ? null : key.getEncoded();
      if (password == null || password.length == 0)
        throw new InvalidKeyException("PKIXPasswordMac needs a password key");
      spec = new PBMacKeySpec(password, (PBMParameterSpec)params);
    }
    else {
      throw new InvalidAlgorithmParameterException("PKIXPasswordMac needs a PBMParameterSpec or PBMacKeySpec");
    }

    // An unknown inner MAC name comes back as InvalidAlgorithmParameterException.
    String macAlg = spec.getPBMParameter().getMacAlg();
    try {
      Mac inner = SecurityUtils.getMac(macAlg);
      inner.init(new SecretKeySpec(spec.getKey(), macAlg));
      // The field is set only after the inner init succeeds, so a failed init leaves any earlier
      // MAC in place.
      mac = inner;
    }
    catch (NoSuchAlgorithmException e) {
      throw new InvalidAlgorithmParameterException(e.toString());
    }
  }

  protected int engineGetMacLength() {
    // Zero until the first successful init.
    return (mac == null) ? 0 : mac.getMacLength();
  }

  protected void engineUpdate(byte input) {
    // javax.crypto.Mac calls the update and doFinal methods only after init, so mac is set by
    // then.
    mac.update(input);
  }

  protected void engineUpdate(byte[] input, int offset, int len) {
    mac.update(input, offset, len);
  }

  protected byte[] engineDoFinal() {
    // The inner doFinal also resets the inner MAC, ready for the next message with the same key.
    return mac.doFinal();
  }

  protected void engineReset() {
    if (mac != null)
      mac.reset();
  }

}
