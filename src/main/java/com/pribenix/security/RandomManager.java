/*
 * Keeps one shared SecureRandom, which is set directly, taken from a RandomCallback, or created on
 * first request; getInstance lazily makes the manager that holds it.
 */
package com.pribenix.security;

import java.security.SecureRandom;

public class RandomManager implements RandomCallback {

	private static RandomManager rm = null; 

	private SecureRandom rnd = null;

	protected RandomManager() {
		
	}

	public static RandomManager getInstance() {
		if (rm==null)
			rm = new RandomManager();
		
		return rm;
	}
	
	public void setStaticRandom(SecureRandom rnd) {
		this.rnd = rnd;
	}
	
	public void setRandomCallback(RandomCallback rc) {
		// A null callback leaves the current source unchanged.
		if (rc!=null)
		  this.rnd = rc.getRandomInstance();
	}

	public void setNewSecureRandom() {
	  rnd = new SecureRandom();
	}
	
	public SecureRandom getRandomInstance() {
	  if (rnd==null) {
	    setNewSecureRandom();
	  }
	  return rnd;
	}
}
