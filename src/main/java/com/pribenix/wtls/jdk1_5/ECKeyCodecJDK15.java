package com.pribenix.wtls.jdk1_5;

import com.certicom.ecc.jcae.jdk1_5.JDK1_5Translator;
import com.pribenix.wtls.ECKeyCodec;

import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

/**
 * Adapter over ECKeyCodec: the base codec works only on JDK 1.3-form EC keys, so both directions
 * convert at the boundary and callers see JDK 1.5 keys throughout.
 */
public class ECKeyCodecJDK15 extends ECKeyCodec {
   public ECKeyCodecJDK15(String name) {
      super(name);
   }

   // Converts the JDK 1.5 key into the JDK 1.3 form the base codec expects.
   @Override
   public byte[] encode(PublicKey key) throws NoSuchAlgorithmException, InvalidKeySpecException {
      JDK1_5Translator translator = JDK1_5Translator.getInstance();
      // The translation must happen before super.encode, since the base codec cannot read a JDK
      // 1.5 key.
      PublicKey legacyKey = (PublicKey)translator.translateECKey_1_5_to_1_3(key);
      return super.encode(legacyKey);
   }

   // Decodes with the base codec, then converts the JDK 1.3 key into JDK 1.5 form.
   @Override
   public PublicKey decode(byte[] encoded, AlgorithmParameters parameters) throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidParameterSpecException {
      PublicKey legacyKey = super.decode(encoded, parameters);
      JDK1_5Translator translator = JDK1_5Translator.getInstance();
      // Translating after decoding keeps the round trip symmetric with encode.
      return (PublicKey)translator.translateECKey_1_3_to_1_5(legacyKey);
   }
}
