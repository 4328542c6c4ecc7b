/*
 * Supplies the SecureRandom that RandomManager adopts through setRandomCallback.
 */
package com.pribenix.security;

import java.security.SecureRandom;

public interface RandomCallback {
	 public SecureRandom getRandomInstance();
}
