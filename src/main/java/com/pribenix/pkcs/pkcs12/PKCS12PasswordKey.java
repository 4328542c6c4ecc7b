/*
 * Wraps a password as a java.security.Key whose encoding is the UCS-2 form of its characters plus
 * one trailing zero char. scrub zeroes both the characters and any cached encoding.
 */
package com.pribenix.pkcs.pkcs12;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.CharUtils;

import java.security.Key;

public class PKCS12PasswordKey implements Key
{

	private char[] password;
    private byte[] encoded_password;

	public PKCS12PasswordKey(char[] password) {
		this.password = ArrayUtils.expand(password, password.length+1);  // Allow for null terminated String
	}

	public PKCS12PasswordKey(String pw) {
		// The extra element keeps Java's default zero char and acts as the terminator.
		this.password = new char[pw.length()+1];
		pw.getChars(0, pw.length(), password, 0);
	}

	public String getAlgorithm() {
		return "PKCS12Password";
	}

	public String getFormat() {
		return "RAW";
	}

	public void scrub() {
		for(int i = 0; i < password.length; i++) password[i] = (char)0;
		if(encoded_password != null)
			for(int i = 0; i < encoded_password.length; i++) encoded_password[i] = (byte)0;
	}

	public byte[] getEncoded() {
        // The encoding is made once and cached. Later calls return that same array, so after scrub
        // it holds zeros.
        if(encoded_password == null)
            encoded_password = CharUtils.ucs2Encode(password);
        return encoded_password;
    }

}
