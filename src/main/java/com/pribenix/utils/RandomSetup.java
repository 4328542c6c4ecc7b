/*
 * Supplies a SHA1PRNG SecureRandom, seeded with 20 bytes from a fresh default SecureRandom; any
 * failure is rethrown as a RuntimeException carrying only the cause's message.
 */
package com.pribenix.utils;

import com.pribenix.security.RandomCallback;
import com.pribenix.security.SecurityUtils;

import java.security.SecureRandom;

class RandomSetup implements RandomCallback{

  public RandomSetup(){;}

  public SecureRandom getRandomInstance(){
    try{
      SecureRandom sr = SecurityUtils.getSecureRandom("SHA1PRNG");
      sr.setSeed(new SecureRandom().generateSeed(20));
      return sr;
    }
    catch (Throwable t){
      throw new RuntimeException(t.getMessage());
    }
  }

}
